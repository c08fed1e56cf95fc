/*
 * Each constant stores a Gravity mask in the public final position field; all but Invisible join
 * one horizontal and one vertical flag.
 */
package com.almetix.iapppdf.common.settings.types;

import android.view.Gravity;

/** Where the page-number and zoom toasts show (a Gravity), or Invisible for none. */
public enum ToastPosition {
    /**
     * Invisible holds 0, no gravity flags at all.
     */
    Invisible(0),
    LeftTop(Gravity.LEFT | Gravity.TOP),
    RightTop(Gravity.RIGHT | Gravity.TOP),
    LeftBottom(Gravity.LEFT | Gravity.BOTTOM),
    Bottom(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
    RightBottom(Gravity.RIGHT | Gravity.BOTTOM);

    public final int position;

    ToastPosition(int position) {
        this.position = position;
    }
}

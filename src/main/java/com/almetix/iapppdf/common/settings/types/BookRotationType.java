/*
 * Each constant carries the matching ActivityInfo screen orientation value, which getOrientation
 * returns unchanged.
 */
package com.almetix.iapppdf.common.settings.types;

import android.content.pm.ActivityInfo;

/** The screen orientation a document is read in, as an ActivityInfo orientation. */
public enum BookRotationType {
    /**
     * UNSPECIFIED lets the system choose the orientation.
     */
    UNSPECIFIED(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED),
    LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
    PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    private final int orientation;

    BookRotationType(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }
}

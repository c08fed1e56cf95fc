/*
 * Generic ViewGroup.LayoutParams are set, so a parent that needs its own params type converts them
 * when the view is added.
 */
package com.almetix.iapppdf.emdev.utils;

import android.view.View;
import android.view.ViewGroup;

public class LayoutUtils {
    /** Gives the view layout params that fill the parent in both directions; the caller adds it. */
    public static void fillInParent(ViewGroup parent, View view) {
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}

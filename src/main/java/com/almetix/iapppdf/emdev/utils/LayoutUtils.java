package com.almetix.iapppdf.emdev.utils;

import android.view.View;
import android.view.ViewGroup;

public class LayoutUtils {
    /** Adds the view to the parent, filling it in both directions. */
    public static void fillInParent(ViewGroup parent, View view) {
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}

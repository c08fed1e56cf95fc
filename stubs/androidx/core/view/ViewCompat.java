// Stands in for AndroidX ViewCompat (androidx.core:core; its aar's classes need R classes this build does
// not generate): forwards to the platform View methods, which exist on every API level used here.
package androidx.core.view;

import android.view.View;

/**
 * Only four helpers, each calling View directly with no API-level check, unlike AndroidX's.
 */
public class ViewCompat {
    protected ViewCompat() {
    }

    public static void setElevation(View view, float elevation) {
        view.setElevation(elevation);
    }

    public static void setPaddingRelative(View view, int start, int top, int end, int bottom) {
        view.setPaddingRelative(start, top, end, bottom);
    }

    public static int getPaddingStart(View view) {
        return view.getPaddingStart();
    }

    public static int getPaddingEnd(View view) {
        return view.getPaddingEnd();
    }
}

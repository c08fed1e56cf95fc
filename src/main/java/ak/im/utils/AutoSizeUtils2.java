/*
 * Restores an activity's display metrics to the system's own density values, undoing any scaled
 * density set on it, and reads the screen size in pixels from a context's metrics. The size
 * getters only read.
 */
package ak.im.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen adaptation: a screen that opts out of the scaled density gets the system's metrics back.
 */
public class AutoSizeUtils2 {

    /** Gives the activity the system's own density, as if no adaptation had been applied. */
    public static void cancelAutoSize(Activity activity) {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        // The activity's metrics object is written in place, so dimensions resolved through its
        // resources afterwards use the system values.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        dm.density = system.density;
        dm.densityDpi = system.densityDpi;
        dm.scaledDensity = system.scaledDensity;
        dm.xdpi = system.xdpi;
        dm.ydpi = system.ydpi;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

// Stands in for AndroidAutoSize (me.jessyan:autosize), which no registry serves: sets a screen's
// density so that its width (or height) measures the design size in dp, and undoes it.
package me.jessyan.autosize;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class AutoSize {
    /**
     * AndroidAutoSize's version runs a content query that starts the library's init provider in
     * the calling process; this stub initializes the config straight from the application context.
     */
    public static void initCompatMultiProcess(Context context) {
        AutoSizeConfig.getInstance().init(context.getApplicationContext());
    }

    public static void autoConvertDensityOfGlobal(Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        autoConvertDensity(activity, config.isBaseOnWidth() ? config.getDesignWidthInDp() : config.getDesignHeightInDp(),
                config.isBaseOnWidth());
    }

    public static void autoConvertDensity(Activity activity, float sizeInDp, boolean isBaseOnWidth) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        config.init(activity.getApplicationContext());
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int pixels = isBaseOnWidth ? dm.widthPixels : dm.heightPixels;
        float density = pixels / sizeInDp;
        float scaledDensity = config.getUnitsManager().isSupportSP()
                ? density * (config.initScaledDensity / config.initDensity) : config.initScaledDensity;
        apply(activity, density, scaledDensity, (int) (density * 160));
    }

    public static void cancelAdapt(Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        if (config.initDensity <= 0) return;
        apply(activity, config.initDensity, config.initScaledDensity, config.initDensityDpi);
    }

    private static void apply(Activity activity, float density, float scaledDensity, int densityDpi) {
        for (DisplayMetrics dm : new DisplayMetrics[]{activity.getResources().getDisplayMetrics(),
                activity.getApplication().getResources().getDisplayMetrics()}) {
            dm.density = density;
            dm.scaledDensity = scaledDensity;
            dm.densityDpi = densityDpi;
        }
    }
}

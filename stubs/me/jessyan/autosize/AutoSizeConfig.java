// Stands in for AndroidAutoSize (me.jessyan:autosize), which no registry serves: the design size
// the screens are drawn for (manifest meta-data design_width_in_dp / design_height_in_dp, else
// 360 x 640) and the unit switches.
package me.jessyan.autosize;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import me.jessyan.autosize.unit.UnitsManager;

public class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();
    private int designWidthInDp = 360;
    private int designHeightInDp = 640;
    private boolean baseOnWidth = true;
    private final UnitsManager unitsManager = new UnitsManager();
    float initDensity = -1;
    float initScaledDensity = -1;
    int initDensityDpi = -1;

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    /**
     * init only records the system density and the design size; AndroidAutoSize's init also hooks
     * every activity to rescale its density, while nothing in this stub changes any screen's
     * density.
     */
    void init(Context context) {
        if (initDensity > 0) return;
        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
        initDensity = dm.density;
        initScaledDensity = dm.scaledDensity;
        initDensityDpi = dm.densityDpi;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                designWidthInDp = meta.getInt("design_width_in_dp", designWidthInDp);
                designHeightInDp = meta.getInt("design_height_in_dp", designHeightInDp);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    public int getDesignWidthInDp() {
        return designWidthInDp;
    }

    public int getDesignHeightInDp() {
        return designHeightInDp;
    }

    public boolean isBaseOnWidth() {
        return baseOnWidth;
    }

    public UnitsManager getUnitsManager() {
        return unitsManager;
    }
}

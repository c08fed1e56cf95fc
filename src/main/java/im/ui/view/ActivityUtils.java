/*
 * Static helpers for screens: getShowCapacity divides a byte count by 1024 until it fits a unit,
 * and convertActivityToTranslucent turns on window translucency only on Android R and later.
 */
package im.ui.view;

import android.app.Activity;
import android.os.Build;

import java.util.Locale;

/**
 * Helpers for screens: a storage size for display, and making a window see-through while it is
 * being swiped away.
 */
public class ActivityUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** bytes as a short text in the largest unit that keeps it at 1 or more, e.g. 1.5 GB. */
    public static String getShowCapacity(long bytes) {
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        if (unit == 0) return bytes + UNITS[0];
        String text = String.format(Locale.US, "%.2f", size);
        // Trailing zeros are stripped, then any bare dot, so 1536 bytes gives 1.50, then 1.5KB,
        // and 1024 gives 1.00, then 1, then 1KB.
        text = text.replaceAll("0+$", "").replaceAll("\\.$", "");
        return text + UNITS[unit];
    }

    /** Lets the activity below show through this one's window. */
    public static void convertActivityToTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(true);
        }
    }
}

/*
 * Static helpers that read the system-wide display metrics from Resources.getSystem(), so they
 * need no context. A URL pattern and a status bar height lookup, which does need a context, sit
 * beside them.
 */
package ak.im.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.regex.Pattern;

/**
 * Screen sizes in pixels, from the system display metrics.
 */
public class ScreenUtils {

    /** An http or https address. */
    public static final Pattern urlPattern = Pattern.compile("^https?://[\\w.\\-]+(:\\d+)?(/\\S*)?$", Pattern.CASE_INSENSITIVE);

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int screenWidth() {
        return metrics().widthPixels;
    }

    public static int screenHeight() {
        return metrics().heightPixels;
    }

    public static int dip2px(float dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dip at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dip * metrics().density + 0.5f);
    }

    /** The height of the status bar, from the system dimension; 0 when the system has none. */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // getIdentifier looks the dimension up by name in the android package and returns 0 when
        // it is absent.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}

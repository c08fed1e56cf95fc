/*
 * Thin static wrappers that look up a string resource by id, either through a Context, with
 * optional format arguments, or directly through a Resources object.
 */
package ak.im.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Resolves string resources.
 */
public class ResourceUtils {

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    /** A string resource with its format arguments filled in. */
    public static String getString(Context context, int resId, Object... formatArgs) {
        return context.getString(resId, formatArgs);
    }

    public static String getString(Resources res, int resId) {
        return res.getString(resId);
    }
}

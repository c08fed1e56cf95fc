package ak.im.doc;

import android.content.Context;

/**
 * dp to pixels with the context's display density.
 */
public class DensityUtils {

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, double dip) {
        return dipToPx(context, (float) dip);
    }
}

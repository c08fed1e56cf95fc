// Stands in for AndroidX AppCompatResources (androidx.appcompat:appcompat, not served here): loads a
// drawable through the context's theme.
package androidx.appcompat.content.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class AppCompatResources {
    private AppCompatResources() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        // Platform getDrawable only, without AppCompat's vector-drawable handling.
        return context.getDrawable(resId);
    }
}

// Stands in for AndroidX appcompat's ContextThemeWrapper (androidx.appcompat:appcompat, not served
// here), which Glide's DrawableDecoderCompat builds to load placeholder drawables in a theme: the
// platform's ContextThemeWrapper does the same.
package androidx.appcompat.view;

import android.content.Context;
import android.content.res.Resources;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {
    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, theme);
    }
}

// Stands in for AndroidX appcompat's ContextThemeWrapper (androidx.appcompat:appcompat, not served
// here), through which Glide loads placeholder drawables with a theme: Android's own wrapper.
package androidx.appcompat.view;

import android.content.Context;
import android.content.res.Resources;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {

    public ContextThemeWrapper(Context base, int themeResId) {
        super(base, themeResId);
    }

    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, theme);
    }
}

// Stands in for AppCompat's ContextThemeWrapper (androidx.appcompat, not served here), which Glide
// wraps a context in to load a drawable under a given theme: the platform's own wrapper does it.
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

package androidx.appcompat.view;

import android.content.Context;
import android.content.res.Resources;

/**
 * Stand-in for AppCompat's androidx.appcompat.view.ContextThemeWrapper (AppCompat is not served),
 * which Glide wraps a context in to load placeholder drawables with a given theme: the platform's
 * ContextThemeWrapper, its theme set to a copy of the given one.
 */
public class ContextThemeWrapper extends android.view.ContextThemeWrapper {

    public ContextThemeWrapper(Context base, int themeResId) {
        super(base, themeResId);
    }

    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, 0);
        getTheme().setTo(theme);
    }
}

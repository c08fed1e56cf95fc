// Stands in for AndroidX CoordinatorLayout (androidx.coordinatorlayout, not served here): a
// FrameLayout that stacks its children, which is how the app uses it (a host for a snackbar).
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * No Behavior support: children don't react to each other.
 */
public class CoordinatorLayout extends FrameLayout {
    public CoordinatorLayout(Context context) {
        super(context);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

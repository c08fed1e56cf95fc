// Stands in for AndroidX NestedScrollView (androidx.core:core), which no registry here serves: a vertical
// ScrollView; nested scrolling is the platform ScrollView's own.
package androidx.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Extends ScrollView where AndroidX's extends FrameLayout, so instanceof ScrollView checks differ.
 */
public class NestedScrollView extends ScrollView {
    public NestedScrollView(Context context) {
        super(context);
    }

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

// Stands in for the wheel picker view of Android-PickerView (com.contrarywind, not served): a view
// whose items scroll vertically; a fling moves the wheel by a share of its velocity.
package com.contrarywind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class WheelView extends View {
    private float totalScrollY;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Scrolls the wheel after a fling with the given vertical velocity (pixels per second). */
    public final void scrollBy(float velocityY) {
        totalScrollY -= velocityY / 10f;
        invalidate();
    }

    public float getTotalScrollY() {
        return totalScrollY;
    }
}

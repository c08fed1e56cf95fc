/*
 * Turns a fling gesture into a WheelView scroll, passing on only the vertical velocity and
 * reporting every fling as handled.
 */
package app.wheelpicker;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.contrarywind.view.WheelView;

public final class WheelFlingListener extends GestureDetector.SimpleOnGestureListener {

    private final WheelView wheelView;

    public WheelFlingListener(WheelView wheelView) {
        super();
        this.wheelView = wheelView;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // velocityX is ignored, so sideways flings add nothing.
        wheelView.scrollBy(velocityY);

        return true;
    }
}

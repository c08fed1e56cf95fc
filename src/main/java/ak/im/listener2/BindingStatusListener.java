/*
 * Keeps one flag per gesture: onDown resets it and onFling sets it, so isFling answers for the
 * touch under way; the activity is only stored.
 */
package ak.im.listener2;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The gesture listener of a MessageTouchListener: it notes whether the touch going on is a fling,
 * so that the click it ends in can be ignored.
 */
public class BindingStatusListener extends GestureDetector.SimpleOnGestureListener {
    private final Activity activity;
    private boolean fling;

    public BindingStatusListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        fling = false;
        // Returning true from onDown is what makes GestureDetector go on to report a later fling
        // of this touch.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        fling = true;
        return false;
    }

    public boolean isFling() {
        return fling;
    }
}

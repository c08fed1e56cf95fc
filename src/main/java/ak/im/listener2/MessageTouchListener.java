/*
 * Runs its own 300 ms press timer alongside a GestureDetector built on BindingStatusListener,
 * which is fed every touch event. ACTION_DOWN records the view and posts longPressRunnable. If the
 * finger lifts first, the view gets performClick; otherwise the runnable calls performLongClick,
 * and the later ACTION_UP only resets state. longPressPending and longClickFired are shared
 * between onTouch and the runnable on the view's thread. Subclasses must supply onClick.
 */
package ak.im.listener2;

import ak.im.utils.Log;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a press held for 300 ms into a long click and a release before that into a click.
 */
public abstract class MessageTouchListener implements View.OnClickListener, View.OnTouchListener {
    private String logTag;
    private BindingStatusListener gestureListener;
    private GestureDetector gestureDetector;
    private Activity activity;
    private View pressedView;
    private Runnable longPressRunnable = new Runnable() {
        @Override public void run() {
            // Checking longPressPending means that once ACTION_UP or ACTION_CANCEL has cleared it,
            // a late run does nothing.
            if (longPressPending && pressedView != null) {
                Log.i(logTag, "perform long click");
                pressedView.performLongClick();
                longPressPending = false;
                longClickFired = true;
                pressedView = null;
            }
        }
    };
    private boolean longPressPending;
    boolean longClickFired;

    public MessageTouchListener(Activity ac) {
        logTag = "MessageClickListener";
        this.activity = ac;
        gestureListener = new BindingStatusListener(ac);
        gestureDetector = new GestureDetector(ac, gestureListener);
    }

    /**
     * Click the specific view.
     *
     * @param v the view that should be clicked.
     */
    private void clickView(View v) {
        v.performClick();
    }

    /**
     * Delegates to the gesture listener that receives every touch event, so the answer reflects
     * the gesture being processed.
     */
    public boolean isFling() {
        if (gestureListener == null) return false;
        return gestureListener.isFling();
    }

    /**
     * Whether the click should be ignored, as during a fling.
     *
     * @return if ignore click
     */
    public boolean isIgnoreClick() {
        if (isFling()) return true;
        return false;
    }

    @Override public boolean onTouch(View v, MotionEvent event) {
            Log.w(logTag,"on touch in message click listener");
            gestureDetector.onTouchEvent(event);
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    pressedView = v;
                    longPressPending = true;
                    v.postDelayed(longPressRunnable, 300);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // A cancel never clicks, and an up clicks only if the 300 ms runnable has not
                    // already fired a long click; both flags then reset for the next press.
                    if (action == MotionEvent.ACTION_UP && !longClickFired) {
                        clickView(v);
                    }
                    longClickFired = false;
                    longPressPending = false;
                    v.removeCallbacks(longPressRunnable);
            }
        // Returning true consumes every event, so this view keeps receiving the rest of the
        // gesture.
        return true;
    }

}

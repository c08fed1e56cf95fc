/*
 * Moves the activity's content into this frame, then claims any touch that starts within edgeSize
 * pixels of the left edge and slides the content right with the finger. Each move reports a 0..1
 * fraction of the width to the listeners. A release at or past 0.3 of the width animates the
 * content off screen and finishes the activity; anything less animates it back. attachToActivity
 * must run first, because the gesture and the exit animation are both skipped while contentView is
 * null.
 */
package im.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an activity's content so that a drag from the left edge slides it away; released past the
 * threshold (or through scrollToFinishActivity) the content leaves the screen and the activity
 * finishes.
 */
public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = 1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;

    /**
     * Fraction of the layout width a drag must reach. On a 1080 px wide layout that is 324 px, the
     * point where onScrollOverThreshold fires and where a release finishes the activity.
     */
    private static final float SCROLL_THRESHOLD = 0.3f;

    public interface SwipeListener {
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();
    }

    /**
     * Every added listener gets every callback in add order; a listener added twice is called
     * twice, and nothing here removes listeners.
     */
    private final List<SwipeListener> listeners = new ArrayList<>();
    private Activity activity;
    private View contentView;
    private boolean enableGesture = true;
    private int edgeSize;
    private boolean dragging;
    private boolean overThreshold;
    private float downX;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default strip is 20 dp, rounded to the nearest pixel: at density 2.625 that is 52.5
        // + 0.5, giving 53 px.
        edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /** The width of the strip at the left edge, in dp, from which a drag starts. */
    public void setEdgeSize(int size) {
        edgeSize = (int) (size * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    /** Moves the activity's content view (the decor's first child) into this layout. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        // If the decor has no child yet, or this layout is already attached, nothing moves and
        // contentView keeps its value, so the gesture stays off until a real content view is
        // wrapped.
        if (decorChild == null || decorChild == this) return;
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    /** Slides the content out to the right and finishes the activity. */
    public void scrollToFinishActivity() {
        notifyState(STATE_SETTLING, 1f);
        if (contentView == null) {
            finish();
            return;
        }
        // Slides by the current width so the content just leaves the screen; finish runs only
        // after the 200 ms animation ends.
        contentView.animate().translationX(getWidth()).setDuration(200).withEndAction(this::finish).start();
    }

    private void finish() {
        notifyState(STATE_IDLE, 1f);
        // The isFinishing check keeps a second call from finishing twice. The zero transition
        // stops the window animating again after the content has already slid away.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    private void notifyState(int state, float percent) {
        for (SwipeListener l : listeners) l.onScrollStateChange(state, percent);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableGesture || contentView == null) return super.onInterceptTouchEvent(ev);
        // Only a down inside the left strip starts a drag, and returning true takes the rest of
        // the gesture from the children. Touches elsewhere pass through to them unchanged.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() <= edgeSize) {
            downX = ev.getX();
            dragging = true;
            overThreshold = false;
            for (SwipeListener l : listeners) l.onEdgeTouch(EDGE_LEFT);
            notifyState(STATE_DRAGGING, 0f);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches that did not start at the edge get the normal FrameLayout handling.
        if (!dragging) return super.onTouchEvent(ev);
        // Width is at least 1, so there is no division by zero before layout. dx is clamped at 0,
        // so dragging left of the start never moves the content left, and percent is capped at 1.
        int width = Math.max(getWidth(), 1);
        float dx = Math.max(0, ev.getX() - downX);
        float percent = Math.min(1f, dx / width);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                contentView.setTranslationX(dx);
                notifyState(STATE_DRAGGING, percent);
                // overThreshold makes this callback fire once per drag, even if the finger goes
                // back below the threshold and over it again; the next edge down resets it.
                if (!overThreshold && percent >= SCROLL_THRESHOLD) {
                    overThreshold = true;
                    for (SwipeListener l : listeners) l.onScrollOverThreshold();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A cancel always returns the content, however far it was dragged; only a real
                // release past the threshold finishes.
                if (percent >= SCROLL_THRESHOLD && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    scrollToFinishActivity();
                } else {
                    contentView.animate().translationX(0).setDuration(200).start();
                    notifyState(STATE_IDLE, 0f);
                }
                return true;
        }
        // The down that started the drag lands here too, and returning true keeps the following
        // moves coming to this view.
        return true;
    }
}

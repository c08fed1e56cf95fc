/*
 * Extends ListView only to store an open and a close interpolator and to declare two callback
 * interfaces; it adds no touch, layout or drawing behaviour of its own.
 */
package im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.ListView;

/**
 * A ListView whose rows (SwipeMenuItemView) open a menu when swiped sideways; it hands the rows
 * the interpolators they open and close with.
 */
public class SwipeMenuListView extends ListView {
    private Interpolator mCloseInterpolator;
    private Interpolator mOpenInterpolator;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns null until setCloseInterpolator is called; a row given null keeps ValueAnimator's
     * default interpolator.
     */
    public Interpolator getCloseInterpolator() {
        return mCloseInterpolator;
    }

    public void setCloseInterpolator(Interpolator interpolator) {
        mCloseInterpolator = interpolator;
    }

    /**
     * Like the close interpolator, this is null until it is set.
     */
    public Interpolator getOpenInterpolator() {
        return mOpenInterpolator;
    }

    public void setOpenInterpolator(Interpolator interpolator) {
        mOpenInterpolator = interpolator;
    }

    /** A tap on button {@code index} of the menu of the row at {@code position}. */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /** A sideways swipe starting and ending on the row at the given position. */
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }
}

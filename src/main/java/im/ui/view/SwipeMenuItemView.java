/*
 * Holds two children, the content and the menu, and positions both in onLayout from a single
 * offset rather than by translation, so every offset change requests a new layout. onSwipe is fed
 * a row's touch events and drags the offset between 0 and the menu width. On release, animateTo
 * runs a 200 ms ValueAnimator toward open or closed. The menu is measured to exactly the sum of
 * its items' widths.
 */
package im.ui.view;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

/**
 * A list row: the adapter's content view with a SwipeMenuLayout beside it. A sideways swipe
 * slides the content over and shows the menu; past half the menu's width on release the menu
 * opens, else it closes. Direction 1 opens the menu on the right (swipe left), -1 on the left.
 */
public class SwipeMenuItemView extends FrameLayout {
    private View contentView;
    private SwipeMenuLayout menuView;
    private final Interpolator closeInterpolator;
    private final Interpolator openInterpolator;
    private int swipeDirection = 1;
    private boolean swipEnable = true;
    private float downX;
    private int downOffset;
    // how far the content is moved aside, 0 (closed) to the menu's width (open)
    private int offset;
    private ValueAnimator animator;

    public SwipeMenuItemView(View contentView, SwipeMenuLayout menuView, Interpolator closeInterpolator,
                             Interpolator openInterpolator) {
        super(contentView.getContext());
        this.closeInterpolator = closeInterpolator;
        this.openInterpolator = openInterpolator;
        this.contentView = contentView;
        if (contentView.getId() == View.NO_ID) contentView.setId(View.generateViewId());
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setMenuView(menuView);
    }

    public View getContentView() {
        return contentView;
    }

    public SwipeMenuLayout getMenuView() {
        return menuView;
    }

    /** Puts a new menu beside the content, closed. */
    public void setMenuView(SwipeMenuLayout menu) {
        if (menuView != null) removeView(menuView);
        menuView = menu;
        menuView.setLayout(this);
        // During construction the position is still its default of 0; the adapter's later
        // setPosition call passes the real one on to the menu.
        menuView.setPosition(getPosition());
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        setOffset(0);
    }

    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
        menuView.setPosition(position);
    }

    public void setSwipEnable(boolean swipEnable) {
        this.swipEnable = swipEnable;
    }

    public boolean getSwipEnable() {
        return swipEnable;
    }

    public void setSwipeDirection(int swipeDirection) {
        this.swipeDirection = swipeDirection;
    }

    public boolean isOpen() {
        // The offset > 0 test keeps a zero-width menu from counting as open while it is closed.
        return offset > 0 && offset >= menuWidth();
    }

    private int menuWidth() {
        int w = menuView.getWidth();
        // Before the first layout the menu has no width, so the items' widths are summed instead:
        // items of 80 and 120 px give 200.
        if (w == 0) {
            for (SwipeMenuItem item : menuView.getmMenu().getMenuItems()) w += item.getWidth();
        }
        return w;
    }

    /** Follows one touch event of a swipe; returns whether it was used. */
    public boolean onSwipe(MotionEvent ev) {
        if (!swipEnable) return false;
        // getAction is not masked, so a second finger's pointer down and up events fall to default
        // and are reported as unused.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancelling a running animation lets a new touch take the row from wherever it
                // is.
                if (animator != null) animator.cancel();
                downX = ev.getX();
                downOffset = offset;
                break;
            case MotionEvent.ACTION_MOVE:
                // With direction 1, a finger moving from x 300 to 180 gives 120. Added to the
                // offset at the down and clamped to 0..menu width, that shows 120 px of a 200 px
                // menu.
                int moved = (int) ((downX - ev.getX()) * swipeDirection);
                setOffset(Math.max(0, Math.min(menuWidth(), downOffset + moved)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only strictly more than half opens: with a 200 px menu, an offset of 101 opens
                // and 100 closes.
                if (offset > menuWidth() / 2) smoothOpenMenu();
                else smoothCloseMenu();
                break;
            default:
                return false;
        }
        return true;
    }

    public void smoothOpenMenu() {
        animateTo(menuWidth(), openInterpolator);
    }

    public void smoothCloseMenu() {
        animateTo(0, closeInterpolator);
    }

    /** Closes at once, without animation (a recycled row). */
    public void closeMenu() {
        if (animator != null) animator.cancel();
        setOffset(0);
    }

    private void animateTo(int target, Interpolator interpolator) {
        if (animator != null) animator.cancel();
        // Starts from the current offset, so an interrupted open or close continues from where it
        // stopped.
        animator = ValueAnimator.ofInt(offset, target);
        if (interpolator != null) animator.setInterpolator(interpolator);
        animator.setDuration(200);
        animator.addUpdateListener(a -> setOffset((Integer) a.getAnimatedValue()));
        animator.start();
    }

    private void setOffset(int offset) {
        this.offset = offset;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
        // The row width is the width offered by the parent, or the content's own width when the
        // parent sets no limit; the row height always follows the content.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? contentView.getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
        int height = contentView.getMeasuredHeight();
        int menuW = 0;
        for (SwipeMenuItem item : menuView.getmMenu().getMenuItems()) menuW += item.getWidth();
        // The menu is forced to exactly the items' total width and the row's height, whatever its
        // own layout asks for.
        menuView.measure(MeasureSpec.makeMeasureSpec(menuW, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = getMeasuredWidth(), h = getMeasuredHeight(), menuW = menuView.getMeasuredWidth();
        int shift = offset * swipeDirection;
        // With w 1080, offset 200 and direction 1, the content spans -200..880 and the menu
        // 880..1080. With direction -1, the content spans 200..1280 and the menu 0..200.
        contentView.layout(-shift, 0, w - shift, h);
        if (swipeDirection == 1) menuView.layout(w - offset, 0, w - offset + menuW, h);
        else menuView.layout(offset - menuW, 0, offset, h);
    }
}

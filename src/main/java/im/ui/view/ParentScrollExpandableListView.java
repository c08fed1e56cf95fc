/*
 * Expandable list meant to sit inside a scrolling parent: it claims touch gestures while the
 * finger is down and hands them back when the gesture ends or when the user drags downward with
 * the list already at its top. Its height is either the screen height, when built with a
 * fullscreen value above 50, or the full height of all its rows, so the parent does the outer
 * scrolling.
 */
package im.ui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import androidx.annotation.RequiresApi;

public class ParentScrollExpandableListView extends ExpandableListView {
    /**
     * Set only by the (Context, int) constructor; the XML constructors leave context null and
     * fullScreenHeight 0, so onMeasure never takes the screen-height branch for them.
     */
    Context context;
    private float lastTouchY;
    int fullScreenHeight;

    public ParentScrollExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ParentScrollExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParentScrollExpandableListView(Context context, int fullscreen) {
        super(context);
        this.context = context;
        fullScreenHeight = fullscreen;
    }
    /**
     * 设置父scrollview是否消费点击事件
     */
    private void setParentScrollAble(boolean isParentScroll) {
        // Passing the negation means true lets the parent intercept and false blocks it.
        getParent().requestDisallowInterceptTouchEvent(!isParentScroll);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The parent is blocked at the start of every gesture and the start y is saved for
                // the move check.
                setParentScrollAble(false);
                lastTouchY = event.getY();
                //当手指按下的时候
                break;
            case MotionEvent.ACTION_MOVE:
                // A larger y than at touch-down means the finger moved down, and canScrollList(-1)
                // false means the list is at its top, so the parent takes over. lastTouchY is not
                // updated on moves. canScrollList needs API 19, hence the annotation.
                if (lastTouchY < event.getY() && !canScrollList(-1)) {
                    setParentScrollAble(true);
                }
                //当手指移动的时候
                break;
            case MotionEvent.ACTION_UP:
                setParentScrollAble(true);
                //当手指抬起的时候
                break;
            case MotionEvent.ACTION_CANCEL:
                setParentScrollAble(true);
                break;
        }
        // The event is always passed on to the list after the parent flag is set.
        return super.dispatchTouchEvent(event);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fullScreenHeight > 50) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int screenhHeight = wm.getDefaultDisplay().getHeight();
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), screenhHeight);
        } else {
            // A MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the
            // largest size it can carry; AT_MOST with it lets the list measure tall enough for
            // every row.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                    MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
    }
}

/*
 * Makes the whole row one clickable, focusable target. Descendants are blocked from focus and
 * every touch is intercepted, so events go to the row's own onTouchEvent and its click handling.
 */
package im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * One line of a settings list (icon, title, arrow as laid out in XML) that takes the focus and
 * the taps for the whole line, so its children don't take them one by one.
 */
public class UniqueFocusLine extends LinearLayout {

    public UniqueFocusLine(Context context) {
        this(context, null);
    }

    public UniqueFocusLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UniqueFocusLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setFocusable(true);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Intercepting even the down means no child ever receives any part of a gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
        // the line handles the whole gesture itself
        return true;
    }
}

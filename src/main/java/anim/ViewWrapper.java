/*
 * Each getter and setter pair maps one animated property onto the view. Sizes and the margin go
 * through its layout params followed by requestLayout; position goes through setX and setY.
 */
package anim;

import android.view.View;
import android.view.ViewGroup;

/**
 * Gives a view the properties an ObjectAnimator animates on the call screen: its layout width and
 * height, its bottom margin, and its x and y (never below 0).
 */
public class ViewWrapper {
    private final View target;

    public ViewWrapper(View target) {
        this.target = target;
    }

    public int getWidth() {
        // This returns the layout params value, which can be MATCH_PARENT or WRAP_CONTENT
        // (negative constants) instead of pixels until a setter writes a number there.
        return target.getLayoutParams().width;
    }

    public void setWidth(int width) {
        target.getLayoutParams().width = width;
        target.requestLayout();
    }

    public int getHeight() {
        return target.getLayoutParams().height;
    }

    public void setHeight(int height) {
        target.getLayoutParams().height = height;
        target.requestLayout();
    }

    public int getMarginBottom() {
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        // Views whose layout params carry no margins read 0 here and ignore setMarginBottom.
        return lp instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) lp).bottomMargin : 0;
    }

    public void setMarginBottom(int margin) {
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).bottomMargin = margin;
            target.requestLayout();
        }
    }

    public float getXMustBePositive() {
        return target.getX();
    }

    public void setXMustBePositive(float x) {
        // Values below 0 are pinned, so an animation from 50 to -20 stops at 0 and stays there for
        // the rest of its run.
        target.setX(Math.max(0, x));
    }

    public float getYMustBePositive() {
        return target.getY();
    }

    public void setYMustBePositive(float y) {
        target.setY(Math.max(0, y));
    }
}

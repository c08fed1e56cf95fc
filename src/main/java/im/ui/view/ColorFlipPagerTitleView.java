/*
 * Pager title whose text colour jumps between a and b at a threshold instead of blending. While
 * entering, the title takes a once enterPercent reaches changePercent; while leaving, it takes b
 * once leavePercent does. onSelected and onDeselected do nothing, so colour changes come only from
 * these two callbacks.
 */
package im.ui.view;

import android.content.Context;

import com.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 颜色变化的指示器标题
 */
public class ColorFlipPagerTitleView extends SimplePagerTitleView {
    private float changePercent = 0.5f;

    public ColorFlipPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
    }

    @Override
    public void onDeselected(int index, int totalCount) {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        // With the default of 0.5, an enterPercent of 0.6 gives a and 0.4 gives b.
        if (enterPercent >= changePercent) {
            setTextColor(a);
        } else {
            setTextColor(b);
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        if (leavePercent >= changePercent) {
            setTextColor(b);
        } else {
            setTextColor(a);
        }
    }

    public float getChangePercent() {
        return changePercent;
    }

    public void setChangePercent(float changePercent) {
        this.changePercent = changePercent;
    }
}

/*
 * Stand-in for MagicIndicator's (not served) CommonNavigator: a row of the adapter's title views
 * (sharing the width equally in adjust mode, else at their own widths) with the adapter's indicator
 * drawn over them. It tells the titles which tab is selected and how far each enters or leaves as
 * the pager scrolls.
 */
package com.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import navigator.PagerIndicator;
import navigator.PagerTitleAdapter;
import navigator.PagerTitleView;

public class CommonNavigator extends FrameLayout {
    private PagerTitleAdapter adapter;
    private boolean adjustMode;
    private float scrollPivotX = 0.5f;
    private final LinearLayout titleContainer;
    private PagerIndicator indicator;
    private int selected = -1;

    public CommonNavigator(Context context) {
        super(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
    }

    public PagerTitleAdapter getAdapter() { return adapter; }
    public void setAdapter(PagerTitleAdapter adapter) { this.adapter = adapter; }
    public boolean isAdjustMode() { return adjustMode; }
    public void setAdjustMode(boolean adjustMode) { this.adjustMode = adjustMode; }
    public float getScrollPivotX() { return scrollPivotX; }
    /**
     * Only stored: this stub never scrolls its row, while the library's navigator scrolls its
     * strip so the current tab sits at this fraction of the width.
     */
    public void setScrollPivotX(float scrollPivotX) { this.scrollPivotX = scrollPivotX; }

    public PagerTitleView getPagerTitleView(int index) {
        return (PagerTitleView) titleContainer.getChildAt(index);
    }

    /** Creates the titles and the indicator from the adapter. */
    public void build() {
        removeAllViews();
        titleContainer.removeAllViews();
        addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            View title = (View) adapter.getTitleView(getContext(), i);
            LinearLayout.LayoutParams lp = adjustMode
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            titleContainer.addView(title, lp);
            ((PagerTitleView) title).onDeselected(i, adapter.getCount());
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        selected = -1;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (indicator == null) return;
        List<int[]> positions = new ArrayList<>();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View v = titleContainer.getChildAt(i);
            positions.add(new int[]{v.getLeft(), v.getRight()});
        }
        indicator.onPositionDataProvide(positions);
    }

    public void onPageSelected(int position) {
        int count = titleContainer.getChildCount();
        if (position < 0 || position >= count) return;
        if (selected >= 0 && selected < count && selected != position) {
            getPagerTitleView(selected).onDeselected(selected, count);
        }
        selected = position;
        getPagerTitleView(position).onSelected(position, count);
        if (indicator != null) indicator.onPageSelected(position);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count = titleContainer.getChildCount();
        if (position < 0 || position >= count) return;
        if (position + 1 < count) {
            getPagerTitleView(position).onLeave(position, count, positionOffset, true);
            getPagerTitleView(position + 1).onEnter(position + 1, count, positionOffset, true);
        }
        if (indicator != null) indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }
}

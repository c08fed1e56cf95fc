/*
 * Stand-in for MagicIndicator's (not served) plain tab title: a centred TextView in the selected
 * colour and size when its tab is selected, else in the normal ones. Under the library's short
 * names a is the selected colour, b the normal colour.
 */
package com.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import navigator.PagerTitleView;

public class SimplePagerTitleView extends TextView implements PagerTitleView {
    protected int a;
    protected int b;
    private int normalTextSize;
    private int selectedTextSize;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
    }

    public int getSelectedColor() { return a; }
    public void setSelectedColor(int color) { a = color; }
    public int getNormalColor() { return b; }
    public void setNormalColor(int color) { b = color; }
    public int getNormalTextSize() { return normalTextSize; }
    public void setNormalTextSize(int px) { normalTextSize = px; }
    public int getSelectedTextSize() { return selectedTextSize; }
    public void setSelectedTextSize(int px) { selectedTextSize = px; }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(a);
        if (selectedTextSize > 0) setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(b);
        if (normalTextSize > 0) setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }
}

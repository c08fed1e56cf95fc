/*
 * Measures every row by handing ListView a huge AT_MOST height. When there are more rows than a
 * positive maxCount, the height is cut to maxCount's share of the content.
 */
package im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that takes the height of all its rows, so that it can sit inside a scrolling parent
 * or a dialog, but no more than maxCount rows when a maximum is given.
 */
public class MaxHeightListView extends ListView {
    private int maxCount;

    public MaxHeightListView(Context context) {
        this(context, 0);
    }

    public MaxHeightListView(Context context, int maxCount) {
        super(context);
        this.maxCount = maxCount;
    }

    public MaxHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits in the size bits of a MeasureSpec, so ListView measures all
        // rows instead of stopping at the parent's height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        ListAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (maxCount > 0 && count > maxCount) {
            int rows = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            // Scales by row count, which is exact when rows share a height: 10 rows 1000 px high
            // with maxCount 4 give 400 px plus padding.
            int limited = rows * maxCount / count + getPaddingTop() + getPaddingBottom();
            setMeasuredDimension(getMeasuredWidth(), limited);
        }
    }
}

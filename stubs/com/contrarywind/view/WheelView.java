// Stands in for the wheel picker view of Android-PickerView (com.contrarywind, not served): a view
// whose items scroll vertically; a fling moves the wheel by a share of its velocity. It shows the
// adapter's items around the current one, the current one in the centre colour, and reports the
// item a scroll settles on to its OnItemSelectedListener.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;

import app.wheelpicker.OnItemSelectedListener;

public class WheelView extends View {
    private float totalScrollY;
    private WheelAdapter adapter;
    private int currentItem;
    private int itemsVisible = 11;
    private float lineSpacingMultiplier = 1.6f;
    private int textColorCenter = 0xFF2A2A2A;
    private int textColorOut = 0xFFA8A8A8;
    private OnItemSelectedListener onItemSelectedListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(20f);
    }

    /** Scrolls the wheel after a fling with the given vertical velocity (pixels per second). */
    public final void scrollBy(float velocityY) {
        // Here the wheel jumps by whole items at once, and the listener is called before this
        // method returns; the library runs the fling as an animation and reports the selected item
        // only once the wheel settles.
        totalScrollY -= velocityY / 10f;
        if (adapter != null && adapter.getItemsCount() > 0) {
            int moved = Math.round(totalScrollY / itemHeight());
            if (moved != 0) {
                totalScrollY -= moved * itemHeight();
                int count = adapter.getItemsCount();
                setCurrentItem(Math.max(0, Math.min(count - 1, currentItem + moved)));
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(currentItem);
                }
            }
        }
        invalidate();
    }

    public float getTotalScrollY() {
        return totalScrollY;
    }

    public final void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public final WheelAdapter getAdapter() {
        return adapter;
    }

    public final void setCurrentItem(int currentItem) {
        // Unlike the library, which also resets the scroll offset to zero here, this keeps
        // totalScrollY, so any leftover part-item scroll stays.
        this.currentItem = currentItem;
        invalidate();
    }

    public final int getCurrentItem() {
        return currentItem;
    }

    /** The items' text size, in scaled pixels. */
    public final void setTextSize(float size) {
        paint.setTextSize(size * getResources().getDisplayMetrics().scaledDensity);
        invalidate();
    }

    public void setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        invalidate();
    }

    public void setTextColorOut(int textColorOut) {
        this.textColorOut = textColorOut;
        invalidate();
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        invalidate();
    }

    public float getLineSpacingMultiplier() {
        return lineSpacingMultiplier;
    }

    public void setItemsVisible(int itemsVisible) {
        this.itemsVisible = itemsVisible;
        invalidate();
    }

    public int getItemsVisible() {
        return itemsVisible;
    }

    public final void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    private float itemHeight() {
        return paint.getTextSize() * lineSpacingMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(itemHeight() * itemsVisible);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemsCount();
        float centerY = getHeight() / 2f - totalScrollY;
        for (int i = -itemsVisible / 2; i <= itemsVisible / 2; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                continue;
            }
            Object item = adapter.getItem(index);
            paint.setColor(i == 0 ? textColorCenter : textColorOut);
            float baseline = centerY + i * itemHeight() - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(String.valueOf(item), getWidth() / 2f, baseline, paint);
        }
    }
}

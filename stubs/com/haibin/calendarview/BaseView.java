/*
 * Stand-in for the CalendarView library's (not served) common base of its month and week views,
 * with the members the app's subclasses use under the library's short names: b text of the shown
 * month's days, h selected/marked circle, i selected fill, j marked text, k selected text, l today's
 * text; q a cell's width, p its height, r the text baseline within a cell.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseView extends View {
    /**
     * These paints use fixed colours and a 14sp text size, whereas the library takes them from the
     * calendar's attributes.
     */
    protected Paint b = textPaint(Color.BLACK);
    protected Paint h = fillPaint(0xFF3F7FFF);
    protected Paint i = fillPaint(0xFFDDE8FF);
    protected Paint j = textPaint(0xFF3F7FFF);
    protected Paint k = textPaint(Color.WHITE);
    protected Paint l = textPaint(Color.RED);
    protected int p;
    protected int q;
    protected int r;
    Map<String, Calendar> schemes = new HashMap<>();
    Calendar selected;

    public BaseView(Context context) {
        super(context);
    }

    private Paint textPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        return paint;
    }

    private static Paint fillPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /** Sizes the cells for a grid of the given rows, then lets the subclass prepare. */
    void measureCells(int width, int height, int rows) {
        q = width / 7;
        // The cell height is the view height split over the rows, not the library's fixed calendar
        // height attribute.
        p = rows == 0 ? 0 : height / rows;
        Paint.FontMetrics fm = b.getFontMetrics();
        r = (int) (p / 2f - fm.descent + (fm.bottom - fm.top) / 2);
        onPrepare();
    }

    abstract void onPrepare();

    boolean hasScheme(Calendar c) {
        return schemes.containsKey(c.toString());
    }

    boolean isSelected(Calendar c) {
        return selected != null && selected.toString().equals(c.toString());
    }
}

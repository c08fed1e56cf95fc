/*
 * Stand-in for the CalendarView library's (not served) month view: a 7-column grid of the shown
 * month's days. Subclasses draw each cell: o() prepares once the cells are sized, n(x, y) starts a
 * cell, u(...) draws the selected day (true: the day's mark is drawn as well), t(...) the mark of a
 * marked day, v(...) the day's number.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

import java.util.List;

public abstract class MonthView extends BaseView {
    List<Calendar> days;
    int firstColumn;

    public MonthView(Context context) {
        super(context);
    }

    protected abstract void o();

    protected abstract void t(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract boolean u(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void v(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    protected void n(int x, int y) {
    }

    @Override
    void onPrepare() {
        o();
    }

    private int rows() {
        // The rows cover only the month's own days, so a 31-day month starting in column 5 gives
        // (5+31+6)/7 = 6 rows and a 28-day one starting in column 0 gives 4; the library always
        // draws six.
        return days == null ? 0 : (firstColumn + days.size() + 6) / 7;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        measureCells(w, h, rows());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (days == null) return;
        if (q == 0) measureCells(getWidth(), getHeight(), rows());
        for (int d = 0; d < days.size(); d++) {
            int cell = firstColumn + d;
            int x = (cell % 7) * q, y = (cell / 7) * p;
            Calendar c = days.get(d);
            boolean scheme = hasScheme(c), sel = isSelected(c);
            n(x, y);
            boolean drawScheme = !sel || u(canvas, c, x, y, scheme);
            if (scheme && drawScheme) t(canvas, c, x, y);
            v(canvas, c, x, y, scheme, sel);
        }
    }
}

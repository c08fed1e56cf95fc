/*
 * Stand-in for the CalendarView library's (not served) week view: one row of seven days. As in
 * MonthView, subclasses draw each cell: n() prepares, u(...) draws the selected day (true: its mark
 * is drawn as well), t(...) a marked day's mark, v(...) the day's number; cells take x only.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

import java.util.List;

public abstract class WeekView extends BaseView {
    List<Calendar> days;

    public WeekView(Context context) {
        super(context);
    }

    protected abstract void n();

    protected abstract void t(Canvas canvas, Calendar calendar, int x);

    protected abstract boolean u(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    protected abstract void v(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);

    @Override
    void onPrepare() {
        n();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        measureCells(w, h, 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This stub's CalendarView never fills days, so a week view draws nothing until days is
        // set; the library's calendar pages weeks into it.
        if (days == null) return;
        if (q == 0) measureCells(getWidth(), getHeight(), 1);
        for (int d = 0; d < days.size() && d < 7; d++) {
            Calendar c = days.get(d);
            int x = d * q;
            boolean scheme = hasScheme(c), sel = isSelected(c);
            boolean drawScheme = !sel || u(canvas, c, x, scheme);
            if (scheme && drawScheme) t(canvas, c, x);
            v(canvas, c, x, scheme, sel);
        }
    }
}

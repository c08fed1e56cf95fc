/*
 * Stand-in for the CalendarView library's (not served) calendar: shows one month at a time, today
 * selected and the days of the scheme map marked; the month view class is named in the layout's
 * "month_view" attribute (a MonthView subclass with a Context constructor), else days are drawn as
 * plain numbers. scrollToPre/scrollToNext change the shown month.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CalendarView extends FrameLayout {
    private final MonthView monthView;
    private final int curYear, curMonth, curDay;
    private int shownYear, shownMonth;
    private boolean monthViewScrollable = true;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar now = java.util.Calendar.getInstance();
        curYear = now.get(java.util.Calendar.YEAR);
        curMonth = now.get(java.util.Calendar.MONTH) + 1;
        curDay = now.get(java.util.Calendar.DAY_OF_MONTH);
        shownYear = curYear;
        shownMonth = curMonth;
        String cls = attrs == null ? null : attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "month_view");
        MonthView view = null;
        if (cls != null) {
            try {
                view = (MonthView) Class.forName(cls).getConstructor(Context.class).newInstance(context);
            } catch (ReflectiveOperationException | ClassCastException e) {
                view = null;
            }
        }
        monthView = view != null ? view : new PlainMonthView(context);
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Calendar today = day(curYear, curMonth, curDay);
        monthView.selected = today;
        showMonth();
    }

    private Calendar day(int year, int month, int d) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(d);
        c.setCurrentMonth(year == shownYear && month == shownMonth);
        c.setCurrentDay(year == curYear && month == curMonth && d == curDay);
        return c;
    }

    private void showMonth() {
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(shownYear, shownMonth - 1, 1);
        List<Calendar> days = new ArrayList<>();
        // Only the shown month's own days are laid out, whereas the library's default month view
        // also fills six rows with days of the neighbouring months.
        for (int d = 1; d <= first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH); d++) {
            days.add(day(shownYear, shownMonth, d));
        }
        monthView.days = days;
        monthView.firstColumn = first.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        monthView.q = 0;
        monthView.invalidate();
    }

    public int getCurYear() { return curYear; }
    public int getCurMonth() { return curMonth; }
    public int getCurDay() { return curDay; }
    public int getShownYear() { return shownYear; }
    public int getShownMonth() { return shownMonth; }

    public void setSchemeDate(Map<String, Calendar> schemes) {
        monthView.schemes = schemes;
        monthView.invalidate();
    }

    public void setMonthViewScrollable(boolean scrollable) {
        // This value is only stored: this view never swipes between months, while the library's
        // calendar pages months by swiping when it is true.
        monthViewScrollable = scrollable;
    }

    public boolean isMonthViewScrollable() {
        return monthViewScrollable;
    }

    public void scrollToPre() {
        // There is no minimum or maximum month and no scroll animation, unlike the library's
        // range-limited pager.
        if (--shownMonth == 0) { shownMonth = 12; shownYear--; }
        showMonth();
    }

    public void scrollToNext() {
        if (++shownMonth == 13) { shownMonth = 1; shownYear++; }
        showMonth();
    }

    public MonthView getMonthView() {
        return monthView;
    }

    /** Day numbers only, marked and selected days in their own colours. */
    static class PlainMonthView extends MonthView {
        PlainMonthView(Context context) { super(context); }
        @Override protected void o() { }
        @Override protected void t(Canvas canvas, Calendar calendar, int x, int y) { }
        @Override protected boolean u(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
            canvas.drawCircle(x + q / 2f, y + p / 2f, Math.min(q, p) / 3f, i);
            return true;
        }
        @Override protected void v(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), x + q / 2f, y + r,
                    hasScheme ? j : calendar.isCurrentDay() ? l : b);
        }
    }
}

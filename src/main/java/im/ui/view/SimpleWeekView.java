/*
 * Paints a com.haibin.calendarview WeekView with outlined circles and day numbers, taking sizes
 * and paints from inherited fields. radius is set only in n and read in t and u, so it stays 0
 * until n runs.
 */
package im.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;

public class SimpleWeekView extends WeekView {
    private int radius;

    public SimpleWeekView(Context context) {
        super(context);
    }

    @Override
    protected void n() {
        // This follows the same two-fifths integer rule as the month view: a minimum of 52 gives a
        // radius of 20.
        radius = Math.min(q, p) / 5 * 2;
        h.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void t(Canvas canvas, Calendar calendar, int x) {
        int cx = x + q / 2;
        // Only x varies here; the vertical center is fixed at p / 2.
        int cy = p / 2;
        canvas.drawCircle(cx, cy, radius, h);
    }

    @Override
    protected boolean u(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        final int cx = x + q / 2;
        final int cy = p / 2;
        canvas.drawCircle(cx, cy, radius, i);
        return false;
    }

    @Override
    protected void v(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {

        float baselineY = r;
        int cx = x + q / 2;

        // Paint k wins for selected days. Otherwise the current day uses l, and other days use j
        // when hasScheme is set and b when it is not.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    baselineY, k);

        } else if(hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx,
                    baselineY, calendar.isCurrentDay() ? l
                            : calendar.isCurrentMonth() ? j : j);
        }else {

            canvas.drawText(String.valueOf(calendar.getDay()), cx,
                    baselineY,
                    calendar.isCurrentDay() ? l
                            : calendar.isCurrentMonth() ? b : b);
        }
    }
}

/*
 * Paints a com.haibin.calendarview MonthView with circles and day numbers, taking sizes and paints
 * from inherited fields. radius is set only in o and read in t, so until o runs the circle has
 * radius 0.
 */
package im.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

public class SimpleMonthView extends MonthView {
    private int radius;

    public SimpleMonthView(Context context) {
        super(context);
    }

    @Override
    protected void o() {
        // The integer division happens first: a minimum of 52 gives 52 / 5 = 10, times 2 = 20, not
        // 20.8.
        radius = Math.min(q, p) / 5 * 2;
        h.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void t(Canvas canvas, Calendar calendar, int x, int y) {
        int cx = x + q / 2;
        int cy = y + p / 2;
        canvas.drawCircle(cx, cy, radius, h);
    }

    @Override
    protected boolean u(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        return true;
    }

    @Override
    protected void v(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {

        float baselineY = r + y;
        int cx = x + q / 2;

        // Both text paints lose fake bold before each day number is drawn.
        k.setFakeBoldText(false);
        b.setFakeBoldText(false);
        // Paint k draws scheme days and paint b draws all others; isSelected is not consulted.
        if (hasScheme) {

            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    baselineY, k);

        } else {

            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    baselineY, b);
        }
    }

    @Override
    protected void n(int x, int y) {
    }
}

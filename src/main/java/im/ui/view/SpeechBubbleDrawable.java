/*
 * Draws a black filled speech bubble: a body with 4dp rounded corners above a downward triangular
 * arrow. The bottom 25 pixels of the bounds are reserved for the arrow, which is 20 pixels wide.
 * The arrow is placed by arrowOffset, counted back from the right edge, or centred when that
 * position does not fit.
 */
package im.ui.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

public class SpeechBubbleDrawable extends Drawable {
    private Paint paint = new Paint();
    private Path path;
    private int arrowOffset = 0;

    public SpeechBubbleDrawable(int arrowOffset) {
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        path = new Path();
        this.arrowOffset = arrowOffset;
    }

    @Override
    public void draw(Canvas canvas) {
        int width = getBounds().width();
        // height is the bottom of the body, and the arrow tip reaches height + 25, the full bounds
        // height.
        int height = getBounds().height() - 25;
        float radius = Resources.getSystem().getDisplayMetrics().density * 4;

        // The path is reused and reset on each draw, then traced clockwise from the top-left
        // corner.
        path.reset();
        path.moveTo(radius, 0);
        path.lineTo(width - radius, 0);
        path.arcTo(new RectF(width - (2 * radius), 0, width, 2 * radius), -90, 90);

        path.lineTo(width, radius);
        path.lineTo(width, height - radius);
        path.arcTo(new RectF(width - (2 * radius), height - (2 * radius), width, height), 0, 90);

        //箭头距左边的位置，方便计算是否超过宽度
        int offset = width - arrowOffset;
        // offset is the arrow's left x; for example, width 200 and arrowOffset 50 give 150, which
        // lies inside (0, 180), so the arrow spans 150 to 170 with its tip at 160, while
        // arrowOffset 10 gives 190, so the arrow is centred at 90 to 110.
        if (offset < (width - 20) && offset > 0) {
            //偏移量在drawable宽度范围内时，按偏移量绘制箭头
            path.lineTo(offset + 20, height);
            path.lineTo(offset + 10, height + 25);
            path.lineTo(offset, height);
        } else {//箭头在中间
            path.lineTo(((width - 20) / 2) + 20, height);
            path.lineTo(((width - 20) / 2) + 10, height + 25);
            path.lineTo(((width - 20) / 2), height);
        }
        path.lineTo(radius, height);
        path.arcTo(new RectF(0, height - (2 * radius), 2 * radius, height), 90, 90);
        path.lineTo(0, radius);
        path.arcTo(new RectF(0, 0, 2 * radius, 2 * radius), 180, 90);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return -1;
    }
}

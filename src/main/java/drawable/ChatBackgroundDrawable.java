/*
 * Paints the chat background in draw: the bitmap stretched to the bounds, then the watermark text
 * tiled on a rotated canvas. The text's paint carries the colour, size, alpha and colour filter;
 * the bitmap is drawn without a paint, so setAlpha and setColorFilter reach only the watermark.
 */
package drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import ak.im.utils.ValueConverter;

/**
 * The chat background with a watermark: the background bitmap, with the watermark text repeated
 * over it in rows, turned by -30 degrees.
 */
public class ChatBackgroundDrawable extends Drawable {
    private final Bitmap background;
    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChatBackgroundDrawable(Context context, Bitmap background, String text) {
        this.background = background;
        this.text = text;
        // Black at alpha 40 of 255 keeps the watermark faint over the background.
        paint.setColor(Color.argb(40, 0, 0, 0));
        paint.setTextSize(ValueConverter.dip2px(14));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // A recycled bitmap cannot be drawn, so it is skipped and only the text is painted.
        if (background != null && !background.isRecycled()) {
            canvas.drawBitmap(background, null, bounds, null);
        }
        if (text == null || text.isEmpty()) return;
        float textWidth = paint.measureText(text);
        float step = textWidth + ValueConverter.dip2px(40);
        float rowHeight = ValueConverter.dip2px(90);
        canvas.save();
        canvas.rotate(-30, bounds.exactCenterX(), bounds.exactCenterY());
        // Rows and columns run from minus one diagonal to two diagonals so that after the turn the
        // grid still covers every corner of the bounds.
        int diagonal = (int) Math.hypot(bounds.width(), bounds.height());
        for (float y = -diagonal; y < diagonal * 2; y += rowHeight) {
            for (float x = -diagonal; x < diagonal * 2; x += step) {
                canvas.drawText(text, x, y, paint);
            }
        }
        // Undoes the rotation so later drawing on this canvas is not turned.
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

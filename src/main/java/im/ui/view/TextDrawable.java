/*
 * Lays the text out with a StaticLayout sized to its single-line width, and rebuilds that layout
 * whenever the text, size, alignment or bounds change. It draws at the left edge of the bounds,
 * centred vertically. The constructor sets a 15 dp size, so a layout always exists once it
 * returns.
 */
package im.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A drawable that draws a piece of text, as for a mention chip shown in place of "@name" in the
 * input box. Its intrinsic size is that of the text laid out on one line.
 */
public class TextDrawable extends Drawable {
    private final Context context;
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private CharSequence text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private StaticLayout layout;

    public TextDrawable(Context context) {
        this.context = context;
        paint.density = context.getResources().getDisplayMetrics().density;
        setTextSize(15);
    }

    public void setText(CharSequence text) {
        this.text = text == null ? "" : text;
        relayout();
    }

    public CharSequence getText() {
        return text;
    }

    /** Text size in dp. */
    public void setTextSize(float size) {
        // Converts dp to pixels with the display metrics: 15 dp at density 2 is 30 px.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
                context.getResources().getDisplayMetrics()));
        relayout();
    }

    public void setTextColor(int color) {
        // Paint.setColor also sets the alpha from the colour, so calling this after setAlpha
        // replaces that alpha.
        paint.setColor(color);
        invalidateSelf();
    }

    public void setTextAlign(Layout.Alignment align) {
        alignment = align;
        relayout();
    }

    private void relayout() {
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        Rect b = getBounds();
        // Bounds wider than the text widen the layout so the alignment has room to act, for
        // example 58 px of text centred in 100 px bounds. Narrower bounds never shrink it, so the
        // text is not wrapped to fit.
        if (!b.isEmpty()) width = Math.max(width, b.width());
        // Empty text has a desired width of 0; the minimum of 1 keeps the StaticLayout width
        // positive.
        layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(width, 1))
                .setAlignment(alignment).build();
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        relayout();
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) Math.ceil(Layout.getDesiredWidth(text, paint));
    }

    @Override
    public int getIntrinsicHeight() {
        return layout == null ? -1 : layout.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        if (layout == null) return;
        Rect b = getBounds();
        int save = canvas.save();
        // Bounds 60 px high with a 40 px layout give a 10 px top gap. Bounds shorter than the
        // layout put the text at the top instead.
        canvas.translate(b.left, b.top + Math.max(0, (b.height() - layout.getHeight()) / 2f));
        layout.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

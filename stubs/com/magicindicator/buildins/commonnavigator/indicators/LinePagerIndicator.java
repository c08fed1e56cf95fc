/*
 * Stand-in for MagicIndicator's (not served) line indicator: a rounded line at the bottom under the
 * selected tab that slides to the next one as the pager scrolls. Mode 0 spans the tab, 1 the
 * tab's title text (here also the tab), 2 a fixed lineWidth centred on the tab.
 */
package com.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import navigator.PagerIndicator;

public class LinePagerIndicator extends View implements PagerIndicator {
    private int mode;
    private float lineHeight;
    /**
     * Starts at 0 here, so mode 2 draws an empty line until a width is set; the library's
     * indicator starts at 10dp.
     */
    private float lineWidth;
    private float roundRadius;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<int[]> positions = new ArrayList<>();
    private final RectF line = new RectF();

    public LinePagerIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public int getMode() { return mode; }
    public void setMode(int mode) { this.mode = mode; }
    public float getLineHeight() { return lineHeight; }
    public void setLineHeight(float lineHeight) { this.lineHeight = lineHeight; }
    public float getLineWidth() { return lineWidth; }
    public void setLineWidth(float lineWidth) { this.lineWidth = lineWidth; }
    public float getRoundRadius() { return roundRadius; }
    public void setRoundRadius(float roundRadius) { this.roundRadius = roundRadius; }
    public Interpolator getStartInterpolator() { return startInterpolator; }
    public void setStartInterpolator(Interpolator i) { startInterpolator = i == null ? new LinearInterpolator() : i; }
    public Interpolator getEndInterpolator() { return endInterpolator; }
    public void setEndInterpolator(Interpolator i) { endInterpolator = i == null ? new LinearInterpolator() : i; }

    /** The line's colour (the first one given). */
    public void setColors(Integer... colors) {
        // Later colours are ignored here, while the library's indicator blends from one colour to
        // the next, tab by tab, as the pager scrolls.
        if (colors.length > 0) paint.setColor(colors[0]);
        invalidate();
    }

    public RectF getLineRect() {
        return line;
    }

    private float left(int[] p) {
        return mode == 2 ? (p[0] + p[1] - lineWidth) / 2f : p[0];
    }

    private float right(int[] p) {
        return mode == 2 ? (p[0] + p[1] + lineWidth) / 2f : p[1];
    }

    @Override
    public void onPositionDataProvide(List<int[]> positions) {
        this.positions = positions;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positions.isEmpty()) return;
        int[] cur = positions.get(Math.min(position, positions.size() - 1));
        int[] next = positions.get(Math.min(position + 1, positions.size() - 1));
        line.left = left(cur) + (left(next) - left(cur)) * startInterpolator.getInterpolation(positionOffset);
        line.right = right(cur) + (right(next) - right(cur)) * endInterpolator.getInterpolation(positionOffset);
        line.bottom = getHeight();
        line.top = getHeight() - lineHeight;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        onPageScrolled(position, 0f, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(line, roundRadius, roundRadius, paint);
    }
}

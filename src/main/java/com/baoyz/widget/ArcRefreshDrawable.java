/*
 * Draws the arc spinner of a pull-to-refresh header. While the user pulls, setPercent grows the
 * arc's sweep and blends the first two scheme colors. After start, every draw advances a step
 * counter, derives the color and rotation from it and calls invalidateSelf, so frames keep coming
 * until stop. onBoundsChange must run before draw, because draw reads the bounds it builds.
 */
package com.baoyz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.TypedValue;

class ArcRefreshDrawable extends RefreshDrawable {

    private boolean running;
    private static final float SWEEP_ANGLE_FINAL = 340f;
    private Path path;
    private Paint paint;
    private RectF bounds;
    private float sweepAngle;
    private float rotation;
    /**
     * Counts from 0 to 200, with 50 steps for each color segment.
     */
    private int step;
    private Handler handler = new Handler();

    private int finalOffset;
    private int refreshHeight;
    private int[] colors;
    ArcRefreshDrawable(Context context, PullRefreshLayout layout) {
        super(context, layout);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(3));
        paint.setStrokeCap(Paint.Cap.ROUND);

        path = new Path();
    }

    /**
     * Convert dip to Pixel
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics());
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.rotate(rotation, bounds.centerX(), bounds.centerY());
        drawArc(canvas);
        canvas.restore();
        // Requesting a redraw from inside draw is what keeps the animation going; after reaching
        // 200 the counter wraps to 0.
        if (running) {
            if (step >= 200) {
                step = 0;
            } else {
                step++;
            }
            updateProgress(step);

            invalidateSelf();
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void offsetTopAndBottom(int offset) {
        // The offset is ignored; the view is only redrawn.
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        refreshHeight = finalOffset = getRefreshLayout().getFinalOffset();

        // A square of side finalOffset, centered horizontally at the top: with width 1080 and
        // finalOffset 200 it spans 440 to 640 and top to top+200, then shrinks by 15dp on each
        // side.
        this.bounds = new RectF(bounds.width() / 2 - finalOffset / 2, bounds.top
                , bounds.width() / 2 + finalOffset / 2, bounds.top + refreshHeight);
        this.bounds.inset(dpToPx(15), dpToPx(15));
    }



    @Override
    public void setColorSchemeColors(int[] colorSchemes) {
        colors = colorSchemes;
    }

    @Override
    public void setPercent(float percent) {
        // Needs at least two scheme colors set first; percent 0.5 gives a 170° sweep.
        paint.setColor(blendColor(percent, colors[0], colors[1]));
        sweepAngle = SWEEP_ANGLE_FINAL * percent;
    }

    @Override
    public void start() {
        step = 50;
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        rotation = 0;
    }

    private void updateProgress(int step) {
        if (step == 200) {
            step = 0;
        }
        // With step 120, i is 2 and p is 20/50 = 0.4, so the color is 40% of the way from
        // colors[2] to colors[3 % length] and the rotation is 144°. Because i can reach 3, the
        // array needs at least four colors.
        int i = step / 50;
        float p = (step %= 50) / 50f;
        paint.setColor(blendColor(p, colors[i], colors[(i + 1) % colors.length]));
        rotation = p * 360f;
    }

    private void drawArc(Canvas canvas) {
        path.reset();
        // The arc starts at 270°, the top, and sweeps clockwise.
        path.arcTo(bounds, 270, sweepAngle, true);
        canvas.drawPath(path, paint);
    }

    /**
     * Blends each channel linearly and truncates the result: blending red 0 toward 255 at ratio
     * 0.5 gives 127. Ratio 0 returns start and ratio 1 returns end.
     */
    private int blendColor(float ratio, int start, int end) {
        int a = 0xFF & (start >> 24);
        int r = 0xFF & (start >> 16);
        int g = 0xFF & (start >> 8);
        int b = 0xFF & start;
        a += (int) (((0xFF & (end >> 24)) - a) * ratio);
        r += (int) (((0xFF & (end >> 16)) - r) * ratio);
        g += (int) (((0xFF & (end >> 8)) - g) * ratio);
        b += (int) (((0xFF & end) - b) * ratio);
        return a << 24 | r << 16 | g << 8 | b;
    }
}

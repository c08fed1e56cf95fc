/*
 * Spaces POINT_COUNT points evenly between two thumb-radius insets and draws a line, ticks and a
 * thumb. While a finger is down, the thumb follows a clamped dragX. On release, dragX is reset,
 * the position is rounded to the nearest point and clamped, and the listener is told.
 * setCurrentProgress sets the point from code without notifying.
 */
package im.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The font size slider: a line with one point per text size step (eight, from the smallest to the
 * largest scale the font screen offers) and a round thumb. Dragging moves the thumb; on release it
 * snaps to the nearest point and the PointResultListener gets that point's index.
 */
public class SetTextSizeView extends View {
    private static final int POINT_COUNT = 8;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private int currentProgress;
    /**
     * Thumb position in pixels during a drag. -1 means no drag, and the thumb is drawn at
     * currentProgress.
     */
    private float dragX = -1;
    private PointResultListener listener;

    public SetTextSizeView(Context context) {
        this(context, null);
    }

    public SetTextSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(density);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(2 * density, 0, 0, Color.GRAY);
    }

    public void setOnPointResultListener(PointResultListener listener) {
        this.listener = listener;
    }

    public void setCurrentProgress(int progress) {
        currentProgress = Math.max(0, Math.min(POINT_COUNT - 1, progress));
        invalidate();
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    private float left() {
        // Inset by the thumb radius so the thumb at either end is not clipped.
        return getPaddingLeft() + thumbRadius;
    }

    private float step() {
        // The width between the first and last point, split into seven gaps. At 700 px wide, no
        // padding and radius 36, that gives (700 - 36 - 36) / 7, about 89.7 px per step.
        return (getWidth() - getPaddingRight() - thumbRadius - left()) / (POINT_COUNT - 1);
    }

    private float pointX(int index) {
        return left() + index * step();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Three thumb radii of height leave room for the thumb; the width follows the parent.
        int h = (int) (thumbRadius * 3) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float tick = thumbRadius / 2;
        canvas.drawLine(pointX(0), cy, pointX(POINT_COUNT - 1), cy, linePaint);
        for (int i = 0; i < POINT_COUNT; i++) {
            canvas.drawLine(pointX(i), cy - tick, pointX(i), cy + tick, linePaint);
        }
        float x = dragX >= 0 ? dragX : pointX(currentProgress);
        canvas.drawCircle(x, cy, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this view.
                dragX = Math.max(pointX(0), Math.min(pointX(POINT_COUNT - 1), event.getX()));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                dragX = -1;
                // The release point is not clamped, but setCurrentProgress clamps the rounded
                // index. With the numbers above, x 330 gives 294 / 89.7 = 3.28, so point 3. The
                // listener is called even if the point did not change.
                setCurrentProgress(Math.round((event.getX() - left()) / step()));
                if (listener != null) listener.onPointResult(currentProgress);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture puts the thumb back at the stored point without notifying.
                dragX = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface PointResultListener {
        void onPointResult(int index);
    }
}

/*
 * A ValueAnimator loops phase from 0 to 1 every three seconds, and each update redraws
 * RIPPLE_COUNT filled circles. Each circle's radius grows and its alpha falls with its own phase.
 */
package im.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Rings that grow from the centre and fade out, over and over, behind the avatar while a call is
 * ringing.
 */
public class RippleBackgroundView extends View {
    private static final int RIPPLE_COUNT = 3;
    private static final long DURATION_MS = 3000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public RippleBackgroundView(Context context) {
        this(context, null);
    }

    public RippleBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public void startRippleAnimation() {
        // Returns early while running, so repeated starts do not stack animators.
        if (isRippleAnimationRunning()) return;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopRippleAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // With the animator cleared, onDraw paints nothing, so this invalidate erases the rings.
        phase = 0;
        invalidate();
    }

    public boolean isRippleAnimationRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animator == null) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // Rings are spaced by a third of the cycle. At phase 0.5 their radii are 0.5, 0.833
            // and 0.167 of half the shorter side, with alpha 51, 17 and 85.
            float p = (phase + (float) i / RIPPLE_COUNT) % 1f;
            paint.setAlpha((int) (255 * 0.4f * (1f - p)));
            canvas.drawCircle(cx, cy, maxRadius * p, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the endless animator, which would otherwise keep running and invalidating after
        // the view leaves the window.
        stopRippleAnimation();
        super.onDetachedFromWindow();
    }
}

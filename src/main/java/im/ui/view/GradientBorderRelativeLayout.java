/*
 * LinearLayout that paints a rounded border stroked with a six-color sweep gradient, which it can
 * spin around its center. setupPaints, shared by all constructors, prepares the paints and an
 * animator whose updates store the angle and invalidate. onSizeChanged recomputes the border
 * rectangle that onDraw uses. onMeasure caps the height at maxHeight dp and, while maxHeight is
 * 400, records in widthLimited whether the offered height exceeds 200 dp.
 */
package im.ui.view;

import ak.im.doc.DensityUtils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class GradientBorderRelativeLayout extends LinearLayout {
    private Context context;
    float strokeWidth = 3;
    private Paint borderPaint;
    private Paint backgroundPaint;
    private RectF borderRect;
    private float cornerRadius;
    private float rotation;
    ValueAnimator rotationAnimator;

    private Matrix rotateMatrix;


    int maxHeight = 400;
    public boolean widthLimited = false;
    /**
     * No positions are passed to the gradient, so the six colors are spaced evenly around the
     * circle.
     */
    private static final int[] gradientColors = {Color.parseColor("#5C8AFF"), Color.parseColor("#40EDF8"),Color.parseColor("#66ACFF"), Color.parseColor("#38F3FF"),Color.parseColor("#2489FF"), Color.parseColor("#72B3FF")};

    public GradientBorderRelativeLayout(Context context) {
        super(context);
        this.context = context;
        setupPaints();
    }

    public GradientBorderRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupPaints();
    }

    public GradientBorderRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setupPaints();
    }

    private void setupPaints() {
        strokeWidth = DensityUtils.dipToPx(context, 3.0f);

        cornerRadius = DensityUtils.dipToPx(context, 12.0f);

        setWillNotDraw(false); // 需要调用此方法才能绘制

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);

        borderRect = new RectF();

        rotateMatrix = new Matrix();

        // One full turn per second, restarting from 0 until stopRotationAnimation cancels it.
        rotationAnimator = ValueAnimator.ofFloat(0, 360);
        rotationAnimator.setDuration(1000);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (float) animation.getAnimatedValue();
                invalidate(); // 更新旋转角度并重绘
            }
        });
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        // 设置背景色，例如白色
        backgroundPaint.setColor(Color.WHITE);
    }

    private void updateBorderRect() {
        // Insetting by half the stroke keeps the centered stroke inside the view; a 9 px stroke
        // gives a rectangle from 4.5 to width minus 4.5.
        float inset = borderPaint.getStrokeWidth() / 2;
        borderRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 创建SweepGradient
        Shader sweepGradient = new SweepGradient(getWidth() / 2, getHeight() / 2, gradientColors, null);

        // 设置旋转矩阵
        rotateMatrix.setRotate(rotation, getWidth() / 2.0f, getHeight() / 2.0f);
        // A new gradient is built on each draw, centered on the view, and the matrix turns it
        // about that center by the current animator angle.
        sweepGradient.setLocalMatrix(rotateMatrix);

        // 设置画笔的Shader
        borderPaint.setShader(sweepGradient);

        // 绘制描边
        float[] radii = new float[8]; // 四个角的半径
        // The eight values are x and y radii for four corners, each half of cornerRadius, matching
        // the radius of the fill below.
        for (int i = 0; i < radii.length; i++) {
            radii[i] = cornerRadius / 2;
        }

        Path path = new Path();
        path.addRoundRect(borderRect, radii, Path.Direction.CW);
        canvas.drawPath(path, borderPaint);
        // The white fill is drawn after the border over the same rectangle, so it covers the inner
        // half of the stroke and only the outer half shows; children are drawn after onDraw, on
        // top of it.
        canvas.drawRoundRect(borderRect, cornerRadius / 2, cornerRadius / 2, backgroundPaint);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified height falls back to maxHeight dp; otherwise the parent's size is kept
        // but only as an AT_MOST limit.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? DensityUtils.dipToPx(context, maxHeight) : MeasureSpec.getSize(heightMeasureSpec);
        int newHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);

        // 设置最大限制高度
        int maxHeightSpec = MeasureSpec.makeMeasureSpec(DensityUtils.dipToPx(context, maxHeight), MeasureSpec.AT_MOST);
        int maxWidthSpec = MeasureSpec.makeMeasureSpec(DensityUtils.dipToPx(context, 200.0f), MeasureSpec.AT_MOST);
        if(maxHeight==400) {
            // Both specs are AT_MOST, so comparing the packed ints compares their sizes: true when
            // the offered height exceeds 200 dp.
            widthLimited = maxWidthSpec < newHeight;
        }

        // 取newHeight和maxHeightSpec中较小的值
        int finalHeightSpec = Math.min(newHeight, maxHeightSpec);

        // At density 3 with an exact 1500 px height, newHeight is AT_MOST 1500 and the cap AT_MOST
        // 1200, so measuring uses AT_MOST 1200 and widthLimited becomes true since 600 is less
        // than 1500.
        super.onMeasure(widthMeasureSpec, finalHeightSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // borderRect depends on the final size, so it is refreshed here; until the first size
        // change it stays empty.
        updateBorderRect();
    }

    /**
     * Height in dp, read on the next measure pass.
     */
    public void setMaxHeight(int height){
        this.maxHeight = height;
    }

    public void startRotationAnimation() {
        rotationAnimator.start();
    }

    public void stopRotationAnimation() {
        rotationAnimator.cancel();
    }
}

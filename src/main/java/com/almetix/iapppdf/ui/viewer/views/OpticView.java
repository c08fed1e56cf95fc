/*
 * Draws a fixed-size translucent grey box, outline plus fill, with its top-left corner at (x, y),
 * and lets the user drag it inside the bounds of the GLView container. A drag starts only if
 * ACTION_DOWN lands inside frame. Each ACTION_MOVE then shifts the box by the touch delta, clamps
 * it to the container and stores the new corner in x and y, which getLastX and getLastY return.
 * Every ACTION_UP calls moveListener. setXY places the box directly, and setMoveable(false) makes
 * touches do nothing.
 */
package com.almetix.iapppdf.ui.viewer.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.almetix.iapppdf.ui.viewer.viewers.GLView;

public class OpticView extends View {
    /**
     * ARGB strings with the same grey: the outline uses alpha 0x80 and the fill uses 0x50, so the
     * outline is more opaque.
     */
    private static final String strokeColor = "#80808080";
    private static final String fillColor = "#50808080";
    private static final float strokeWidth = 5f;
    /**
     * The box size is fixed after construction. x and y are the current top-left corner in this
     * view's coordinates.
     */
    private int width, height;
    private int x, y;
    /**
     * Touch position from the previous event, so each move applies only the delta since that
     * event.
     */
    private int lastTouchX, lastTouchY;
    private Paint strokePaint, fillPaint;
    private Rect edge;

    /**
     * frame and fillRect are always set to the same bounds; one is stroked and the other filled.
     */
    private Rect frame = new Rect();
    private Rect fillRect = new Rect();
    private GLView container;
    private boolean moveable = true;

    /**
     * Set again on each ACTION_DOWN, so a gesture that starts outside the box leaves the box where
     * it is.
     */
    private boolean touchInside =true;//是否可以移动标识

    public OpticView(Context context, int width, int height, int x, int y, GLView container) {
        super(context);
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        this.container=container;
        initPaints();
    }

    private void initPaints(){
        strokePaint = new Paint();
        strokePaint.setColor(Color.parseColor(strokeColor));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        fillPaint = new Paint();
        fillPaint.setColor(Color.parseColor(fillColor));
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        frame.set(x, y, x +width, y +height);
        fillRect.set(x, y, x +width, y +height);
    }

    public int getLastX(){
        return x;
    }

    public int getLastY(){
        return y;
    }

    public int getViewHeight(){
        return height;
    }

    public int getViewWidth(){
        return width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(frame, strokePaint);
        // The fill is drawn after the outline, so it lies over the inner half of the stroke.
        canvas.drawRect(fillRect, fillPaint);
        super.onDraw(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!moveable){ //依据是否可以移动标识判断
            // Returns true so the gesture is still consumed while movement is disabled.
            return true;
        }
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                lastTouchX =  (int)event.getX();
                lastTouchY =  (int)event.getY();
                touchInside = frame.contains(lastTouchX, lastTouchY); //设置是否可以移动的标志
                break;
            case MotionEvent.ACTION_UP:
                if(!touchInside){ //如果已经不可以移动，将标志再次置为true
                    touchInside = true;
                }
                // Runs on every release, even without a drag, so setOnMoveListener must have been
                // called before the first ACTION_UP or this call throws a NullPointerException.
                moveListener.onMove();
                break;
            case MotionEvent.ACTION_MOVE:
                if(touchInside) { //可以移动的情况下moveX,moveY是当前触点相对上次触点的位移
                    int moveX = (int) event.getX() - lastTouchX;
                    int moveY = (int) event.getY() - lastTouchY;
                    // Candidate edges keep the box size; only the position changes.
                    int leftBorder = x + moveX;
                    int topBorder = y + moveY;
                    int rightBorder = x + width + moveX;
                    int bottomBorder = y + height + moveY;
                    // 判断是否移动到达容器边界，如果到达则固定该方向上的坐标
                    if (leftBorder < 0) {
                        leftBorder = 0;
                        rightBorder = 0 + width;
                    }
                    if (rightBorder > container.getWidth()) {
                        rightBorder = container.getWidth();
                        leftBorder = rightBorder - width;
                    }
                    if (topBorder < 0 ) {
                        topBorder = 0;
                        bottomBorder = 0 + height;
                    }
                    if (bottomBorder > container.getHeight()) {
                        bottomBorder = container.getHeight();
                        topBorder = bottomBorder - height;
                    }
                    frame.set(leftBorder, topBorder, rightBorder, bottomBorder);
                    fillRect.set(leftBorder, topBorder, rightBorder, bottomBorder);
                    invalidate(); //重绘
                    // Stored after clamping, so the next move starts from the position actually
                    // drawn.
                    x = leftBorder;
                    y = topBorder;
                    // Stores the raw touch point even when clamping limited the box, so a finger
                    // pushed past an edge does not build up extra offset.
                    lastTouchX = (int) event.getX();  //记录本次触点位置
                    lastTouchY = (int) event.getY();
                }
                break;
        }
        return true;
    }

    public void setEdge(Rect edge){
        this.edge = edge;
    }

    public void setMoveable(boolean moveable){
        this.moveable = moveable;
    }

    public void setOnMoveListener(onMoveListener listener){
        this.moveListener = listener;
    }

    /**
     * Places the box with no container clamping and no listener call.
     */
    public void setXY(int x, int y) {
        this.x = x;
        this.y = y;
        frame.set(x, y, x +width, y +height);
        fillRect.set(x, y, x +width, y +height);
        invalidate();
    }

    /**
     * Public, so it can be assigned directly as well as through setOnMoveListener.
     */
    public onMoveListener moveListener;

    public interface onMoveListener{
        void onMove();
    }
}

/*
 * Draws one red outlined rectangle, 2 pixels wide, whose edges come from the constructor or from
 * reDrawRect. The edges are kept exactly as given, and onDraw limits them to the viewWidth by
 * viewHeight area only when it draws, through clampRect.
 */
package com.almetix.iapppdf.ui.viewer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

/**
 * 绘制矩形视图
 * 绘制时矩形被限制在视图宽、高范围内
 */

public class MyRectView extends View {
    private Paint strokePaint = null;
    /**
     * Absolute left, top, right and bottom edges, never clamped here; clamping produces a separate
     * copy at draw time.
     */
    private RectF rect;
    /**
     * The clamp limits for right and bottom come from the caller and are fixed at construction,
     * not taken from the view's measured size.
     */
    private final int viewWidth;
    private final int viewHeight;


    float startX ;
    float startY ;
    float endX;
    float endY;



    /**
     * 接收创建绘制矩形视图的参数
     * @param context
     * @param startX  矩形左边坐标
     * @param startY  矩形上边坐标
     * @param width  矩形右边坐标
     * @param height  矩形下边坐标
     * @param isAdd
     * @param viewWidth  宽
     * @param viewHeight  高
     */
    public MyRectView(Context context, float startX, float startY, float width, float height, boolean isAdd, int viewWidth, int viewHeight) {
        super(context);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.RED);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2f);

        // The width and height arguments act as the right and bottom edges, so (10, 20, 110, 220)
        // gives a box 100 wide and 200 tall.
        rect=new RectF(startX,startY, width,height);


        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        Log.d("Marlow", "MyRectView:"+startX+","+startY+","+width+","+height+","+viewWidth+","+viewHeight);
    }

    // 将矩形限制在视图范围内
    private RectF clampRect(float startX,float startY,float width,float height) {
        // Each edge is clamped on its own: left and top are raised to 0, and right and bottom are
        // lowered to viewWidth and viewHeight. With viewWidth 100, left -5 and right 130 become 0
        // and 100.
        float left = startX < 0 ? 0 : startX;
        float top = startY < 0 ? 0 : startY;
        float right = width > viewWidth ? viewWidth : width;
        float bottom = height > viewHeight ? viewHeight : height;
        return new RectF(left, top, right, bottom);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        // Clamping on each draw leaves rect holding the caller's original edges, so later
        // viewWidth limits always apply to unclamped values.
        RectF clampedRect = clampRect(rect.left, rect.top, rect.right, rect.bottom);
        RectF clampedRect1=new RectF(clampedRect.left,clampedRect.top,clampedRect.right,clampedRect.bottom);
        canvas.drawRect(clampedRect1, strokePaint);
        Log.d("Marlow", "onDraw:"+clampedRect1.toString());
        super.onDraw(canvas);
    }

    /**
     * 定义绘制矩形的大小，0,0表示的是左上角！！！！！！！！！！！！
     *
     * @param x  矩形左边坐标
     * @param y  矩形上边坐标
     * @param x1  矩形右边坐标
     * @param y1  矩形下边坐标
     */
    public void  reDrawRect(float x, float y, float x1,float y1) {
        // Replaces rect with a new object; the new edges appear the next time onDraw runs.
        RectF rectf = new RectF(x, y, x1, y1);
        this.rect=rectf;
        rect.left = x;
        rect.top = y;
        rect.right = x1;
        rect.bottom = y1;
    }

}

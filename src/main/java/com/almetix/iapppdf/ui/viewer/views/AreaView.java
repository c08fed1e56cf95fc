/*
 * Draws one rectangle over a page and lets a finger move it by dragging inside it or resize it by
 * dragging near an edge. The rectangle lives in floatFrame in page units, clamped to viewWidth by
 * viewHeight. frameRect is derived from it through a copy of another view's matrix, and drag
 * deltas in view pixels are scaled back to page units by the ratio of the two rectangles' sizes.
 * ACTION_DOWN picks the handle with hitTest, ACTION_MOVE passes the deltas since the previous
 * event to dragFrame, which calls moveFrame or resizeFrame, and ACTION_UP ends the drag.
 */
package com.almetix.iapppdf.ui.viewer.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class AreaView extends View {
    private Rect frameRect = new Rect();
    private RectF floatFrame = new RectF();
    /**
     * 边框颜色
     */
    private int borderColor;
    /**
     * 边框变化时的颜色
     */
    private int growColor;
    private Paint paint;
    private Context context;
    /**
     * PDF视图的长和高
     */
    private float viewWidth, viewHeight;
    private float spareFloat1, spareFloat2, spareFloat3, spareFloat4;
    /**
     * 边框随着手指移动，取当前位置与视图边缘的限制
     */
    private RectF boundsRect;
    private Matrix matrix;

    private DragMode mode = DragMode.NONE;

    /** 鼠标在不同位置点击时，标识改变框架的不同部位 */
    private int activeHandle = HIT_NONE;

    private float lastX;
    private float lastY;

    /**
     * f and f2 become the page width and height that bound the frame. view is read only once, for
     * its matrix, so later transforms of that view are not followed.
     */
    public AreaView(Context context, View view, float f, float f2) {
        super(context);
        this.context = context;
        //初使化画笔，绘制矩形框
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        viewWidth = f;
        viewHeight = f2;
        loadViewMatrix(view);
        initFrame();
    }

    /**
     * Bit flags that hitTest combines. HIT_NONE is 1 rather than 0, so any edge hit differs from
     * HIT_NONE: left plus top gives 1|2|8 = 11. HIT_MOVE is only ever assigned on its own.
     */
    private static final int HIT_NONE = 1;
    private static final int HIT_LEFT = 2;
    private static final int HIT_RIGHT = 4;
    private static final int HIT_TOP = 8;
    private static final int HIT_BOTTOM = 16;
    private static final int HIT_MOVE = 32;

    /**
     * 初使化边框的位置，页面的竖直中线
     */
    private void initFrame() {
        borderColor = Color.parseColor("#7B68EE");
        growColor = Color.parseColor("#87CEEB");

        // The starting frame is a quarter of the page wide and a twelfth high, centred
        // horizontally and centred vertically within the top two thirds. Example: an 800x1200 page
        // gives w=200, h=100, x=300 and y=(800-100)/2=350, so the frame spans (300,350)-(500,450).
        float w = viewWidth / 4;
        float h = viewHeight / 12;
        float x = (viewWidth - w) / 2;
        float y = (viewHeight * 2 / 3 - h) / 2;

        floatFrame.set(x, y, x + w, y + h);
        frameRect = computeAreaRect();
        invalidate();
    }

    /**
     * 根据视图矩阵把浮点边框映射为整数矩形
     * @return Rect
     */
    private Rect computeAreaRect() {
        // Works on a copy so that mapRect does not overwrite floatFrame.
        RectF fc = new RectF(floatFrame.left, floatFrame.top, floatFrame.right, floatFrame.bottom);
        if (matrix != null)
            matrix.mapRect(fc);
        return new Rect(Math.round(fc.left), Math.round(fc.top), Math.round(fc.right), Math.round(fc.bottom));
    }

    /**
     * 当边框变化时，改变边框大小
     * @param f
     * @param f2
     */
    private void resizeFrame(float f, float f2) {
        // f and f2 are added to every side, so the width changes by 2f and the height by 2f2
        // around the same centre until the bounds shift it.
        RectF rectFrame = new RectF(floatFrame);
        ensureBounds();
        // Caps growth so the frame cannot become wider or taller than the page; shrinking, with a
        // negative value, is not capped here. Example: on a page 800 wide, a frame 700 wide with
        // f=80 would reach 860, so f becomes 50 and the width becomes exactly 800.
        if (f > 0 && rectFrame.width() + (2 * f) > boundsRect.width())
            f = (boundsRect.width() - rectFrame.width()) / 2;
        if (f2 > 0 && rectFrame.height() + (2 * f2) > boundsRect.height())
            f2 = (boundsRect.height() - rectFrame.height()) / 2;
        rectFrame.inset(-f, -f2);
        // Keeps each dimension at least 25 page units by widening around the centre.
        if (rectFrame.width() < 25) {
            rectFrame.inset(-(25 - rectFrame.width()) / 2, 0);
        }
        if (rectFrame.height() < 25) {
            rectFrame.inset(0, -(25 - rectFrame.height()) / 2);
        }
        // Shifts the frame back inside the page rather than cutting it, so the size from the steps
        // above is kept.
        if (rectFrame.left < boundsRect.left)
            rectFrame.offset(boundsRect.left - rectFrame.left, 0);
        else if (rectFrame.right > boundsRect.right)
            rectFrame.offset(-(rectFrame.right - boundsRect.right), 0);
        if (rectFrame.top < boundsRect.top)
            rectFrame.offset(0, boundsRect.top - rectFrame.top);
        else if (rectFrame.bottom > boundsRect.bottom) {
            rectFrame.offset(0, -(rectFrame.bottom - boundsRect.bottom));
        }
        floatFrame.set(rectFrame);
        frameRect = computeAreaRect();
        invalidate();
    }

    /**
     * 获取边框的当前矩形
     *
     * @return Rect
     */
    public Rect getAreaFrameRect() {
        // Falls back to a fresh mapping when frameRect has not been set.
        if (frameRect == null)
            return computeAreaRect();
        return frameRect;
    }

    public RectF getFloatFrameRect() {
        // Returns the live floatFrame, not a copy, so a caller that keeps it sees every later move
        // and resize.
        return floatFrame;
    }

    /**重画方法*/
    @Override protected void onDraw(Canvas canvas) {
        if (frameRect == null){
            Log.v("tbz", "frame is null");
        }
        //判断是否正在改变框架大小，如果正在移动颜色改变
        if (mode != DragMode.GROW)
            paint.setColor(borderColor);
        else
            paint.setColor(growColor);
        // Draws the mapped integer rectangle, so the border follows the copied matrix rather than
        // raw page units.
        canvas.drawRect(frameRect, paint);
        super.onDraw(canvas);
    }

    /**手指按下、滑动、抬起时移动边框或改变边框大小*/
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, so the view keeps receiving a gesture even when the press
        // missed the frame. Such a gesture changes nothing, because activeHandle stays HIT_NONE.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                int hit = hitTest(event.getX(), event.getY());
                if (hit != HIT_NONE) {
                    activeHandle = hit;
                    // Records the press point so that each ACTION_MOVE applies only the distance
                    // since the previous event.
                    lastX = event.getX();
                    lastY = event.getY();
                    setMode((hit == HIT_MOVE) ? DragMode.MOVE : DragMode.GROW);
                }
                break;
            case MotionEvent.ACTION_UP:
                activeHandle = HIT_NONE;
                setMode(DragMode.NONE);
                break;
            case MotionEvent.ACTION_MOVE:
                if (activeHandle != HIT_NONE) {
                    dragFrame(activeHandle, event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
        }
        return true;
    }

    /**
     * 拷贝出来视图矩阵
     *
     * @param view
     */
    @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB) private void loadViewMatrix(View view) {
        matrix = new Matrix(view.getMatrix());
    }

    enum DragMode {
        NONE, MOVE, GROW
    }

    /**
     * 边框是否刷新
     *
     * @param dragMode
     */
    private void setMode(DragMode dragMode) {
        // Redraws only when the mode changes, which is when the border colour must switch.
        if (dragMode != mode) {
            mode = dragMode;
            invalidate();
        }
    }

    /**
     * 当边框移动时，沿着X,Y轴移动偏移量
     *
     * @param x
     * @param y
     */
    private void moveFrame(float x, float y) {
        // Saves the old screen rectangle so the redraw covers both the old and the new position.
        Rect oldFrame = new Rect(frameRect);
        ensureBounds();
        floatFrame.offset(x, y);
        // Clamps after the move. The first offset pushes the frame right or down if it crossed the
        // left or top edge, and the second pulls it back if it crossed the right or bottom edge.
        // Example: on a page 0..800 wide, a frame at 700..800 moved by +50 becomes 750..850, and
        // min(0, 800-850) = -50 returns it to 700..800.
        floatFrame.offset(Math.max(0, boundsRect.left - floatFrame.left), Math.max(0, boundsRect.top - floatFrame.top));
        floatFrame.offset(Math.min(0, boundsRect.right - floatFrame.right), Math.min(0, boundsRect.bottom - floatFrame.bottom));
        frameRect = computeAreaRect();
        oldFrame.union(frameRect);
        // Widens the dirty area by 10 pixels on each side so the 5-pixel stroke, which reaches
        // outside the rectangle, is fully repainted.
        oldFrame.inset(-10, -10);
        invalidate(oldFrame);
    }

    /**
     * Hit test the area frame for resizing and motion modes. Returns HIT_MOVE if the point is
     * inside the frame and near no edge, otherwise HIT_NONE combined with the mask of the
     * edges near the point.
     *
     * @param x
     * @param y
     * @return int
     */
    private int hitTest(float x, float y) {
        Rect hitRect = computeAreaRect();
        // Tolerance is 15 view pixels. A point counts as near a left or right edge only if it also
        // lies within the frame's vertical span widened by 15, and likewise for the top and bottom
        // edges.
        boolean verticalCheck = (y >= hitRect.top - 15) && (y < hitRect.bottom + 15);
        boolean horizCheck = (x >= hitRect.left - 15) && (x < hitRect.right + 15);
        int result = HIT_NONE;

        if ((Math.abs(hitRect.left - x) < 15) && verticalCheck) {
            result |= HIT_LEFT;
        }
        if ((Math.abs(hitRect.right - x) < 15) && verticalCheck) {
            result |= HIT_RIGHT;
        }
        if ((Math.abs(hitRect.top - y) < 15) && horizCheck) {
            result |= HIT_TOP;
        }
        if ((Math.abs(hitRect.bottom - y) < 15) && horizCheck) {
            result |= HIT_BOTTOM;
        }
        // Move is chosen only when no edge matched and the point lies inside the frame. A point
        // farther than 15 pixels outside returns HIT_NONE.
        if (result == HIT_NONE && hitRect.contains((int) x, (int) y)) {
            result = HIT_MOVE;
        }

        return result;
    }

    /**
     * 边框大小变化时的控制方向
     *
     * @param actionFlags 边框滑动的方向
     * @param xPixels     偏移量 X
     * @param yPixels     偏移量 Y
     */
    private void dragFrame(int actionFlags, float xPixels, float yPixels) {
        Rect frame = computeAreaRect();

        if (actionFlags == HIT_NONE) {
            return;
        }

        if (actionFlags == HIT_MOVE) {
            // Converts view pixels to page units with the page-to-screen size ratio. If the matrix
            // scales by 2, a 10-pixel drag moves the frame 5 units.
            float xDelta = xPixels * (floatFrame.width() / frame.width());
            float yDelta = yPixels * (floatFrame.height() / frame.height());
            moveFrame(xDelta, yDelta);
        } else {
            // An edge-only handle drops the other axis: a top or bottom edge alone zeroes x, a
            // left or right edge alone zeroes y, and a corner keeps both.
            if ((actionFlags & (HIT_LEFT | HIT_RIGHT)) == 0)
                xPixels = 0;
            else if ((actionFlags & (HIT_TOP | HIT_BOTTOM)) == 0)
                yPixels = 0;

            float xDelta = xPixels * (floatFrame.width() / frame.width());
            float yDelta = yPixels * (floatFrame.height() / frame.height());
            // Dragging a left or top edge outward gives a negative delta, so the sign is flipped
            // to mean growth. resizeFrame then moves the opposite edge by the same amount.
            // Example: dragging the right edge +10 units gives inset(-10,0), and the width grows
            // by 20.
            xDelta = (actionFlags & HIT_LEFT) != 0 ? -xDelta : xDelta;
            yDelta = (actionFlags & HIT_TOP) != 0 ? -yDelta : yDelta;
            resizeFrame(xDelta, yDelta);
        }
    }

    /**
     * 返回用于测量矩形框的范围
     *
     * @return RectF
     */
    private RectF ensureBounds() {
        // Built once, lazily, from the page size given to the constructor, and stays null while
        // either size is 0. Moves and resizes therefore need a non-zero page size.
        if (boundsRect == null) {
            if (viewWidth != 0 && viewHeight != 0)
                boundsRect = new RectF(0, 0, viewWidth, viewHeight);
        }
        return boundsRect;
    }
}

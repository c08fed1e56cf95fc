/*
 * Shows a signature placement frame over a page and lets a finger drag it from inside or resize it
 * from one edge, keeping it within the page size given to the constructor. The frame is held in
 * floatFrame in page units and mapped to the integer frameRect through a copy of another view's
 * matrix; drag deltas are scaled back by the ratio of those two sizes. ACTION_DOWN runs hitTest,
 * ACTION_MOVE runs dragFrame and ACTION_UP resets the drag. After every event, the registered
 * ILocatePosition receives the current frame and the action code.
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
import android.view.MotionEvent;
import android.view.View;

/**签章位置定位控件*/
public class LocateSignatureView extends View {
    /** 框架的矩阵和浮点视 */
    private Rect frameRect = new Rect();
    private RectF floatFrame = new RectF();
    /**
     * View的Matrix
     */
    private Matrix matrix;
    /** 确保矩形是在这个范围 */
    private RectF boundsRect;
    /** 要使用的颜色 */
    private int borderColor;
    /**
     * Border colour used while an edge is being dragged; borderColor is used otherwise.
     */
    private int growColor;
    /**
     * 画笔
     */
    private Paint paint;
    /**
     * PDF视图的高和宽
     */
    private float viewWidth;
    private float viewHeight;
    /**
     * Touch position of the previous event, so each move applies only the distance since then.
     */
    private float lastX;
    private float lastY;
    /**
     * 正在运行的当前拖动模式
     */
    private SignatureDragMode mode = SignatureDragMode.NONE;
    /**
     * 拖动另一边的模式
     */
    private int activeHandle = HIT_NONE;
    /**
     * hitTest assigns these values singly rather than combining them, so activeHandle holds
     * exactly one of them.
     */
    private static final int HIT_NONE = 1;
    private static final int HIT_LEFT = 2;
    private static final int HIT_RIGHT = 4;
    private static final int HIT_TOP = 8;
    private static final int HIT_BOTTOM = 16;
    private static final int HIT_MOVE = 32;

    /**
     * Called after every touch event, whether or not the frame changed; it may be null.
     */
    private ILocatePosition positionListener;

    /**
     * 设置监听，可以在设置签章位置时动态变化实时获取到位置
     *
     * @param li     监听
     */
    public void setLocatePosition(ILocatePosition li) {
        this.positionListener = li;
    }

    /**
     * 定位签章位置时使用的构造
     *
     * @param context
     * @param view
     * @param w       PDF的宽
     * @param h       PDF的高
     * @param floatFrame 框的大小
     */
    public LocateSignatureView(Context context, View view, int w, int h, RectF floatFrame) {
        // w and h become the page size that bounds the frame; view is read once, for its matrix.
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        viewWidth = w;
        viewHeight = h;
        loadViewMatrix(view);
        initFrame(floatFrame);
    }

    /**设置框的属性*/
    private void initFrame(RectF floatFrame) {
        borderColor = Color.parseColor("#7B68EE");
        growColor = Color.parseColor("#87CEEB");

        // Copies the caller's coordinates into this view's own RectF, so later drags do not change
        // the caller's rectangle.
        this.floatFrame.set(floatFrame);
        frameRect = computeFrameRect();
        invalidate();
    }

    /**
     * 移动矩型框顺便更新frameRect,防止在边界，所以需要控制移动的范围在一个页面中
     *
     * @param f
     * @param f2
     */
    private void moveFrame(float f, float f2) {
        Rect oldFrame = new Rect(frameRect);
        ensureBounds();
        floatFrame.offset(f, f2);
        // After the offset, the frame is pushed right or down if it crossed the left or top edge,
        // then pulled back if it crossed the right or bottom edge, keeping its size. Example: on a
        // page 0..600 wide, a frame at 550..600 moved by +30 ends back at 550..600.
        floatFrame.offset(Math.max(0, boundsRect.left - floatFrame.left), Math.max(0, boundsRect.top - floatFrame.top));
        floatFrame.offset(Math.min(0, boundsRect.right - floatFrame.right), Math.min(0, boundsRect.bottom - floatFrame.bottom));
        frameRect = computeFrameRect();
        oldFrame.union(frameRect);
        // The dirty area covers the old and new positions plus a 10-pixel margin for the stroke.
        oldFrame.inset(-10, -10);
        invalidate(oldFrame);
    }

    /**
     * 重置框的大小，并将框限制在页面范围内
     *
     * @param x
     * @param y
     */
    private void resizeFrame(float x, float y) {
        RectF oldFrame = new RectF(floatFrame);
        ensureBounds();

        // x and y are added to each side, so growth is capped at what would make the frame as wide
        // or as tall as the page; shrinking is not capped. Example: on a page 600 tall, a frame
        // 500 tall with y=80 gets y=50.
        if (x > 0 && oldFrame.width() + (2 * x) > boundsRect.width())
            x = (boundsRect.width() - oldFrame.width()) / 2;
        if (y > 0 && oldFrame.height() + (2 * y) > boundsRect.height())
            y = (boundsRect.height() - oldFrame.height()) / 2;

        oldFrame.inset(-x, -y);
        // Keeps each dimension at least 25 page units, widened around the centre.
        if (oldFrame.width() < 25)
            oldFrame.inset(-(25 - oldFrame.width()) / 2, 0);
        if (oldFrame.height() < 25)
            oldFrame.inset(0, -(25 - oldFrame.height()) / 2);

        // Shifts rather than clips, so the size from the steps above is kept.
        if (oldFrame.left < boundsRect.left)
            oldFrame.offset(boundsRect.left - oldFrame.left, 0);
        else if (oldFrame.right > boundsRect.right)
            oldFrame.offset(-(oldFrame.right - boundsRect.right), 0);
        if (oldFrame.top < boundsRect.top)
            oldFrame.offset(0, boundsRect.top - oldFrame.top);
        else if (oldFrame.bottom > boundsRect.bottom)
            oldFrame.offset(0, -(oldFrame.bottom - boundsRect.bottom));

        floatFrame.set(oldFrame);
        frameRect = computeFrameRect();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mode != SignatureDragMode.GROW)
            paint.setColor(borderColor);
        else
            paint.setColor(growColor);
        canvas.drawRect(frameRect, paint);
        super.onDraw(canvas);
    }
    /**触摸事件监听*/
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always consumed, so a gesture keeps arriving here even if the press missed the frame.
        boolean retval = true;
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                int edge = hitTest(event.getX(), event.getY());
                if (edge != HIT_NONE) {
                    activeHandle = edge;
                    lastX = event.getX();
                    lastY = event.getY();
                    setMode((edge == HIT_MOVE) ? SignatureDragMode.MOVE : SignatureDragMode.GROW);
                }
                break;
            case MotionEvent.ACTION_UP:
                activeHandle = HIT_NONE;
                setMode(SignatureDragMode.NONE);
                break;
            case MotionEvent.ACTION_MOVE:
                if (activeHandle != HIT_NONE) {
                    dragFrame(activeHandle, event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
        }
        // Reports after every event, including a press that missed the frame. It passes the live
        // floatFrame and the raw action code: 0 for down, 1 for up and 2 for move, with other
        // codes such as cancel passed on unchanged.
        if (positionListener != null) {
            positionListener.setLocatePosition(floatFrame, event.getAction());
        }
        return retval;
    }

    /**
     * 设置拖动模式，模式改变时重新绘制以显示变化
     *
     * @param match
     */
    private void setMode(SignatureDragMode match) {
        // Redraws only when the mode changes, so the border colour switches.
        if (match != mode) {
            mode = match;
            invalidate();
        }
    }

    /**
     * 拷贝视图的矩阵，用于计算框的矩形
     *
     * @param view
     */
    @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
    private void loadViewMatrix(View view) {
        matrix = new Matrix(view.getMatrix());
    }

    /**
     * 鼠标在不同位置点击时，标识改变框架的不同部位；
     * 只返回一个边，靠近多条边时以最后判断的边为准
     *
     * @param evX
     * @param evY
     * @return int
     */
    private int hitTest(float evX, float evY) {
        // Tolerance in view pixels around each edge.
        final int GROW_ATTENTION = 15;
        Rect hitRect = computeFrameRect();
        boolean verticalCheck = (evY >= hitRect.top - GROW_ATTENTION) && (evY < hitRect.bottom + GROW_ATTENTION);
        boolean horizCheck = (evX >= hitRect.left - GROW_ATTENTION) && (evX < hitRect.right + GROW_ATTENTION);
        int result = HIT_NONE;

        // Later checks overwrite earlier ones, so near a corner the horizontal edge wins. A point
        // near both left and top returns HIT_TOP, and one near both right and bottom returns
        // HIT_BOTTOM.
        if ((Math.abs(hitRect.left - evX) < GROW_ATTENTION) && verticalCheck)
            result = HIT_LEFT;
        if ((Math.abs(hitRect.right - evX) < GROW_ATTENTION) && verticalCheck)
            result = HIT_RIGHT;
        if ((Math.abs(hitRect.top - evY) < GROW_ATTENTION) && horizCheck)
            result = HIT_TOP;
        if ((Math.abs(hitRect.bottom - evY) < GROW_ATTENTION) && horizCheck)
            result = HIT_BOTTOM;
        // Move applies only when no edge matched and the point lies inside the frame.
        if (result == HIT_NONE && hitRect.contains((int) evX, (int) evY))
            result = HIT_MOVE;

        return result;
    }

    /**
     * 重新计算frameRect从floatFrame和矩阵的每次改变。
     *
     * @return Rect
     */
    private Rect computeFrameRect() {
        // Copies floatFrame so that mapRect leaves it untouched.
        RectF resultF = new RectF(floatFrame.left, floatFrame.top, floatFrame.right, floatFrame.bottom);
        if (matrix != null)
            matrix.mapRect(resultF);
        return new Rect(Math.round(resultF.left), Math.round(resultF.top), Math.round(resultF.right), Math.round(resultF.bottom));
    }

    /**
     * 根据拖动的边移动或缩放框。拖动上下边时按Y方向偏移量等比缩放，
     * 拖动左右边时按X方向偏移量等比缩放。
     *
     * @param flags 边框滑动的方向
     * @param dx    偏移量 X
     * @param dy    偏移量 Y
     */
    private void dragFrame(int flags, float dx, float dy) {
        Rect frame = computeFrameRect();
        if (flags == HIT_NONE)
            return;
        if (flags == HIT_MOVE) {
            // Scales view pixels to page units; with a matrix scale of 2, a 10-pixel drag becomes
            // 5 units.
            float moveX = dx * (floatFrame.width() / frame.width());
            float moveY = dy * (floatFrame.height() / frame.height());
            moveFrame(moveX, moveY);
        } else {
            float moveX = dx * (floatFrame.width() / frame.width());
            float moveY = dy * (floatFrame.height() / frame.height());
            // A resize happens only when the converted drag has both an x and a y component; a
            // perfectly horizontal or vertical movement leaves the frame unchanged.
            if (moveX != 0 && moveY != 0) {
                // For a top or bottom edge, both deltas come from the vertical movement, and moveX
                // is assigned first because it reads moveY before moveY is overwritten. Example:
                // dragging the bottom edge down 10 units gives 10 and 10, so resizeFrame adds 20
                // to both width and height. Dragging the top edge up 10 gives -(-10) = 10, which
                // is also growth.
                if (flags == HIT_TOP || flags == HIT_BOTTOM) {
                    moveX = (flags & HIT_TOP) != 0 ? -moveY : moveY;
                    moveY = (flags & HIT_TOP) != 0 ? -moveY : moveY;
                } else {
                    // For a left or right edge, both deltas come from the horizontal movement, so
                    // moveY is set before moveX is negated. Dragging the left edge left by 10
                    // units grows every side by 10.
                    moveY = (flags & HIT_LEFT) != 0 ? -moveX : moveX;
                    moveX = (flags & HIT_LEFT) != 0 ? -moveX : moveX;
                }
                resizeFrame(moveX, moveY);
            }
        }
    }

    /**
     * 返回用于时间框的边界。根据其他变量的设置方式，这个矩形可能有空的边，或者一个不可行的大小。
     *
     * @return RectF
     */
    private RectF ensureBounds() {
        // Built once from the constructor's page size and stays null while either size is 0, so
        // moves and resizes need a non-zero page size.
        if (boundsRect == null) {
            if (viewWidth != 0 && viewHeight != 0)
                boundsRect = new RectF(0, 0, viewWidth, viewHeight);
        }
        return boundsRect;
    }

    enum SignatureDragMode {
        NONE, MOVE, GROW
    }

    /**获取签章要设置的位置的监听*/
    public interface ILocatePosition {
        /**
         * @param position 位置矩形
         * @param type     0按下、1抬起、2滑动
         */
        public void setLocatePosition(RectF position, int type);
    }
}

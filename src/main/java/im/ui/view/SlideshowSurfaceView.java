/*
 * Plays a list of bitmaps on a SurfaceView as a looping sequence with a fixed overlay image near
 * the bottom, and lets the user pan with one finger and pinch-zoom with two. surfaceCreated starts
 * a thread that runs run, which keeps taking the next bitmap and drawing it until surfaceDestroyed
 * or setRun(false) clears the running flag. Touch handling on the UI thread and drawing on that
 * thread use the same fields: centerX and centerY are the bitmap point shown at the middle, scale
 * sets how much of the bitmap srcRect covers, and updateRects plus clampSrcRect rebuild srcRect,
 * dstRect and overlayDstRect from them.
 */
package im.ui.view;

import ak.im.utils.ScreenUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class SlideshowSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private SurfaceHolder holder;
    /**
     * Set true in surfaceCreated and false in surfaceDestroyed; run checks it before each frame
     * and draws one last frame once it turns false.
     */
    private boolean running = true;
    private int currentIndex;
    private List<Bitmap> bitmaps;
    private Bitmap currentBitmap;
    private int surfaceHeight;
    private int surfaceWidth;
    private int centerX;
    private int centerY;
    private int bitmapHeight;
    private int bitmapWidth;
    //设置当前模式
    private int touchMode = 0;
    //图片最大可以放大的倍数
    private float maxScale = 4f;
    //当前图片的缩放比例
    private float scale = 1f;
    //图片上绘制区域的尺寸
    private Rect srcRect = new Rect();
    //屏幕上的绘制区域
    private Rect dstRect = new Rect();
    private boolean fitToScreen; //是否从最小化显示
    /**
     * Makes the fit-to-screen scaling in surfaceChanged happen only on the first size change;
     * later size changes reset the view instead.
     */
    private boolean needsInitialFit;
    private Bitmap overlayBitmap; //覆盖图片
    //覆盖层在图片上绘制的区域
    private Rect overlaySrcRect = new Rect();
    //覆盖层在屏幕上绘制的区域
    private Rect overlayDstRect = new Rect();
    //上一次滑动事件的坐标
    private PointF lastTouchPoint = new PointF();
    //上一次双指之间的距离
    private float lastSpacing = 0;

    /**
     * bitmaps needs at least one entry because the first is shown at once, and overlay must be
     * non-null because resetView and updateRects read its size.
     */
    public SlideshowSurfaceView(Context context, List<Bitmap> bitmaps, boolean fitToScreen, Bitmap overlay) {
        super(context);
        //在Surface状态改变时应该通知本身
        holder = getHolder();
        holder.addCallback(this);
        this.bitmaps = bitmaps;
        this.overlayBitmap = overlay;
        this.fitToScreen = fitToScreen;
        needsInitialFit = true;
        //将当前显示的图片设置成第一张
        setBitmap(bitmaps.get(0));
    }

    /**
     * Starts scale at the bitmap height divided by the screen height from ScreenUtils, clamped to
     * the range 1 to maxScale. centerY then becomes half the surface height as a bitmap
     * coordinate, and clampSrcRect moves srcRect inside the bitmap, which puts the view at or near
     * the bitmap's top.
     */
    private void scaleToScreen() {
        //首先将图片放大或缩小至合适的大小
        float scaleRatio = bitmapHeight * 1.0f / ScreenUtils.screenHeight();
        scale *= scaleRatio;
        // Four times the smaller of the height and width ratios of bitmap to surface, but at least
        // 1; e.g. a 2000x4000 bitmap on a 1000x2000 surface gives min(2, 2) * 4 = 8.
        maxScale = Math.max(1, Math.min(bitmapHeight * 1f / surfaceHeight, bitmapWidth * 1f / surfaceWidth) * 4f);
        //刷新srcRect和dstRect以及overlayDstRect
        scale = Math.max(1f, Math.min(scale, maxScale));
        updateRects();
        centerY = surfaceHeight / 2;
        clampSrcRect();
    }

    /**
     * Keeps srcRect inside the bitmap by moving the center, not resizing: for a 1000-wide bitmap
     * and a 400-wide srcRect, centerX 100 becomes 200 (left 0, right 400) and centerX 900 becomes
     * 800 (left 600, right 1000).
     */
    private void clampSrcRect() {
        int width = srcRect.right - srcRect.left;
        int height = srcRect.bottom - srcRect.top;
        if (centerX - width / 2 < 0) {
            centerX = width / 2;
            srcRect.left = 0;
            srcRect.right = width;
        } else if (centerX + width / 2 >= bitmapWidth) {
            centerX = bitmapWidth - width / 2;
            srcRect.left = bitmapWidth - width;
            srcRect.right = bitmapWidth;
        } else {
            srcRect.left = centerX - width / 2;
            srcRect.right = srcRect.left + width;
        }
        if (centerY - height / 2 < 0) {
            centerY = height / 2;
            srcRect.top = 0;
            srcRect.bottom = height;
        } else if (centerY + height / 2 >= bitmapHeight) {
            centerY = bitmapHeight - height / 2;
            srcRect.top = bitmapHeight - height;
            srcRect.bottom = bitmapHeight;
        } else {
            srcRect.top = centerY - height / 2;
            srcRect.bottom = srcRect.top + height;
        }
    }

    /**
     * Fits the bitmap's aspect ratio inside the surface, grows that box by scale up to the surface
     * size, and centers it as dstRect; e.g. a 1000x2000 bitmap (ratio 0.5) on a 1080x1920 surface
     * (0.5625) is bound by height, 960x1920 at scale 1, and at scale 2 grows to 1920x3840 and is
     * capped at 1080x1920.
     */
    private void updateRects() {
        //获取图片的宽高比
        float bitmapRatio = bitmapWidth * 1f / bitmapHeight;
        //获取屏幕的宽高比
        float screenRatio = surfaceWidth * 1f / surfaceHeight;
        int tempWidth = 0;
        int tempHeight = 0;
        if (bitmapRatio < screenRatio) {
            //图片的宽高比小于屏幕宽高比，则Y方向占满屏幕
            //X方面按比例缩放
            tempHeight = surfaceHeight;
            tempWidth = (int) (surfaceHeight * bitmapRatio);
        } else {
            tempWidth = surfaceWidth;
            tempHeight = (int) (surfaceWidth / bitmapRatio);
        }
        //在图片比例上按要求缩放
        if (scale > 1) {
            tempWidth = (int) (tempWidth * scale);
            tempHeight = (int) (tempHeight * scale);
            tempWidth = Math.min(surfaceWidth, tempWidth);
            tempHeight = Math.min(surfaceHeight, tempHeight);
        } else {
            // A scale at or below 1 is pinned to 1, so the picture never shrinks below its fitted
            // size.
            scale = 1;
        }
        //最终定下dstRect
        dstRect.left = (surfaceWidth - tempWidth) / 2;
        dstRect.top = (surfaceHeight - tempHeight) / 2;
        dstRect.right = dstRect.left + tempWidth;
        dstRect.bottom = dstRect.top + tempHeight;

        //调整srcRect的宽高比，使之和dst一致
        float dstRatio = tempWidth * 1f / tempHeight;
        // srcRect takes dstRect's aspect ratio so the bitmap is not stretched; in the example at
        // scale 2, 0.5625 exceeds 0.5, so srcRect is 2000 / 2 = 1000 tall and 562 wide, centered
        // on centerX and centerY until clampSrcRect moves it.
        if (dstRatio > bitmapRatio) {
            //从X方向裁切图片
            tempHeight = (int) (bitmapHeight / scale);
            tempWidth = (int) (tempHeight * dstRatio);
        } else {
            tempWidth = (int) (bitmapWidth / scale);
            tempHeight = (int) (tempWidth / dstRatio);
        }
        //计算srcRect的边界
        srcRect.left = centerX - tempWidth / 2;
        srcRect.top = centerY - tempHeight / 2;
        srcRect.right = srcRect.left + tempWidth;
        srcRect.bottom = srcRect.top + tempHeight;

        // The overlay spans x from width/3 to 2*width/3, keeps its height in proportion to that
        // width, and ends 20 pixels above dstRect's bottom.
        overlayDstRect.left = surfaceWidth / 3;
        overlayDstRect.top = dstRect.bottom - (overlayBitmap.getHeight() * surfaceWidth / 3 / overlayBitmap.getWidth()) - 20;
        overlayDstRect.right = overlayDstRect.left * 2;
        overlayDstRect.bottom = overlayDstRect.top + (overlayBitmap.getHeight() * surfaceWidth / 3 / overlayBitmap.getWidth());
    }

    /**
     * Moves the center against the finger so the image follows it: dragging right by 30 pixels
     * lowers centerX by 30; the compound assignment truncates the float delta to the int center.
     */
    private void pan(MotionEvent event) {
        PointF currentPoint = new PointF();
        currentPoint.set(event.getX(), event.getY());
        float deltaX = currentPoint.x - lastTouchPoint.x;
        float deltaY = currentPoint.y - lastTouchPoint.y;
        //将当前触摸点变为上次触摸点
        lastTouchPoint = currentPoint;
        //图片移动
        centerX -= deltaX;
        centerY -= deltaY;
        //验证合法性
        clampSrcRect();
    }

    /**
     * Draws the bitmap only while running but always draws the overlay; the canvas is posted in
     * its own try so a drawing failure still releases it.
     */
    private void drawFrame() {
        Canvas canvas = holder.lockCanvas();
        if (holder == null || canvas == null) {
            return;
        }
        try {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (isRun()) {
                canvas.drawBitmap(currentBitmap, srcRect, dstRect, null);
            }
            canvas.drawBitmap(overlayBitmap, overlaySrcRect, overlayDstRect, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            holder.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 如果返回了false,表示此事件没有处理完,系统要把这个事件传递给下一个控件的onTouch,
     * 如果返回了true,表示这个事件已经处理完成了,系统不会再把这个事件传递给下一个控件.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //MotionEvent 类用于封装由运动事件产生的信息，
        //例如笔，鼠标和触摸屏事件。此事件中的运动值可能包含运动发生期间发生的历史记录，并且每个记录可能包含多个指针。
        //MotionEvent.ACTION_MASK的值是255
        int action = event.getAction() & MotionEvent.ACTION_MASK;//取MotionEvent最低一个字节的值，与 0xff (二进制11111111)进行and运算
        switch (action) {
            case MotionEvent.ACTION_DOWN: //单指touch
                lastTouchPoint.set(event.getX(), event.getY());
                touchMode = 1;//单指
                break;
            case MotionEvent.ACTION_UP://最后一个指抬起（比如先按下去的手指抬起，在抬起还剩下一个手指，MotionEvent.ACTION_UP执行，那在抬起MotionEvent.ACTION_POINTER_UP不执行）
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;//没有触屏行为
                break;
            case MotionEvent.ACTION_MOVE://滑动的时候触发这个action
                {
                    if (touchMode == 1) {//执行移动
                        //小于10个像素不移动
                        if(Math.abs(event.getX()-lastTouchPoint.x)<10&&Math.abs(event.getY()-lastTouchPoint.y)<10){
                           break;
                        }
                        pan(event);
                    } else { //执行缩放
                        // Any touchMode other than 1 reaches here, including 0 after a finger
                        // lifts; with one pointer nothing happens, so one-finger panning resumes
                        // only after a new ACTION_DOWN.
                        if (event.getPointerCount() == 1) {//如果当前手指个数为1，返回
                            break;
                        }
                        zoom(event);//缩放
                    }
                    break;
                }
            case MotionEvent.ACTION_POINTER_DOWN://这个不是第一个action，表示 双指缩放
            {
                float spacingAB = spacing(event);
                // Pinch mode starts only when the fingers are more than 10 pixels apart, which
                // also keeps the lastSpacing set here above zero for zoom's division.
                if (spacingAB > 10f) {
                    touchMode = 2;
                    lastSpacing = spacingAB;
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Distance between the first two pointers; getX(1) needs a second pointer, so callers must
     * have two down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Scales by the change in finger distance since the last move: going from 200 to 300 pixels
     * apart multiplies scale by 1.5, which is then clamped and used to rebuild the rects.
     */
    private void zoom(MotionEvent event) {
        float spacing = spacing(event);
        float scaleRatio = spacing / lastSpacing;
        lastSpacing = spacing;
        scale *= scaleRatio;
        scale = Math.max(1f, Math.min(scale, maxScale));
        updateRects();
        //再次校验正确性
        clampSrcRect();
    }

    private void resetView() {
        // Uses the current surface size, so surfaceChanged calls this again once the real size is
        // known.
        maxScale = Math.max(1, Math.min(bitmapHeight * 1f / surfaceHeight, bitmapWidth * 1f / surfaceWidth) * 4f);
        scale = 1f;
        //令centerX和centerY指向图片的中心点
        centerX = bitmapWidth / 2;
        centerY = bitmapHeight / 2;
        //设置overlaySrcRect
        overlaySrcRect.set(0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight());

        //刷新srcRect和dstRect以及overlayDstRect
        updateRects();
    }

    /**
     * 当前Bitmap绘制到屏幕上
     */
    private void drawCurrentBitmap() {
        // Fills black and skips the overlay, unlike drawFrame; nothing is drawn while lockCanvas
        // returns null.
        Canvas canvas = getHolder().lockCanvas();
        if (canvas != null && currentBitmap != null) {
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(currentBitmap, srcRect, dstRect, null);
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    /**
     * 取下一张bitmap
     */
    private Bitmap getNextBitmap() {
        // Returns the bitmap at the current index and advances the index afterwards, wrapping:
        // with three bitmaps successive calls return indexes 0, 1, 2, 0.
        int temp = currentIndex;
        if ((currentIndex + 1) >= bitmaps.size()) {
            currentIndex = 0;
        } else {
            currentIndex++;
        }
        return bitmaps.get(temp);
    }

    /**
     * 设置当前显示的Bitmap
     */
    private void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        this.currentBitmap = bitmap;
        //当图片尺寸发生变化时，我们需要重新设置各个变量
        if (bitmapHeight != currentBitmap.getHeight() || bitmapWidth != currentBitmap.getWidth()) {
            bitmapHeight = currentBitmap.getHeight();
            bitmapWidth = currentBitmap.getWidth();
            resetView();
        }
        drawCurrentBitmap();
    }

    /**
     * 释放资源
     */
    public void bitmapRecycle() {
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.size(); i++) {
                if (bitmaps.get(i) != null) {
                    bitmaps.get(i).recycle();
                }
            }
            // With the list null, the next getNextBitmap call in run throws, and run catches that
            // and returns.
            bitmaps = null;
        }
        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
    }

    public boolean isRun() {
        return running;
    }

    @Override
    public void run() {
        // Sleeps 1 ms per frame, so frames follow as fast as drawing allows; an exception from
        // getNextBitmap ends the thread without the final draw.
        while (running) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                currentBitmap = getNextBitmap();
            } catch (Exception e) {
                return;
            }
            drawFrame();
        }
        // running is false here, so drawFrame leaves out the bitmap and shows only the overlay.
        drawFrame();
    }

    public void setRun(boolean run) {
        this.running = run;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        //当屏幕的尺寸发生变化时，设置dstRect
        dstRect.set(0, 0, width, height);
        this.surfaceHeight = height;
        this.surfaceWidth = width;
        if (fitToScreen && needsInitialFit) {
            scaleToScreen();
            needsInitialFit = false;
        } else {
            resetView();
        }
        if (currentBitmap != null) {
            drawCurrentBitmap();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        running = true;
        // Each surface creation starts another drawing thread; the earlier one leaves its loop
        // once surfaceDestroyed clears running.
        new Thread(this).start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
    }
}

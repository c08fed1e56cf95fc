/*
 * Shows a foreground image over a background and lets the user wipe the foreground away by
 * dragging, with wiped strokes fading back after a delay. Before the first drag, a thread started
 * on the first measure slides a pointer image back and forth and asks the UI handler to redraw
 * every 20 ms. Each drag segment is drawn opaque into an off-screen buffer that onDraw XORs
 * against the foreground, and is also queued in a delay cache. A daemon thread takes each expired
 * stroke, pushes it onto a lock-guarded queue and messages the handler, which redraws it 10 alpha
 * lower and requeues it until it is cleared. setNoShotEraserStop and bitmapRecycle interrupt that
 * daemon thread.
 */
package im.ui.view;

import ak.im.utils.ScreenUtils;
import ak.im.utils.ValueConverter;
import ak.im.utils.DelayedItem;
import ak.im.utils.PacketRecord;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint({"ClickableViewAccessibility", "HandlerLeak"})
public class EraserView extends View {
 	
	private RectF  bgBounds;
	private Paint  strokePaint;
	private Paint  clearPaint;
	private Paint xferPaint ;
	private Bitmap drawBuffer;
	private Canvas bufferCanvas;
	private int    pointerWidth;
	private int    pointerHeight;
	private int    overlayWidth;
	private int    overlayHeight;
	private int    screenWidth;
	private Rect   pointerDstRect;
 	// True until the first onMeasure starts the pointer animation; it keeps a later measure from
 	// starting the thread again, which Thread would reject.
 	private boolean animationPending;
	// Direction of the pointer animation, flipped when the pointer reaches either end of its
	// track.
	private boolean movingRight;
	// True until the first drag. While set, onDraw shows the foreground with the pointer and the
	// animation loop runs; once cleared, onDraw switches to the erasing composite and the loop
	// ends.
	private boolean idle;
	private Rect   pointerSrcRect;

	//background-layer
	private Bitmap bgBitmap;

	//foreground-layer
	private Bitmap fgBitmap;


	//pointer mark layer
	private Bitmap pointerBitmap;

	//overlay layer
	private Bitmap overlayBitmap;

	//last touch point, relative to the foreground
	private PointF lastPoint;

	//communications between the touch-event draw-thread and the UI-thread(MainThread)
	private Queue<StrokePath> pendingPaths;
	// Holds drawn strokes until their delay expires, then feeds them back to the UI handler for
	// fading.
	private ExpiringCache<String, StrokePath> expiringCache;

	//concurrency lock
	private Lock lock;
	//lock conditions
	private Condition pathAvailable;
	private int viewHeight;
	private int viewWidth;
	private int fgHeight;
	private int fgWidth;
	// Vertical offset that centers the foreground in the container height; touch points are
	// shifted by it and offsetX into foreground space.
	private int offsetY;
	//horizontal offset that centers the foreground
	private int offsetX;
	private Rect overlayDstRect;
	private Rect overlaySrcRect;
	private int containerHeight;
	// Set from containerHeight in the constructor; the initial 150 is always replaced before
	// initPaints reads it.
	private int strokeWidth;
	// Cleared by setNoShotEraserStop; when false, onDraw draws nothing and the handler drops
	// fading strokes.
	private boolean enabled;


	public EraserView(Context context, Bitmap bg, Bitmap fg, Bitmap pointer, Bitmap overlay, int containerHeight) {
		super(context);

		bgBitmap = null;
		fgBitmap = null;
		drawBuffer = null;
		strokePaint = null;
		clearPaint = null;
		bufferCanvas = null;
		lastPoint = new PointF();
		pendingPaths = new LinkedList<>();
		lock = new ReentrantLock();
		pathAvailable = lock.newCondition();
		idle = true;
		movingRight = true;
		animationPending = true;
		enabled = true;
		pointerSrcRect = new Rect();
		pointerDstRect = new Rect();

		overlaySrcRect = new Rect();
		overlayDstRect = new Rect();
		strokeWidth = 150;
		this.fgBitmap = fg;
		this.bgBitmap = bg;
		this.pointerBitmap = pointer;
		this.overlayBitmap = overlay;
		this.bgBounds = new RectF(0, 0, bg.getWidth(), bg.getHeight());
		this.expiringCache = new ExpiringCache<>();
		this.fgHeight = fg.getHeight();
		this.fgWidth = fg.getWidth();

		this.pointerHeight = pointer.getHeight();
		this.pointerWidth = pointer.getWidth();

		this.overlayHeight = overlayBitmap.getHeight();
		this.overlayWidth = overlayBitmap.getWidth();

		this.screenWidth = ScreenUtils.screenWidth();
		this.containerHeight = containerHeight;
		// Wider strokes for taller containers: above 1000 gives 60 dp, above 600 gives 40 dp,
		// otherwise 30 dp, so a container exactly 1000 high gets 40 dp.
		if(this.containerHeight > 1000)
			strokeWidth = ValueConverter.dip2px(60.0F);
		else if(this.containerHeight > 600)
			strokeWidth = ValueConverter.dip2px(40.0F);
		else
			strokeWidth = ValueConverter.dip2px(30.0F);
		// Offsets must exist before onMeasure computes the rects from them, and initPaints must
		// follow the strokeWidth choice because configurePaint reads it.
		this.computeOffsetY();
 		computeOffsetX();
		initBuffer();
		initPaints();
	}

	//取出触摸绘制的图形信息
	private StrokePath getNextPath() {
		StrokePath p = null;
		lock.lock();
		try {
			// Waits on pathAvailable until addPath queues something; an interrupt returns null,
			// which the handler ignores. Since the cleaner thread adds before it messages, the
			// handler normally finds a path at once.
			while (pendingPaths.isEmpty()) {
				pathAvailable.await();
			}
			p = pendingPaths.poll();
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		} finally {
			lock.unlock();
		}
		return p;
	}

	//实现居中，因此计算在有左边距的空间中的偏移量
	private void computeOffsetX() {
		// A 1080-wide screen with a 900-wide foreground gives 90; a foreground wider than the
		// screen gives a negative offset.
		this.offsetX = (this.screenWidth - fgWidth) / 2;
	}

	private void computeOverlayRects() {
		//设定覆盖图边界
		this.overlayDstRect.left = this.screenWidth / 3;
		// The overlay spans the middle third of the screen width, and its height is scaled to keep
		// its aspect ratio. A 300x100 overlay on a 1080-wide screen gets 100*1080/3/300 = 120, so
		// its bottom ends 20 above the foreground's bottom.
		this.overlayDstRect.top = this.offsetY + this.fgHeight - 20 - this.overlayHeight*this.screenWidth/3/this.overlayWidth;
		this.overlayDstRect.right = this.screenWidth * 2 / 3;
		this.overlayDstRect.bottom = this.overlayDstRect.top + this.overlayHeight*this.screenWidth*1/3/this.overlayWidth;
		this.overlaySrcRect.left = 0;
		this.overlaySrcRect.top = 0;
		this.overlaySrcRect.right = 0 + this.overlayWidth;
		this.overlaySrcRect.bottom = 0 + this.overlayHeight;
 	}

 	private void computePointerRects() {
		// The pointer starts at half the left margin and three eighths down the foreground; with
		// offsetX 90 and fgHeight 800 that is left 45 and top offsetY + 300.
		this.pointerDstRect.left = this.offsetX / 2;
		this.pointerDstRect.top = this.offsetY + 3 * this.fgHeight / 8;
		this.pointerDstRect.right = this.pointerDstRect.left + this.pointerWidth;
		this.pointerDstRect.bottom = this.pointerDstRect.top + this.pointerHeight;
		this.pointerSrcRect.left = 0;
		this.pointerSrcRect.top = 0;
		this.pointerSrcRect.right = 0 + pointerWidth;
		this.pointerSrcRect.bottom = 0 + pointerHeight;
	}


	//实现居中，因此计算在有上方高度的空间中的偏移量
	private void computeOffsetY() {
 		// A container 1200 high with an 800-high foreground gives 200.
 		this.offsetY = (this.containerHeight - this.fgHeight) / 2;
	}

	//绘制缓冲区初始化
	private void initBuffer() {
		if (bgBounds != null) {
			// The buffer matches the background size because onDraw draws both at the same offset.
			int width = (int) bgBounds.width();
			int height = (int) bgBounds.height();
			if (drawBuffer == null)
				drawBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		if (drawBuffer != null)
			bufferCanvas = new Canvas(drawBuffer);
		bufferCanvas.drawColor(Color.TRANSPARENT);
	}

	//初始化画笔
	private Paint configurePaint(Paint paint) {
		// Fills in the given paint, or a new one, with the same round black stroke of width
		// strokeWidth. strokePaint marks the buffer and clearPaint can then wipe exactly the same
		// shape.
		if (paint == null)
			paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(Color.BLACK);
 		paint.setStyle(Paint.Style.STROKE);
 		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(strokeWidth);
		return paint;
	}

	private void initPaints() {
		clearPaint = configurePaint(clearPaint);
		strokePaint = configurePaint(strokePaint);
		xferPaint = new Paint();
		// XOR makes opaque buffer pixels cut the foreground away, letting the background drawn
		// beneath show through.
		xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
	}

	//擦除动画
	private Thread animationThread = new Thread(new Runnable() {
		@Override
		public void run() {
 
 			// Runs only while idle; the first drag or setNoShotEraserStop clears idle, and the
 			// loop exits after its current step.
 			while (idle) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (movingRight) {
					// Moves 5 px per 20 ms step. At the right end the left edge is pinned to
					// viewWidth - offsetX and the direction flips; on the way back it stops at
					// offsetX / 2, its start position.
					if (pointerDstRect.left + 5 < viewWidth - offsetX) {
						pointerDstRect.left += 5;
						pointerDstRect.right = pointerDstRect.left + pointerWidth;
					} else {
						movingRight = false;
						pointerDstRect.left = viewWidth - offsetX;
						pointerDstRect.right = pointerDstRect.left + pointerWidth;
					}
				} else {
					if (pointerDstRect.left - 5 > (offsetX / 2)) {
						pointerDstRect.left -= 5;
						pointerDstRect.right = pointerDstRect.left + pointerWidth;
					} else {
						movingRight = true;
						pointerDstRect.left = offsetX / 2;
						pointerDstRect.right = pointerDstRect.left + pointerWidth;
					}
				}
				Message message = new Message();
 				// arg1 2 only asks the handler to invalidate, so the moved pointer gets drawn.
 				message.arg1 = 2;
				uiHandler.sendMessage(message);
			}
		}
	});
	//一个缓存项，可在失效后回调UI线程回收
	private class ExpiringCache<K, V> {
		private DelayQueue<DelayedItem> entries = new DelayQueue<>();
		private Thread cleanerThread;
		public ExpiringCache() {
			Runnable drainTask = new Runnable() {
				@Override
				public void run() {
					drainExpired();
				}
			};
			cleanerThread = new Thread(drainTask);
			cleanerThread.setDaemon(true);
			cleanerThread.setName("Cache Daemon");
			cleanerThread.start();
		}
		private void drainExpired() {
			try {
				for (;;) {
					// take blocks until an item's delay has expired; an interrupt from
					// bitmapRecycle or setNoShotEraserStop ends the loop and the daemon thread.
					DelayedItem v = entries.take();
					if (v != null) {
						PacketRecord rec = v.getItem();
						// The path is queued before messaging so that getNextPath on the UI thread
						// finds it without waiting.
						addPath((StrokePath)rec.getPathValue());
						Message message = new Message();
						message.arg1 = 1;
						uiHandler.sendMessage(message);
					}
				}
			} catch (InterruptedException e) {
 			}
		}
		public void put(String t, StrokePath c, long timeout, TimeUnit enumed) {
			// The timeout is converted to nanoseconds before it is handed to DelayedItem, so 2
			// seconds becomes 2,000,000,000.
			long k = TimeUnit.NANOSECONDS.convert(timeout, enumed);
			PacketRecord p = new PacketRecord(t, c);
 			entries.put(new DelayedItem(p, k));
		}
	}

	//封装一个笔触的类
	private class StrokePath {
		/**
		 * Starts at 255 for a fresh stroke and drops by 10 on each fade pass.
		 */
		int alpha;
		Path path;
		public StrokePath(int Alpha, Path path) {
			super();
			this.alpha = Alpha;
			this.path = path;
		}
		public int getAlpha() {
			return alpha;
		}
		public Path getPath() {
			return path;
		}
		public void setAlpha(int alpha) {
			this.alpha = alpha;
		}
		public void setPath(Path path) {
			this.path = path;
		}
	}

	//当有笔触有效后，唤醒UI线程并重绘区域
 	private Handler uiHandler = new Handler() {
 		// Created on the thread that builds the view, so messages run on that thread's looper.
 		// arg1 1 fades one stroke and arg1 2 only redraws.
 		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				StrokePath p = null;
				p = getNextPath();
				if (p == null || !enabled) {
 					return;
				}
				int alpha = p.getAlpha();
				// A stroke at 255 fades through 25 passes down to 5. At 5 the subtraction would go
				// negative, so the stroke is only cleared from the buffer and not requeued.
				if (alpha - 10 < 0) {
					clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
					bufferCanvas.drawPath(p.getPath(), clearPaint);
 				} else {
					p.setAlpha(p.getAlpha() - 10);
					// Clears the stroke's shape first, then redraws it with DST_OVER at the lower
					// alpha, so it reappears fainter only where no newer stroke sits on top.
					clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
					bufferCanvas.drawPath(p.getPath(), clearPaint);
					clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
					clearPaint.setAlpha(p.getAlpha());
					bufferCanvas.drawPath(p.getPath(), clearPaint);
					// An 800-nanosecond timeout requeues the stroke almost at once, so fade passes
					// follow each other as fast as the threads and handler cycle.
					expiringCache.put("0", p, 800, TimeUnit.NANOSECONDS);
				}
				postInvalidate();
				break;
			case 2:
				postInvalidate();
				break;
			}
		}
	};

	//添加一条画笔轨迹
	public void addPath(StrokePath path) {
		// Signals even when path is null, waking a waiting getNextPath, which then loops and waits
		// again on the empty queue.
		lock.lock();
		if (path != null)
			pendingPaths.add(path);
		pathAvailable.signal();
 		lock.unlock();
	}

	public void bitmapRecycle() {
		// Interrupting the cleaner stops new fade messages before the buffer they draw into is
		// recycled.
		expiringCache.cleanerThread.interrupt();
		if(bgBitmap != null) {
			bgBitmap.recycle();
			bgBitmap = null;
		}

		if(fgBitmap != null) {
			fgBitmap.recycle();
			fgBitmap = null;
		}

		if(drawBuffer != null) {
			drawBuffer.recycle();
			drawBuffer = null;
		}

		if(pointerBitmap!=null) {
			pointerBitmap.recycle();
			pointerBitmap = null;
		}

		if(overlayBitmap != null) {
			overlayBitmap.recycle();
			overlayBitmap = null;
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		int sc = 0;

		// After bitmapRecycle, or once the view is disabled, all drawing is skipped.
		if (fgBitmap != null && enabled) {
			if(idle) {
				int left = offsetX;
				int top = offsetY;
				canvas.drawBitmap(fgBitmap, left, top, null);
				canvas.drawBitmap(pointerBitmap, pointerSrcRect, pointerDstRect, null);
 			} else {
  				canvas.drawBitmap(bgBitmap, offsetX, offsetY, null);
  				// The foreground and buffer are combined in their own layer so XOR removes only
  				// foreground pixels; drawn straight onto the canvas, the buffer would also cut
  				// into the background beneath.
  				sc = canvas.saveLayer(offsetX, offsetY, offsetX + bgBitmap.getWidth(), offsetY + bgBitmap.getHeight(), null);
				canvas.drawBitmap(fgBitmap, offsetX, offsetY, null);
				canvas.drawBitmap(drawBuffer, offsetX, offsetY, xferPaint);
				canvas.restoreToCount(sc);
			}
			// The overlay is drawn last in both states, on top of the foreground or the composite.
			canvas.drawBitmap(overlayBitmap, overlaySrcRect, overlayDstRect, null);
		}
		super.onDraw(canvas);
	}


 	//记录测量尺寸，首次测量时计算指针与覆盖图区域并启动指针动画
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
 		// Runs once, because animationPending stays false afterwards, so later measures neither
 		// recompute the rects nor restart the thread.
 		if (!animationThread.isAlive() && animationPending) {
			animationPending = false;
			computePointerRects();
			computeOverlayRects();
			animationThread.start();
		}
	}

 	//触屏笔触，利用全局变量-lastPoint
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touch points are shifted into foreground coordinates because the buffer is drawn at
			// offsetX, offsetY.
			this.lastPoint.set(event.getX() - offsetX, event.getY() - offsetY);
			break;
		case MotionEvent.ACTION_MOVE:
  			// The first move ends the idle state, stopping the pointer animation and switching
  			// onDraw to the erasing composite.
  			idle = false;
  			Path p = new Path();
  			p.moveTo(lastPoint.x, lastPoint.y);
  			p.lineTo(event.getX() - offsetX, event.getY() - offsetY);
 			bufferCanvas.drawPath(p, strokePaint);
  			// Each segment waits 2 seconds in the cache before fading begins.
  			this.expiringCache.put("0", new StrokePath(255, p), 2, TimeUnit.SECONDS);
 			this.lastPoint.set(event.getX() - offsetX, event.getY() - offsetY);
 			invalidate();
 			break;
		}
		// Returning true consumes ACTION_DOWN, so the view keeps receiving the gesture's MOVE
		// events.
		return true;
	}

	public void setNoShotEraserStop() {
		// Clearing both flags blanks the drawing, ends the pointer loop and makes the handler drop
		// strokes.
		enabled = false;
		idle = false;
		expiringCache.cleanerThread.interrupt();
	}
}

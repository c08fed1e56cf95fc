/*
 * Animates several sine curves under a bell-shaped envelope, drawn as paths. Each onDraw paints a
 * frame through drawFrame and then posts another invalidate after frameDelay ms, so the view
 * redraws itself roughly every 200 ms while it is drawn. drawFrame advances the shared phase by
 * one radian per frame and passes it to drawWaves, which rebuilds every path from scratch. A
 * WaveThread can also draw frames onto a SurfaceHolder; it is started in surfaceCreated and
 * stopped in surfaceDestroyed.
 */
package im.ui.view;

import ak.im.utils.Log;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.annotation.Nullable;

import app.res.ColorRes2;

public class SineWaveAnimView extends View implements SurfaceHolder.Callback {
    private String tag = "SineWaveAnimView";
    /**
     * WaveThread holds this lock around each check of running and around each frame it draws.
     */
    private Object lock = new Object();
    private int minWidth = 600;
    private int minHeight = 300;
    boolean forward = true;
    double phase = 0.0;
    int frameDelay = 200;
    WaveThread waveThread;
    /**
     * This is the forward limit for phase: 300π ≈ 942.5, so the forward run lasts 943 frames,
     * about 189 s at 200 ms per frame.
     */
    double maxPhase = 300 * Math.PI;
    private Paint wavePaint = new Paint();
    private Paint strokePaint = new Paint();
    private Context context ;

    public SineWaveAnimView(Context context) {
        this(context, null);
    }

    public SineWaveAnimView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SineWaveAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3);
        this.context = context;
        initPaints();

    }

    @TargetApi(Build.VERSION_CODES.N)
    public SineWaveAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3);
        this.context = context;
        initPaints();
    }

    private void drawWaves(Canvas canvas, double p) {

        Path mPath = new Path();
        Path mPath2 = new Path();
        Path mPath3 = new Path();
        Path mPath4 = new Path();
        Path mPath5 = new Path();
        Log.i(tag, "check diff");

        wavePaint.setAntiAlias(true);
        wavePaint.setColor(context.getResources().getColor(ColorRes2.main_green));
        wavePaint.setStrokeWidth(3);

        final int width = getMeasuredWidth();
        final int height = 200;
        mPath.moveTo(0, height / 2);
        mPath2.moveTo(0, height / 2);
        mPath3.moveTo(0, height / 2);
        mPath5.moveTo(0, height / 2);
        mPath4.moveTo(0, height / 2);

        // There is one sample per pixel of measured width, and each sample is plotted 100 px to
        // the right of x.
        for (int x = 0; x < width; x++) {
            float px = 200f;
            double yFactor = x - px;
            float angleFactor = 0.6f;
            float yNumerator = 3.5f;
            float yPowDenominator = 90.0f;
            float yPowNumerator = 4.0f;
            float yPowExp = 2.5f;
            // s = (x − 200) / 90 centers the envelope on x 200. The envelope (3.5 / (s⁴ + 4))^2.5
            // is about 0.716 there and about 0.41 at s = ±1, that is, at x 110 or 290.
            double scaled = yFactor / yPowDenominator;
            double angle = angleFactor * Math.PI * scaled;
            double curveResult = Math.sin(angle - Math.PI / 2 + p);
            double power = Math.pow((yNumerator / (Math.pow(scaled, yPowNumerator) + yPowNumerator)), yPowExp);
            float baseLine = 100f;
            float amplitude = 100.0f;
            float veticalFactor = 20.0f;
            // With amplitude 100, the main curve swings up to about ±72 px around the baseline 100
            // at the envelope peak.
            double actualCurveResult = power * amplitude * curveResult;
            float y = (float) (actualCurveResult + baseLine);
            mPath.lineTo(x + baseLine,
                    y);
            // Shifting by +π/2 instead of −π/2 negates the sine, so this curve mirrors the first
            // one about y 100.
            mPath2.lineTo(x + baseLine,
                    (float) (power * amplitude * Math.sin(angle + Math.PI / 2 + p) + baseLine));
            mPath3.lineTo(x + baseLine,
                    (float) (power * amplitude * Math.sin(angle - Math.PI / 5 + p) + baseLine));
            mPath5.lineTo(x + baseLine,
                    (float) (amplitude * power * Math.sin(angle + 4 * Math.PI / 5 + p) + baseLine));
            // This uses the same carrier as the first curve but scales it by 20 instead of 100, so
            // it peaks near ±14 px.
            mPath4.lineTo(x + baseLine,
                    (float) (veticalFactor * power * curveResult + baseLine));
        }
        wavePaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(mPath, wavePaint);
        canvas.drawPath(mPath2, wavePaint);
        wavePaint.setColor(context.getResources().getColor(ColorRes2.blue));
        // This curve is stroked with strokePaint, whose color comes from initPaints rather than
        // from wavePaint.
        canvas.drawPath(mPath4,strokePaint);
    }

    private void initPaints(){
        strokePaint.setColor(context.getResources().getColor(ColorRes2.bluegray));
        // Forces this view to render through a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE,null);
    }

    private void invalidateView() {
        invalidate();
    }
    private void drawFrame(Canvas canvas){
        if(forward == true){
            drawWaves(canvas,phase++);
            if(maxPhase <= phase){
                forward = false;}
        }else{
            drawWaves(canvas,maxPhase--);
            if(phase<=0){forward = true;}
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFrame(canvas);
        postDelayed(()->invalidateView(),frameDelay);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        waveThread = new WaveThread(holder);
        waveThread.setRun(true);
        waveThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        waveThread.setRun(false);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    private class WaveThread extends Thread{
        private SurfaceHolder holder;
        private volatile boolean running = false;
        public WaveThread(SurfaceHolder holder){
            super(tag);
            this.holder = holder;
        }

        @Override
        public void run(){
            while(true){
                synchronized (lock){
                    // running is checked under the lock on each pass, so after setRun(false) the
                    // loop exits before drawing its next frame.
                    if(!running)return;
                    Canvas canvas = holder.lockCanvas();
                    // lockCanvas can return null; the frame is then skipped but the loop
                    // continues.
                    if (canvas != null) {
                        drawFrame(canvas);
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
                try {
                    // Sleeping outside the lock spaces frames by frameDelay without blocking other
                    // holders of the lock. An interrupt is only printed, and the loop continues.
                    Thread.sleep(frameDelay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
        public void setRun(boolean run){ this.running = run;}

    }

}

/*
 * Draws three dots side by side whose alpha rises and falls one after another, as a loading
 * indicator. A ValueAnimator only supplies the frames. On each frame the listener measures
 * wall-clock time since the run started in 10 ms steps, recomputes each dot's color inside that
 * dot's window, then invalidates. When a 1400 ms run ends it is started again unless stopped is
 * set, and a bounds change also starts it.
 */
package im.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;

public class DotLoadingDrawable extends Drawable {

    private Paint paint;

    private Rect bounds;
    private ValueAnimator animator;
    private int color1=Color.parseColor("#0024272A");
    private int color2=Color.parseColor("#0024272A");
    private int color3=Color.parseColor("#0024272A");
    private boolean stopped=false;

    /**
     * Set in onAnimationStart, so each run's step count starts from zero.
     */
    long startTime=0;

    public DotLoadingDrawable(){
        paint = new Paint();
        bounds = new Rect();
        animator = ValueAnimator.ofArgb(color1,color2,color3);
        animator.setDuration(1400);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long currentTime=System.currentTimeMillis();
                // The windows overlap by 20 steps: dot 1 is updated for steps 0 to 60, dot 2 for
                // 20 to 80, dot 3 for 40 to 100. After step 100 the colors hold until the next
                // run.
                long s=(currentTime-startTime)/10;
                if(s<=60){
                    color1 = computeDotColor(s,color1,1);
                }
                if(20<=s&&s<=80){
                    color2 = computeDotColor(s,color2,2);
                }
                if(40<=s&&s<=100){
                    color3 = computeDotColor(s,color3,3);
                }
                invalidateSelf();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                startTime=System.currentTimeMillis();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(stopped){
                    return;
                }
                animator.setIntValues(color1,color2,color3,color1);

                animator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * The alpha climbs over the 20 steps up to colorIndex*20, then falls over the next 40, while
     * the RGB part stays 24272A. Example for dot 2: step 30 gives 10*255/20 = 127 (7f), step 40
     * gives 255 (ff), step 60 gives 20*255/40 = 127, and step 80 gives 0.
     */
    private int computeDotColor(long s,int currentColor,int colorIndex){
        int color=currentColor;
        if(s<=(colorIndex*20)){
            long postAlpha=((s-(colorIndex-1)*20)*255)/20;
            StringBuilder sb=new StringBuilder();
            sb.append("#");
            // One-digit alpha values are zero-padded so the string keeps eight hex digits, which
            // parseColor reads as alpha followed by RGB.
            if(Long.toHexString(postAlpha).length()<2){
                sb.append("0").append(Long.toHexString(postAlpha));
            }else {
                sb.append(Long.toHexString(postAlpha));
            }
            sb.append("24272A");
            color=Color.parseColor(sb.toString());
        }else{
            long postAlpha=((40-(s-colorIndex*20))*255)/40;
            StringBuilder sb=new StringBuilder();
            sb.append("#");
            if(Long.toHexString(postAlpha).length()<2){
                sb.append("0").append(Long.toHexString(postAlpha));
            }else {
                sb.append(Long.toHexString(postAlpha));
            }
            sb.append("24272A");
            color=Color.parseColor(sb.toString());
        }
        return color;
    }
    @Override
    public void draw(Canvas canvas) {
        bounds.set(getBounds());
        // Example with height 40: the radius is 10 and the centres fall at left+15, left+40 and
        // left+65, leaving 5 px between dots.
        float radius = bounds.height() / 4.0f;//直径为高度的一半
        float x = bounds.left + radius;
        int textY=bounds.centerY();


        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);//抗锯齿
        //小圆
        paint.setColor(color1);
        canvas.drawCircle(x+5.0f, textY, radius, paint);
        x+=2*radius+5;
        paint.setColor(color2);
        //小圆
        canvas.drawCircle(x+5.0f, textY, radius, paint);
        x+=2*radius+5;
        paint.setColor(color3);
        //小圆
        canvas.drawCircle(x+5.0f, textY, radius, paint);
    }

    @Override
    public int getOpacity() {
        return paint.getAlpha();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        animator.setIntValues(color1, color2,color3, color1);
        animator.start();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    /**
     * 停止动画
     */
    public void setStopAnimator(boolean stop){
        // Only sets the flag: a cycle already running finishes and is not restarted.
        stopped=stop;
    }

    public void stopAnimation(){
        // The flag is set before cancel because cancel also delivers onAnimationEnd, which would
        // otherwise start a new run.
        stopped=true;
        animator.cancel();
    }
}

/*
 * Plays a short burst of confetti over a rectangle of a host view, colored from a bitmap. The
 * constructor samples a 20 by 20 grid of the bitmap's pixels and makes one particle per sample
 * with a random size, parabolic path and visible window. The host's drawing code must call draw
 * each frame. draw moves every particle to the animator's current value, paints it as a circle,
 * star or triangle, and posts the next invalidate itself, so frames keep coming only while the
 * animator is started. The star and triangle helpers share two scratch coordinate arrays that each
 * call overwrites.
 */
package im.ui.view;

import ak.im.utils.AkeyChatUtils;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.Random;

public class ConfettiAnimator extends ValueAnimator {

    /**
     * Evaluates to 527 ms; the field is neither private nor final, so code in the package can
     * change the length of later animations.
     */
    static long DURATION_MS = 2 * 233 + 61;
    private static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator(0.6f);

    /**
     * Pixel sizes converted from dp: every particle starts at the base size and moves toward a
     * target between the minimum and maximum.
     */
    private static final float maxParticleSize = AkeyChatUtils.dp2Px(5);
    private static final float spreadRange = AkeyChatUtils.dp2Px(20);
    private static final float baseParticleSize = AkeyChatUtils.dp2Px(2);
    private static final float minParticleSize = AkeyChatUtils.dp2Px(1);

    /**
     * draw picks a shape from the particle index modulo this count: 0 is a circle, 1 a star, 2 a
     * triangle; remainders of 3 or more match no branch and draw nothing.
     */
    private int shapeCount = 3;
    /**
     * Sines and cosines for the star and triangle corners, computed once per instance with the
     * class's own degree-to-radian factor.
     */
    private float cos18 = (float) Math.cos(toRadians(18));
    private float sin18 = (float) Math.sin(toRadians(18));
    private float cos36 = (float) Math.cos(toRadians(36));
    private float sin36 = (float) Math.sin(toRadians(36));
    private float sin30 = (float) Math.sin(toRadians(30));
    private float cos30 = (float) Math.cos(toRadians(30));

    /**
     * Scratch points reused by both shape helpers; the triangle uses only the first three rows.
     */
    private float[][] vertices = new float[5][2];
    private float[][] controlPoints = new float[5][2];

    private Paint paint;

    private Rect bounds;
    private View host;
    private Particle[] particles;

    /**
     * The bound is copied, so later changes to the caller's Rect do not move the burst.
     */
    public ConfettiAnimator(View view,Bitmap confettiSource, Rect bound){
        paint = new Paint();
        this.bounds = new Rect(bound);
        particles = new Particle[20*20];
        Random random = new Random(System.currentTimeMillis());
        // Dividing by 22 and sampling at multiples 1 to 20 keeps samples inside the bitmap and
        // away from its edges: a 220 px wide bitmap gives a step of 10 and columns 10 to 200.
        int partX = confettiSource.getWidth()/(21 + 1);
        int partY = confettiSource.getHeight()/(21+ 1);
        for(int i = 0; i < 20; i++){
            for(int j = 0; j < 20; j++){
                int color = confettiSource.getPixel(partX * (j+1), partY * (i+1));
                Particle p = createParticle(color, random);
                // Stored row by row, so particle i*20+j takes its color from grid row i, column j.
                particles[i * 20 + j] = p;
            }
        }
        host = view;
        // The value runs past 1 to 1.4; advance divides it by 1.4 to get a 0 to 1 timeline and
        // multiplies back later, so motion continues past the parabola's landing point.
        setFloatValues(0f,1.4f);
        setInterpolator(ACCELERATE_INTERPOLATOR);
        setDuration(DURATION_MS);
    }

    private class Particle{
        int color;
        float radius;
        float targetRadius;
        float maxHeight;
        float horizontalSpeed;
        float parabolaA;
        float parabolaB;
        float alpha;
        float startDelay;
        float endFraction;
        float x;
        float y;
        float originX;
        float originY;

        /**
         * Maps the animated value into this particle's own window and updates alpha, position and
         * radius. Outside the window alpha is 0 and draw skips the particle. Example: startDelay
         * 0.1, endFraction 0.2 and value 0.7 give t 0.5, rescaled to (0.5 - 0.1) / 0.7 ≈ 0.57. The
         * radius grows linearly from the base to the target at scaledTime 1 and keeps going, so
         * with a 2 dp base a 4 dp target reaches 4.8 dp at 1.4.
         */
        public void advance(float pct){
            float t = pct / 1.4f;
            if(t < startDelay || t > 1 - endFraction){
                alpha = 0;
                return;
            }

            t = (t - startDelay) / (1 - startDelay - endFraction);

            float scaledTime = t * 1.4f;
            // Fully opaque for the first 70% of the window, then fading linearly to 0; t 0.85
            // gives alpha 0.5.
            alpha = t < 0.7f? 1: 1 - (t - 0.7f) / (1 - 0.7f);

            float offsetX = horizontalSpeed * scaledTime;
            x = originX + offsetX;
            // With A = 4h/s and B = -A/s this equals originY - 4h·τ(1-τ) for τ = scaledTime: the
            // particle rises h pixels at τ 0.5, is back at originY at τ 1, and at τ 1.4 is 2.24h
            // below it, whichever sign s has.
            y = (float) (originY - parabolaB * Math.pow(offsetX, 2)) - offsetX * parabolaA;


            // 设置半径
            radius = baseParticleSize + (targetRadius - baseParticleSize) * scaledTime;
        }
    }

    /**
     * Fills a ten-point star of straight segments that alternate between five outer points at
     * radius R and five inner points at a smaller radius, all centered on cx, cy.
     */
    private void drawCurvedStar(Canvas canvas, Paint paint,float cx,float cy ,float R){

        vertices[0][0] = 0;
        vertices[0][1] = R;

        vertices[1][0] = R * cos18;
        vertices[1][1] = R * sin18;

        vertices[2][0] = R * sin36;
        vertices[2][1] = -R * cos36;

        vertices[3][0] = -vertices[2][0];
        vertices[3][1] = vertices[2][1];

        vertices[4][0] = -vertices[1][0];
        vertices[4][1] = vertices[1][1];

        // The inner radius is R·sin18/cos36, about 0.38R, so an R of 5 px gives about 1.9 px.
        float r = R * sin18/cos36;

        controlPoints[0][0] = 0;
        controlPoints[0][1] = -r;

        controlPoints[1][0] = -r * cos18;
        controlPoints[1][1] = -r * sin18;

        controlPoints[2][0] = -r * cos36;
        controlPoints[2][1] = r * sin36;

        // Built from point 2 by swapping its coordinates and negating the new y, before the
        // translation below changes point 2.
        controlPoints[3][0] = controlPoints[2][1];
        controlPoints[3][1] = -controlPoints[2][0];

        controlPoints[4][0] = -controlPoints[1][0];
        controlPoints[4][1] = controlPoints[1][1];

        // Offsets are added only after every mirrored point has been read, since the mirrors copy
        // untranslated values.
        for(int i = 0; i < 5; i++){
            vertices[i][0] += cx;
            vertices[i][1] += cy;

            controlPoints[i][0] += cx;
            controlPoints[i][1] += cy;
        }
        paint.setStyle(Paint.Style.FILL);
        Path path = new Path();

        path.moveTo(vertices[0][0],vertices[0][1]);
        path.lineTo(controlPoints[3][0], controlPoints[3][1]);
        path.lineTo(vertices[1][0],vertices[1][1]);
        path.lineTo(controlPoints[4][0],controlPoints[4][1]);
        path.lineTo(vertices[2][0],vertices[2][1]);
        path.lineTo(controlPoints[0][0],controlPoints[0][1]);
        path.lineTo(vertices[3][0],vertices[3][1]);
        path.lineTo(controlPoints[1][0],controlPoints[1][1]);
        path.lineTo(vertices[4][0],vertices[4][1]);
        path.lineTo(controlPoints[2][0],controlPoints[2][1]);
        path.close();

        canvas.drawPath(path,paint);
    }

    /**
     * Fills a triangle with its corners at distance R from cx, cy: one at +R on the y axis and two
     * at ±R·cos30 across and R·sin30 on the other side.
     */
    private void drawTriangle(Canvas canvas, float cx, float cy, float R,Paint paint){

        vertices[0][0] = 0;
        vertices[0][1] = R;

        vertices[1][0] = R * cos30;
        vertices[1][1] = -R * sin30;

        vertices[2][0] = -vertices[1][0];
        vertices[2][1] = vertices[1][1];

        for(int i = 0; i < 3; i++){
            vertices[i][0] += cx;
            vertices[i][1] += cy;
        }
        paint.setStyle(Paint.Style.FILL);
        Path path = new Path();
        path.moveTo(vertices[0][0],vertices[0][1]);
        path.lineTo(vertices[1][0],vertices[1][1]);
        path.lineTo(vertices[2][0],vertices[2][1]);
        path.close();
        canvas.drawPath(path,paint);

    }

    /**
     * 0.017453289 approximates pi/180, so 18 degrees gives about 0.314 radians.
     */
    private float toRadians(float degree){
        return degree * 0.017453289f;
    }
    /**
     * Builds one particle with random motion and timing inside bounds; called from the constructor
     * after bounds is set.
     */
    private Particle createParticle(int source, Random random){

        Particle result = new Particle();

        result.color = source;
        result.radius = baseParticleSize;

        // 决定大颗粒还是小颗粒
        if(random.nextFloat() < 0.2f){
            // About one particle in five grows toward a target between base and maximum, e.g. 2 +
            // (5 - 2)·0.5 = 3.5 dp; the rest shrink toward a target between minimum and base.
            result.targetRadius = result.radius + (maxParticleSize - result.radius) * random.nextFloat();
        }else{
            result.targetRadius = minParticleSize + (result.radius - minParticleSize) * random.nextFloat();
        }


        // 粒子以抛物线的方式散开
        float f = random.nextFloat();
        // Peak height is 20% to 38% of the bounds height; for f at or above 0.2 it can rise by up
        // to another 20%.
        result.maxHeight = bounds.height() * (0.2f + 0.18f * random.nextFloat());

        if(f >= 0.2f){
            result.maxHeight += (0.2f * result.maxHeight * random.nextFloat());
        }
        // 控制横向运动方向以及整体范围
        result.horizontalSpeed = bounds.height() * (random.nextFloat() - 0.5f) * 1.8f;
        // The same f also damps sideways speed: f below 0.2 keeps the full ±0.9 times bounds
        // height, f in [0.2, 0.8) keeps 60% and f from 0.8 keeps 30%, so the arcs boosted in
        // height are also narrower.
        if(f >= 0.2f){
            result.horizontalSpeed *= (f < 0.8f? 0.6f:0.3f);
        }


        // Coefficients chosen so the y formula in advance peaks at maxHeight halfway along and
        // returns to originY at scaledTime 1.
        result.parabolaA = 4 * result.maxHeight / result.horizontalSpeed;
        result.parabolaB = -result.parabolaA / result.horizontalSpeed;

        // Origins are jittered by up to half the spread range either way from the center of
        // bounds.
        result.originX = bounds.centerX() + spreadRange * (random.nextFloat() - 0.5f);
        result.x = result.originX;
        result.originY = bounds.centerY() + spreadRange * (random.nextFloat() - 0.5f);
        result.y = result.originY;

        // startDelay below 0.14 and endFraction below 0.4 keep their sum under 0.54, so the window
        // length that advance divides by stays positive.
        result.startDelay = 0.14f * random.nextFloat();
        result.endFraction = 0.4f * random.nextFloat();
        result.alpha = 1f;
        return result;
    }


    /**
     * Returns false once the animator is not started, which lets the host tell the burst is over.
     * A NoSuchMethodError from isStarted is logged and drawing goes on.
     */
    @SuppressLint("NewApi")
    public boolean draw(Canvas canvas){
        try {
            if (!isStarted()) {
                return false;
            }
        }catch (NoSuchMethodError e){
            e.printStackTrace();
        }
        int shapeIndex = 0;
        for (Particle p : particles) {
            // Every particle reads the same animated value within one frame.
            float pct = (Float) getAnimatedValue();
            p.advance(pct);
            if (p.alpha > 0) {
                paint.setColor(p.color);
                paint.setAntiAlias(true);
				// Multiplies the color's own alpha by the particle's fade, e.g. 255 at 0.5 gives
				// 127.
				paint.setAlpha((int) (Color.alpha(p.color) * p.alpha));
                if(shapeIndex % shapeCount == 0){
                    canvas.drawCircle(p.x, p.y, p.radius * 1, paint);
                }else if(shapeIndex % shapeCount == 1){
                    drawCurvedStar(canvas, paint, p.x,p.y,p.radius * 1);
                }else if(shapeIndex % shapeCount == 2){
                    drawTriangle(canvas, p.x, p.y, 1 * p.radius ,paint);
                }
            }
            // Counted for hidden particles too, so each particle keeps the same shape in every
            // frame.
            shapeIndex += 1;
        }
        // Requests the next frame about 20 ms later for the whole host view; the loop ends when
        // draw returns false before reaching this.
        host.postInvalidateDelayed(20);
        return true;
    }

    /**
     * Invalidates only bounds to get the first draw; later frames are requested by draw.
     */
    @Override
    public void start(){
        super.start();
        host.invalidate(bounds);
    }
}

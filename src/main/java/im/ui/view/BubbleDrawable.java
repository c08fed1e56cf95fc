/*
 * Draws a speech-bubble shape: a rectangle with corners rounded to 4dp and a triangular arrow on
 * one edge. draw rebuilds one Path on each call from the current bounds, shapeType, arrowPosition,
 * arrowWidth and offsetY, which is the arrow's depth. The rectangle is shrunk by that depth so the
 * tip stays inside the bounds. When the drawable is built with a stroke color, the path is first
 * painted in that color with a shadow, then filled white over it.
 */
package im.ui.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

public class BubbleDrawable extends Drawable {
    /**
     * The shape value picks the edge that gets the arrow: SHAPE_LEFT puts it on the top edge
     * pointing up, SHAPE_TOP on the bottom pointing down, SHAPE_RIGHT on the left pointing left,
     * and any other value on the right pointing right.
     */
    public static int SHAPE_LEFT =0;
    public static int SHAPE_TOP=1;
    public static int SHAPE_RIGHT=2;
    public static int SHAPE_BOTTOM=3;
    /**
     * ARROW_CENTER places the arrow base arrowHeight pixels from the start of its edge, and
     * ARROW_END the same distance from the end. Any other value, ARROW_START included, centers it.
     */
    public static int ARROW_CENTER = 4;
    public static int ARROW_END = 5;
    public static int ARROW_START = 6;


    int shapeType = SHAPE_BOTTOM;
    int arrowPosition = ARROW_START;
    /**
     * Used as the arrow's distance from the end of its edge, not as its depth; offsetY is the
     * depth and arrowWidth is the base width.
     */
    int arrowHeight = 20;
    int arrowWidth = 0;
    int offsetY=0;
    /**
     * Extra inset used only by the SHAPE_LEFT path; 4 with the stroke constructor, 0 otherwise.
     */
    int cornerRadius = 0;
    private Paint fillPaint;
    private Paint strokePaint;
    private Path path;

    public BubbleDrawable(){
        fillPaint = new Paint();
        fillPaint.setColor(Color.parseColor("#D5E3D5"));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        this.path = new Path();
    }

    public BubbleDrawable(String fillColor, int shapeType, int arrowPosition, int arrowHeight,int offsetY, int arrowWidth){
        fillPaint = new Paint();
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        fillPaint.setColor(Color.parseColor(fillColor));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        this.path = new Path();
        this.shapeType = shapeType;
        this.arrowPosition = arrowPosition;
        this.arrowHeight = arrowHeight;
        this.arrowWidth = arrowWidth;
        this.offsetY = offsetY;
    }



    public BubbleDrawable(int strokeColor, int shapeType, int arrowPosition, int arrowHeight,int offsetY, int arrowWidth){
        // The stroke paint keeps Paint's default FILL style, so it paints the whole shape under
        // the white fill. Only its shadow, offset 5px right and down, shows at the edges.
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setShadowLayer(10.0f, 5.0f, 5.0f, strokeColor);
        this.path = new Path();
        this.shapeType = shapeType;
        this.arrowPosition = arrowPosition;
        this.arrowHeight = arrowHeight;
        this.arrowWidth = arrowWidth;
        this.offsetY = offsetY;
        this.cornerRadius= 4;
    }



    @Override
    public void draw(Canvas canvas) {
        int a = arrowWidth;
        int long1 = offsetY;
        int k = getBounds().width();
        int l = getBounds().height();
        // Corner radius b is 4dp converted with the system density, e.g. 8px at density 2.
        float factor = Resources.getSystem().getDisplayMetrics().density;
        float b = 4 * factor;
        float x=0;
        // The arrow depth offsetY is taken off the height for top and bottom arrows and off the
        // width for side arrows, and x is where the arrow base starts along its edge. Example with
        // default placement, bounds 200×100, offsetY 10 and arrowWidth 20: a right-edge arrow gets
        // k = 190 and x = (100 − 20)/2 = 40, so its tip is at (200, 50).
        if (shapeType==SHAPE_LEFT) {
            l -= long1;
            if (arrowPosition==ARROW_CENTER)
                x=arrowHeight;
            else if (arrowPosition==ARROW_END)
                x=k-arrowHeight-a;
            else
                x = (k - a) / (float) 2.0;
        } else if (shapeType==SHAPE_TOP) {
            l -= long1;
            if (arrowPosition==ARROW_CENTER)
                x=arrowHeight;
            else if (arrowPosition==ARROW_END)
                x=k-arrowHeight-a;
            else
                x = (k - a) / (float) 2.0;
        } else if (shapeType==SHAPE_RIGHT) {
            k -= long1;
            if (arrowPosition==ARROW_CENTER)
                x=arrowHeight;
            else if (arrowPosition==ARROW_END)
                x=l-arrowHeight-a;
            else
                x = (l - a) / (float) 2.0;
        } else {
            if (arrowPosition==ARROW_CENTER)
                x=arrowHeight;
            else if (arrowPosition==ARROW_END)
                x=l-arrowHeight-a;
            else
                x = (l - a) / (float) 2.0;
            k -= long1;
        }
        // The Path is reused, so it must be reset before each rebuild.
        path.reset();
        if (shapeType==SHAPE_LEFT) {
            //上边--》左边
            path.moveTo(b+cornerRadius, long1);
            // The body starts at y = offsetY and the tip rises to y = cornerRadius. cornerRadius
            // also insets the body, so the stroke constructor gives a smaller body with its tip at
            // y = 4.
            path.lineTo(x+cornerRadius, long1);
            // a/2 is integer division, so an odd arrow width puts the tip half a pixel left of
            // center.
            path.lineTo(x + a/2,  cornerRadius);
            path.lineTo(x + a-cornerRadius, long1);
            path.lineTo(k - b - cornerRadius, long1);
            path.arcTo(new RectF(k - 2*b - cornerRadius, long1+cornerRadius, k - cornerRadius, long1+ 2*b+cornerRadius), -90, 90);
            path.lineTo(k-cornerRadius, l-b + long1 - cornerRadius);
            path.arcTo(new RectF(k - 2 *b - cornerRadius, l-2*b + long1 - cornerRadius, k - cornerRadius, l+long1- cornerRadius), 0, 90);
            path.lineTo(cornerRadius+b, l+long1-cornerRadius);
            path.arcTo(new RectF(cornerRadius, l + long1 - 2 * b-cornerRadius, cornerRadius+ 2 * b, l+long1- cornerRadius), 90, 90);
            path.lineTo(cornerRadius, b+ long1 + cornerRadius);
            path.arcTo(new RectF(cornerRadius, long1+cornerRadius, cornerRadius+2 *b, long1+ b *2+ cornerRadius), 180, 90);

        } else if (shapeType==SHAPE_TOP) {
            //左边-》顶部
            path.moveTo(b, 0);
            path.lineTo(k - b, 0);
            path.arcTo(new RectF(k - 2 * b, 0, k, 0 + 2 * b), -90, 90);
            path.lineTo(k, l-b);
            path.arcTo(new RectF(k - 2 * b, l - 2 * b, k, l), 0, 90);
            path.lineTo(x + a, l);
            // The tip lies offsetY below l, which is the bounds height less offsetY, so it touches the bottom edge.
            path.lineTo(x+a/2, l+long1);
            path.lineTo(x, l);
            path.lineTo(b, l);
            path.arcTo(new RectF(0, l-2*b, b*2, l), 90, 90);
            path.lineTo(0, b);
            path.arcTo(new RectF(0, 0, b*2, b*2), 180, 90);
        } else if (shapeType==SHAPE_RIGHT) {
            //三角在左边
            path.moveTo(long1, b);
            // The body is shifted right by offsetY, leaving room for the tip at x = 0.
            path.lineTo(long1, x);
            path.lineTo(0, x + a/2);
            path.lineTo(long1, x+a);
            path.lineTo(long1, l-b);
            path.arcTo(new RectF(long1, l-b*2, long1+b*2, l), 90, 90);
            path.lineTo(long1 + k - b, l);
            path.arcTo(new RectF(long1 + k - 2 * b, l - 2 * b, long1+k, l), 0, 90);
            path.lineTo(long1+k, b);
            path.arcTo(new RectF(long1+k - 2 * b, 0, long1+k, 0 + 2 * b), -90, 90);
            path.lineTo(long1+b, 0);
            path.arcTo(new RectF(long1, 0, long1+b*2, 0+2*b), 180, 90);
        } else {
            path.moveTo(b, 0);
            path.lineTo(k - b, 0);
            path.arcTo(new RectF(k - 2 * b, 0, k, 0 + 2 * b), -90, 90);
            path.lineTo(k, b);
            path.lineTo(k,x);
            // The tip sticks out offsetY past the shrunk width k and reaches the right bound.
            path.lineTo(k+long1,x+a/2);
            path.lineTo(k,x+a);
            path.lineTo(k, l-b);
            path.arcTo(new RectF(k - 2 * b, l - 2 * b, k, l), 0, 90);
            path.lineTo(b, l);
            path.arcTo(new RectF(0, l-2*b, b*2, l), 90, 90);
            path.lineTo(0, b);
            path.arcTo(new RectF(0, 0, b*2, b*2), 180, 90);
        }
        path.close();
        // The stroke is drawn first so the fill covers it.
        if (strokePaint!=null)
            canvas.drawPath(path, strokePaint);
        canvas.drawPath(path, fillPaint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}

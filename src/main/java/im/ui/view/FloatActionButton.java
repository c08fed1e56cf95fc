/*
 * Custom view that draws an icon, scaled to 60 percent of its bitmap size, in its bottom-right
 * corner. The icon comes from the drawable styleable attribute when the two-argument constructor
 * is used, or from setDrawable later; the other constructors leave it null until then. setColor
 * and setShadow only change shadowPaint and trigger a redraw.
 */
package im.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import app.resourceids.StyleableIds;

public class FloatActionButton extends View {

    private int color;
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap iconBitmap;

    public FloatActionButton(Context context) {
        super(context);
    }

    public FloatActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only this constructor reads XML attributes; the drawable is cast straight to BitmapDrawable,
     * so it must be one.
     */
    @TargetApi(13)
    public FloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableIds.FloatingActionButton);
        Drawable icon = a.getDrawable(
                StyleableIds.FloatingActionButton_drawable);
        if (icon != null) {
            Bitmap bm = ((BitmapDrawable) icon).getBitmap();
            Matrix matrix = new Matrix();

            int w = bm.getWidth();
            int h = bm.getHeight();

            // Scaling by 0.6 on both axes makes createBitmap return a smaller copy; a 100 by 80
            // icon becomes 60 by 48.
            matrix.postScale(0.6f, 0.6f);

            iconBitmap = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
        }

        // Clearing willNotDraw makes sure onDraw is called.
        this.setWillNotDraw(false);
        shadowPaint.setAntiAlias(true);
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (iconBitmap != null) {
            // Offsets of view size minus icon size put the icon flush with the bottom-right
            // corner; a 60 by 48 icon in a 120 by 120 view is drawn at (60, 72).
            canvas.drawBitmap(iconBitmap, getWidth() - iconBitmap.getWidth(), getHeight() - iconBitmap.getHeight(), bitmapPaint);
        }
    }

    public void setColor(int mColor) {
        this.color = mColor;
        shadowPaint.setColor(mColor);
        this.invalidate();
    }

    /**
     * Same 60 percent scaling as the XML path; the resource must also be a BitmapDrawable.
     */
    public void setDrawable(int drawable) {
        Bitmap bm = ((BitmapDrawable) getResources().getDrawable(drawable)).getBitmap();
        Matrix matrix = new Matrix();

        int w = bm.getWidth();
        int h = bm.getHeight();

        matrix.postScale(0.6f, 0.6f);

        iconBitmap = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
        invalidate();
    }

    public void setShadow(float mShadowRadius, float mShadowPositionX, float mShadowPositionY, int mShadowColor) {
        shadowPaint.setShadowLayer(mShadowRadius, mShadowPositionX, mShadowPositionY, mShadowColor);
        this.invalidate();
    }
}

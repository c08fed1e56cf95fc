/*
 * Shows one bitmap by handing it to a new drawer and redrawing. Nothing is drawn until
 * setImageBitmap has been called.
 */
package im.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import ak.im.utils.ScreenUtils;

/**
 * Full-screen preview of one picture, drawn by a ZoomImageDrawer. scaleRatio is the scale that
 * fits the shown picture to the screen's width; the drawer scales from it.
 */
public class ImagePreView extends View {
    /**
     * Static, so the bitmap last set on any instance decides the value for all of them.
     */
    public static float scaleRatio = 1f;
    private ZoomImageDrawer drawer;

    public ImagePreView(Context context) {
        super(context);
    }

    public ImagePreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
        // A 1080-pixel screen and a 540-pixel-wide bitmap give 2.0; a zero width keeps 1 so there
        // is no division by zero.
        scaleRatio = bitmap.getWidth() == 0 ? 1f : ScreenUtils.screenWidth() * 1f / bitmap.getWidth();
        drawer = new ZoomImageDrawer(getContext(), bitmap);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawer != null) drawer.drawSelf(canvas, 0, 0, true);
    }
}

/*
 * Draws a scaled copy of a bitmap onto a canvas as a pannable viewport. The constructor and zoom
 * build scaledBitmap from the unchanged source at ImagePreView.scaleRatio, times the zoom factor
 * in zoom, and compute the largest pan offsets. drawSelf adds the pan delta, clamps it, and copies
 * the screen-sized window at that offset to the canvas. The vertical limit uses a visible height
 * of seven eighths of the screen.
 */
package im.ui.view;

import ak.im.utils.Log;
import ak.im.utils.ScreenUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 用于缩放图片
 *
 */
public class ZoomImageDrawer {

    /**
     * Kept unscaled so that each zoom rescales from the source instead of compounding earlier
     * scaling.
     */
    private Bitmap sourceBitmap;

    private int offsetY = 0;


    private int offsetX = 0;

    /**
     * Scaled size minus the viewport. It is negative when the image is smaller than the screen;
     * for example, an 800-wide image on a 1080-wide screen gives -280.
     */
    private int maxOffsetX = 0;


    private int maxOffsetY = 0;

    private Bitmap scaledBitmap;



	  public ZoomImageDrawer(Context context, Bitmap bitmap) {
	        this.sourceBitmap = bitmap;
			  Matrix matrix = new Matrix();
			  matrix.postScale(ImagePreView.scaleRatio,ImagePreView.scaleRatio);
			  scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	      maxOffsetY = scaledBitmap.getHeight() - ScreenUtils.screenHeight()*7/8;
	      maxOffsetX = scaledBitmap.getWidth() - ScreenUtils.screenWidth();
    }

    public void drawSelf(Canvas canvas, float offX, float offY, boolean isCenter) {
        offsetY += offY;
        offsetX += offX;
        // Paints the whole screen with a default Paint, which is a black fill, so the previous
        // frame does not show around a small image.
        canvas.drawRect(0,0, ScreenUtils.screenWidth(), ScreenUtils.screenHeight(), new Paint());
        // For a wider image the offset is clamped to [0, maxOffsetX]. For a narrower one,
        // maxOffsetX is negative and the clamp is [maxOffsetX, 0]; a negative source left edge
        // draws the image further right. With isCenter, 800 wide on 1080 gives -(1080-800)/2 =
        // -140, leaving 140 px on each side.
        if (ScreenUtils.screenWidth() < scaledBitmap.getWidth()) {
            if (offsetX < 0) {
                offsetX = 0;
            }
            if (offsetX > maxOffsetX) {
                offsetX = maxOffsetX;
            }
        } else {
            if (offsetX > 0) {
                offsetX = 0;
            }
            if (offsetX < maxOffsetX) {
                offsetX = maxOffsetX;
            }
            if (isCenter) {
                offsetX = -(ScreenUtils.screenWidth() - scaledBitmap.getWidth()) / 2;
            }
        }
        // Same clamping vertically, but the limit uses seven eighths of the screen height while
        // centring uses the full height.
        if (ScreenUtils.screenHeight()*7/8 < scaledBitmap.getHeight()) {
            if (offsetY < 0) {
                offsetY = 0;
            }
            if (offsetY > maxOffsetY) {
                offsetY = maxOffsetY;
            }
        } else {
            if (offsetY > 0) {
                offsetY = 0;
            }
            if (offsetY < maxOffsetY) {
                offsetY = maxOffsetY;
            }
            if (isCenter) {
                offsetY = -(ScreenUtils.screenHeight() - scaledBitmap.getHeight()) / 2;
            }
        }
        // The source window and the destination have the same size, so this draw adds no scaling;
        // all scaling happened in createBitmap.
        Rect scrRect = new Rect(offsetX, offsetY, offsetX + ScreenUtils.screenWidth(), offsetY + ScreenUtils.screenHeight());
        RectF dstRect = new RectF(0, 0, ScreenUtils.screenWidth(), ScreenUtils.screenHeight());
        canvas.drawBitmap(scaledBitmap, scrRect, dstRect, null);

    }

    /**
     * The zoom factor multiplies the base ratio; for example, a ratio of 1.5 and f of 2 scale the
     * source 3 times. The limits are then rebuilt and the image is drawn centred with no pan
     * delta. If createBitmap runs out of memory, the previous scaledBitmap and limits stay in
     * place.
     */
    public void zoom(Canvas canvas, float f) {
        Matrix matrix = new Matrix();
		    matrix.postScale(ImagePreView.scaleRatio*f,ImagePreView.scaleRatio*f);
		    try {
				Log.d("ImageBackGround", "width :"+sourceBitmap.getWidth() +" hight :"+sourceBitmap.getHeight() +" matrix :"+matrix);
		        scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
		        maxOffsetY = scaledBitmap.getHeight() - ScreenUtils.screenHeight()*7/8;
		        maxOffsetX = scaledBitmap.getWidth() - ScreenUtils.screenWidth();
		        drawSelf(canvas, 0, 0, true);
	        }catch (OutOfMemoryError e){
				Log.d("ImageBackGround", "OutOfMemoryError :" , e);
	        }catch (Exception we){
            }
	    }
}

/*
 * Each method draws onto a new ARGB_8888 bitmap and leaves its inputs untouched, so the caller
 * owns both and frees them. recycle ignores null and bitmaps already recycled.
 */
package com.almetix.iapppdf.company.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Bitmap helpers of the area handwriting: the typed name as a bitmap, a time watermark on the
 * handwriting, and the two joined one above the other.
 */
public class BitmapUtil {

	/** The text of the view drawn in black at the view's text size on a transparent bitmap. */
	public static Bitmap getTextBitmap(TextView textView) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(textView.getTextSize());
		String text = textView.getText().toString();
		Paint.FontMetrics fm = paint.getFontMetrics();
		// The max with 1 matters for empty text, which measures 0 wide; createBitmap refuses a
		// size of 0.
		int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
		// ascent is negative, so with ascent -11.1 and descent 2.9 the bitmap is ceil(14.0) = 14
		// pixels tall.
		int height = Math.max(1, (int) Math.ceil(fm.descent - fm.ascent));
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The baseline at -ascent keeps the glyph tops inside the bitmap.
		new Canvas(bitmap).drawText(text, 0, -fm.ascent, paint);
		return bitmap;
	}

	/** A copy of the bitmap with the current date and time written small in its bottom right corner. */
	public static Bitmap addWaterMark(Bitmap src) {
		Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.GRAY);
		paint.setAlpha(160);
		// A twelfth of the height, at least 10: a 240 pixel tall bitmap gets 20 pixel text.
		paint.setTextSize(Math.max(10f, out.getHeight() / 12f));
		String mark = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
		// Right aligned 4 pixels in; clamped to 0 when the mark is wider than the bitmap.
		float x = Math.max(0f, out.getWidth() - paint.measureText(mark) - 4f);
		new Canvas(out).drawText(mark, x, out.getHeight() - paint.descent() - 2f, paint);
		return out;
	}

	/** top above bottom, both from the left edge, on a bitmap as wide as the wider one. */
	public static Bitmap groupBitmap(Bitmap top, Bitmap bottom) {
		Bitmap out = Bitmap.createBitmap(Math.max(top.getWidth(), bottom.getWidth()),
				top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawBitmap(top, 0, 0, null);
		canvas.drawBitmap(bottom, 0, top.getHeight(), null);
		return out;
	}

	public static void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}

/*
 * The true flag filters while scaling, which smooths strokes; null, or a width or height of 0 or
 * less, returns the input untouched.
 */
package com.almetix.signature.commen;

import android.graphics.Bitmap;

/** Bitmap helper of the signature pad. */
public class BitmapUtil {
	/** The bitmap scaled to width x height; a non-positive size gives the bitmap itself. */
	public static Bitmap getSizedBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}

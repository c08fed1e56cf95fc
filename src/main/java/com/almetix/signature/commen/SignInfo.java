/*
 * A mutable holder whose fields start at 0 or null and are set one by one. Nothing ties bitmap's
 * own size to width and height, so a caller setting one keeps the other in step.
 */
package com.almetix.signature.commen;

import android.graphics.Bitmap;

/** A signature cropped out of a handwriting bitmap: its box in that bitmap and the cropped image. */
public class SignInfo {
	private int x;
	private int y;
	private int width;
	private int height;
	private Bitmap bitmap;

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}

/*
 * Public mutable fields with no checks; any int, negative included, is stored.
 */
package com.almetix.signature.commen;

/** Width and height in pixels of the canvas an image is saved onto (see FileUtils#saveImage). */
public class Size {
	public int width;
	public int height;

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}
}

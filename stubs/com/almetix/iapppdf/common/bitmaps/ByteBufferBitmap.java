package com.almetix.iapppdf.common.bitmaps;

import android.graphics.Bitmap;

/** Stand-in for part of the PDF SDK that the first commit lacks (its viewer framework); written from the calls in com.almetix.*. A rendered page: its pixels (ARGB) and size. */
public class ByteBufferBitmap {

    public final int width;
    public final int height;
    private final int[] pixels;

    public ByteBufferBitmap(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    public BitmapRef toBitmap() {
        return new BitmapRef(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
    }
}

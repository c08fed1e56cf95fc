package com.almetix.iapppdf.common.bitmaps;

import android.graphics.Bitmap;

/** Stand-in for part of the PDF SDK that the first commit lacks (its viewer framework); written from the calls in com.almetix.*. A bitmap handed out by {@link ByteBufferBitmap#toBitmap()}. */
public class BitmapRef {

    private final Bitmap bitmap;

    public BitmapRef(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}

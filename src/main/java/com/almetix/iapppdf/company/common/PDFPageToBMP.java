/*
 * The 14-byte file header and the 40-byte info header come first, written little-endian by putInt.
 * The unset header fields stay 0, which leaves the image uncompressed.
 */
package com.almetix.iapppdf.company.common;

import android.graphics.Bitmap;

/** Encodes a rendered page as a 24-bit Windows BMP file. */
public class PDFPageToBMP {

    /** The bytes of a bottom-up 24-bit BMP of the bitmap, rows padded to 4 bytes. */
    public byte[] createBMPBuffer(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Rows hold 3 bytes a pixel, rounded up to a multiple of 4: width 5 needs 15 bytes, padded
        // to 16.
        int rowSize = (w * 3 + 3) & ~3;
        int imageSize = rowSize * h;
        byte[] buf = new byte[54 + imageSize];
        buf[0] = 'B';
        buf[1] = 'M';
        putInt(buf, 2, buf.length);
        putInt(buf, 10, 54);
        putInt(buf, 14, 40);
        putInt(buf, 18, w);
        putInt(buf, 22, h);
        buf[26] = 1;
        buf[28] = 24;
        putInt(buf, 34, imageSize);
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            // Output row y takes bitmap row h-1-y, read one row at a time to keep memory small.
            bitmap.getPixels(row, 0, w, 0, h - 1 - y, w, 1);
            int p = 54 + y * rowSize;
            for (int x = 0; x < w; x++) {
                int c = row[x];
                // Bytes go blue, green, red; alpha is dropped.
                buf[p++] = (byte) c;
                buf[p++] = (byte) (c >> 8);
                buf[p++] = (byte) (c >> 16);
            }
        }
        return buf;
    }

    private static void putInt(byte[] buf, int off, int v) {
        buf[off] = (byte) v;
        buf[off + 1] = (byte) (v >> 8);
        buf[off + 2] = (byte) (v >> 16);
        buf[off + 3] = (byte) (v >> 24);
    }
}

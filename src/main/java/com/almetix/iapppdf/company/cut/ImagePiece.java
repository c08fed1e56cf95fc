/*
 * Immutable. ImageSplitter sets index to row times column count plus column, counted from 0 at the
 * top left, and sets filePath even when saving failed.
 */
package com.almetix.iapppdf.company.cut;

import android.graphics.Bitmap;

/** One piece of a split image: its bitmap, its place in the grid and the file it was saved to. */
public class ImagePiece {
    private final Bitmap bitmap;
    private final int index;
    private final String filePath;

    public ImagePiece(Bitmap bitmap, int index, String filePath) {
        this.bitmap = bitmap;
        this.index = index;
        this.filePath = filePath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getIndex() {
        return index;
    }

    public String getFilePath() {
        return filePath;
    }
}

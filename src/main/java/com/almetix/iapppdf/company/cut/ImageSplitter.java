/*
 * split returns every piece in index order with its bitmap, even when its file could not be
 * written; such failures are only logged.
 */
package com.almetix.iapppdf.company.cut;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a seal image into xPiece columns by yPiece rows (for a seal across page edges) and saves
 * each piece as a PNG named filePrefix + index + ".png", row by row from the top left.
 */
public class ImageSplitter {
    private static final String TAG = "ImageSplitter";

    public static List<ImagePiece> split(Bitmap bitmap, int xPiece, int yPiece, String filePrefix) {
        List<ImagePiece> pieces = new ArrayList<ImagePiece>(xPiece * yPiece);
        // Counts must be at least 1 and at most the bitmap's size, or the division fails or
        // createBitmap gets a width or height of 0. Example: 100 pixels in 3 columns gives widths
        // 33, 33 and 34.
        int pieceWidth = bitmap.getWidth() / xPiece;
        int pieceHeight = bitmap.getHeight() / yPiece;
        for (int row = 0; row < yPiece; row++) {
            for (int col = 0; col < xPiece; col++) {
                int index = row * xPiece + col;
                // The last column and row take the pixels left over by the division.
                int w = col == xPiece - 1 ? bitmap.getWidth() - col * pieceWidth : pieceWidth;
                int h = row == yPiece - 1 ? bitmap.getHeight() - row * pieceHeight : pieceHeight;
                // Pieces are cut at multiples of the base size, so only the last row and column
                // differ in size.
                Bitmap piece = Bitmap.createBitmap(bitmap, col * pieceWidth, row * pieceHeight, w, h);
                String path = filePrefix + index + ".png";
                try (FileOutputStream out = new FileOutputStream(path)) {
                    // PNG is lossless, so the quality 100 is ignored.
                    piece.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    Log.e(TAG, "could not save piece " + path + ": " + e);
                }
                pieces.add(new ImagePiece(piece, index, path));
            }
        }
        return pieces;
    }
}

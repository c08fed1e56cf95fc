/*
 * Encodes text into 600-px black-on-white QR bitmaps, optionally with a centred logo. It decodes
 * codes from image files or from NV21 camera frames, and both decode paths build a LuminanceSource
 * and share one private decode. Failures are logged or turned into null rather than thrown.
 */
package ak.im.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

import io.reactivex.Observable;

/** QR codes of share links and invitations, drawn black on white with ZXing. */
public class QRCodeUtil {
    /** Side of a code in pixels. */
    private static final int SIZE = 600;

    /** The code of content, made off the caller's thread when subscribed on one. */
    public static Observable<Bitmap> getQRCode(String content) {
        // RxJava 2 allows no null values, so content that cannot be encoded makes the Observable
        // end with a NullPointerException.
        return Observable.fromCallable(() -> encodeAsBitmapT(content, null));
    }

    /**
     * The code of content; with a logo, the logo is drawn over its middle fifth (the high error
     * correction keeps it readable). Null when the content can't be encoded.
     */
    public static Bitmap encodeAsBitmapT(String content, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Level H can recover about 30% of damaged codewords, which is what lets a logo cover the
        // middle.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // The quiet zone is shrunk to one module, so the code fills nearly the whole 600-px
        // square.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // IllegalArgumentException is caught as well, for input such as empty content.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
        } catch (WriterException | IllegalArgumentException e) {
            Log.w("QRCodeUtil", "encode failed: " + e.getMessage());
            return null;
        }
        // The matrix's own size is used rather than SIZE, so the pixel loop always matches what
        // the writer produced.
        int w = matrix.getWidth(), h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        if (logo != null) {
            // A bitmap created from a pixel array is immutable, so a mutable copy is needed before
            // drawing the logo.
            Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            // With w = 600, the logo gets a 120-px square at (240, 240).
            int side = w / 5;
            int left = (w - side) / 2, top = (h - side) / 2;
            new Canvas(out).drawBitmap(logo, null, new Rect(left, top, left + side, top + side), null);
            return out;
        }
        return bitmap;
    }

    /** The text of the QR code in the picture at path (read at most 1024 px wide), or null when it holds none. */
    public static String decode(String path) {
        byte[] data;
        try {
            data = java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
        } catch (java.io.IOException | RuntimeException e) {
            Log.w("QRCodeUtil", "cannot read " + path + ": " + e.getMessage());
            return null;
        }
        android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // The first decode reads only the size and allocates no pixels.
        android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length, o);
        if (o.outWidth <= 0 || o.outHeight <= 0) return null;
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > 1024) o.inSampleSize *= 2;
        Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length, o);
        if (bitmap == null) return null;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return decode(new RGBLuminanceSource(w, h, pixels));
    }

    /** The text of a QR code in a camera frame (NV21: its luminance plane first), or null. */
    public static String decode(byte[] frame, int width, int height) {
        // Only the first width*height bytes, the luminance, are read, and the chroma that follows
        // is ignored.
        return decode(new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false));
    }

    private static String decode(LuminanceSource source) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER spends more time searching, to find codes that are small or skewed.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}

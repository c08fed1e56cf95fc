package ak.im.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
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
        return Observable.fromCallable(() -> encodeAsBitmapT(content, null));
    }

    /**
     * The code of content; with a logo, the logo is drawn over its middle fifth (the high error
     * correction keeps it readable). Null when the content can't be encoded.
     */
    public static Bitmap encodeAsBitmapT(String content, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
        } catch (WriterException | IllegalArgumentException e) {
            Log.w("QRCodeUtil", "encode failed: " + e.getMessage());
            return null;
        }
        int w = matrix.getWidth(), h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        if (logo != null) {
            Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            int side = w / 5;
            int left = (w - side) / 2, top = (h - side) / 2;
            new Canvas(out).drawBitmap(logo, null, new Rect(left, top, left + side, top + side), null);
            return out;
        }
        return bitmap;
    }
}

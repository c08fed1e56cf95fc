package ak.im.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import java.util.ArrayList;
import java.util.List;
import app.res.DrawableRes2;
import android.graphics.Bitmap;

/**
 * Blurs bitmaps on the CPU: three box-blur passes (each horizontal then vertical, edges clamped)
 * approximate a Gaussian blur of the given radius.
 */
public final class ImageBlurUtil {
    private ImageBlurUtil() {
    }

    /**
     * The blurred bitmap: {@code sentBitmap} itself when it may be reused and is mutable, else a copy.
     * A radius below 1 blurs nothing.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap.Config config = sentBitmap.getConfig() != null ? sentBitmap.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap : sentBitmap.copy(config, true);
        if (radius < 1) return bitmap;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pix = new int[w * h], tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int r = Math.max(1, radius / 3);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pix, tmp, w, h, r, 1, w);
            boxBlur(tmp, pix, h, w, r, w, 1);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** One pass along lines of {@code len} pixels ({@code step} apart; lines {@code lineStep} apart). */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, rs = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[base + clamp(i, len) * step];
                a += p >>> 24; rs += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = ((a / div) << 24) | ((rs / div) << 16) | ((g / div) << 8) | (b / div);
                int pAdd = in[base + clamp(i + r + 1, len) * step], pSub = in[base + clamp(i - r, len) * step];
                a += (pAdd >>> 24) - (pSub >>> 24);
                rs += ((pAdd >> 16) & 0xff) - ((pSub >> 16) & 0xff);
                g += ((pAdd >> 8) & 0xff) - ((pSub >> 8) & 0xff);
                b += (pAdd & 0xff) - (pSub & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }

    private static final int FRAME_COUNT = 8;
    private static final int BLUR_RADIUS = 12;
    private static final int SCALE_DOWN = 4;

    /**
     * A blurred copy of the source, the same size: scaled down, box-blurred both ways, scaled back.
     * Null when the source is null or recycled.
     */
    public static Bitmap blur(Context context, Bitmap source) {
        if (source == null || source.isRecycled()) return null;
        int w = Math.max(1, source.getWidth() / SCALE_DOWN), h = Math.max(1, source.getHeight() / SCALE_DOWN);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] px = new int[w * h];
        small.getPixels(px, 0, w, 0, 0, w, h);
        int r = Math.max(1, BLUR_RADIUS / SCALE_DOWN);
        boxBlur(px, w, h, r, true);
        boxBlur(px, w, h, r, false);
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(px, 0, w, 0, 0, w, h);
        if (small != source) small.recycle();
        Bitmap out = Bitmap.createScaledBitmap(blurred, source.getWidth(), source.getHeight(), true);
        if (out != blurred) blurred.recycle();
        return out;
    }

    private static void boxBlur(int[] px, int w, int h, int r, boolean horizontal) {
        int len = horizontal ? w : h, lines = horizontal ? h : w;
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < len; i++) line[i] = px[horizontal ? l * w + i : i * w + l];
            for (int i = 0; i < len; i++) {
                int a = 0, rr = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = line[k];
                    a += c >>> 24; rr += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; n++;
                }
                px[horizontal ? l * w + i : i * w + l] = (a / n) << 24 | (rr / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    /**
     * The slideshow frames: each is the blurred image with one horizontal band of the sharp image
     * drawn over it, the band moving down from frame to frame. Null when either image is missing.
     */
    public static List<Bitmap> getImageFrames(Bitmap sharp, Bitmap blurred, Context context) {
        if (sharp == null || blurred == null || sharp.isRecycled() || blurred.isRecycled()) return null;
        int w = sharp.getWidth(), h = sharp.getHeight();
        int band = Math.max(1, (h + FRAME_COUNT - 1) / FRAME_COUNT);
        List<Bitmap> frames = new ArrayList<>(FRAME_COUNT);
        for (int i = 0; i < FRAME_COUNT; i++) {
            Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);
            canvas.drawBitmap(blurred, null, new Rect(0, 0, w, h), null);
            Rect part = new Rect(0, i * band, w, Math.min(h, (i + 1) * band));
            canvas.drawBitmap(sharp, part, part, null);
            frames.add(frame);
        }
        return frames;
    }

    /**
     * The no-screenshot mark drawn over the preview, from the app's drawable at its own size.
     */
    public static Bitmap makeIcon(Context context) {
        Drawable d = context.getResources().getDrawable(DrawableRes2.ic_encrypted_noshot, null);
        int w = Math.max(1, d.getIntrinsicWidth()), h = Math.max(1, d.getIntrinsicHeight());
        Bitmap icon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(icon));
        return icon;
    }
}

package ak.im.utils;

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
}

/*
 * Blurs a 40 by 4 image that is black on the left half and white on the right. It then checks that
 * the result is gray at the edge, unchanged at both ends, and returned as a separate bitmap.
 */
package ak.im.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageBlurUtilTest {

    /** A black/white edge turns gray where they meet; far from it the colours stay; the original is untouched. */
    @Test
    public void blursAnEdgeOnACopy() {
        Bitmap src = Bitmap.createBitmap(40, 4, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++)
            for (int y = 0; y < 4; y++) src.setPixel(x, y, x < 20 ? Color.BLACK : Color.WHITE);
        // Radius 9, and false keeps src unchanged, as the last check shows.
        Bitmap out = ImageBlurUtil.doBlur(src, 9, false);
        int mid = Color.red(out.getPixel(20, 1));
        // The red channel at x = 20 must lie strictly between 40 and 215, so it is clearly gray.
        assertTrue(mid > 40 && mid < 215);
        // Column 0 is 20 pixels from the edge, beyond the radius of 9, so it stays black.
        assertEquals(Color.BLACK, out.getPixel(0, 1));
        assertEquals(Color.WHITE, out.getPixel(39, 1));
        assertEquals(Color.WHITE, src.getPixel(20, 1));
    }
}

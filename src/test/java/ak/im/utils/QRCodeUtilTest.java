/*
 * Round-trips text through QRCodeUtil. It encodes the text as a bitmap, decodes it from a PNG
 * file, and decodes it again from a camera-style frame built from the same pixels. A frame of
 * zeros must decode to null.
 */
package ak.im.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics mode makes Bitmap.compress and getPixel work on real pixel data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeUtilTest {

    /** A code drawn by encodeAsBitmapT reads back from a picture file and from a camera frame; a blank frame holds none. */
    @Test
    public void encodedCodeDecodesAgain() throws Exception {
        String text = "https://example.org/join?shareinfo=abc";
        Bitmap code = QRCodeUtil.encodeAsBitmapT(text, null);
        File file = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(text, QRCodeUtil.decode(file.getPath()));

        int w = code.getWidth(), h = code.getHeight();
        // A YUV 4:2:0 sized buffer: a w by h luminance plane followed by half as many chroma
        // bytes, which stay zero.
        byte[] frame = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            // The low byte of each ARGB pixel is its blue value, and for a black-and-white code it
            // serves as the luminance.
            for (int x = 0; x < w; x++) frame[y * w + x] = (byte) (code.getPixel(x, y) & 0xff);
        }
        assertEquals(text, QRCodeUtil.decode(frame, w, h));
        // An all-zero frame is a uniformly black picture holding no code.
        assertNull(QRCodeUtil.decode(new byte[w * h * 3 / 2], w, h));
    }
}

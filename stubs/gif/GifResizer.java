// Stands in for the native GIF resizer (package gif, a JNI library no registry serves). Without
// its native code the GIF is passed through at its own size: its bytes are copied unchanged.
package gif;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GifResizer {
    /** Writes the GIF read from in to out (here at its own size, not fitted to width x height); closes both. */
    public static void resizeGif(InputStream in, OutputStream out, int width, int height) throws IOException {
        try (InputStream i = in; OutputStream o = out) {
            byte[] buf = new byte[8192];
            for (int n; (n = i.read(buf)) > 0; ) o.write(buf, 0, n);
        }
    }
}

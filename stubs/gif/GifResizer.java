/*
 * Stand-in for the GIF resizer library the app uses for emoticons and picked GIFs (native GIF
 * codec, not served): reads every frame with the JVM's own GIF reader, scales it to fit the
 * asked size keeping its shape, and writes the frames again as an animated GIF (each frame with
 * the writer's default timing).
 */
package gif;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

public final class GifResizer {

    private GifResizer() {
    }

    public static void resizeGif(InputStream in, OutputStream out, int width, int height) throws IOException {
        try (InputStream source = in; OutputStream target = out;
             ImageInputStream input = ImageIO.createImageInputStream(source);
             ImageOutputStream output = ImageIO.createImageOutputStream(target)) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
            reader.setInput(input);
            writer.setOutput(output);
            writer.prepareWriteSequence(null);
            int frames = reader.getNumImages(true);
            for (int i = 0; i < frames; i++) {
                BufferedImage frame = reader.read(i);
                float scale = Math.min(1f, Math.min((float) width / frame.getWidth(), (float) height / frame.getHeight()));
                int w = Math.max(1, Math.round(frame.getWidth() * scale));
                int h = Math.max(1, Math.round(frame.getHeight() * scale));
                BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = scaled.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(frame, 0, 0, w, h, null);
                g.dispose();
                writer.writeToSequence(new IIOImage(scaled, null, null), null);
            }
            writer.endWriteSequence();
            reader.dispose();
            writer.dispose();
        }
    }
}

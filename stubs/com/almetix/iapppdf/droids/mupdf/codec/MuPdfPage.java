package com.almetix.iapppdf.droids.mupdf.codec;

import android.graphics.RectF;
import com.almetix.iapppdf.common.bitmaps.ByteBufferBitmap;
import com.almetix.iapppdf.core.ViewState;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

/**
 * Stand-in for the PDF SDK's native page binding (see {@link MuPdfDocument}): size, rotation, text and
 * rendering of one page, done with Apache PDFBox.
 */
public class MuPdfPage {

    final MuPdfDocument document;
    final int index;
    private final long handle;
    String id;

    MuPdfPage(MuPdfDocument document, int index, long handle) {
        this.document = document;
        this.index = index;
        this.handle = handle;
    }

    /** Opens a page (numbered from 1) of an open document and returns its handle, 0 if there is none. */
    public static long open(long docHandle, int pageNumber) {
        MuPdfDocument d = MuPdfDocument.doc(docHandle);
        if (d == null || pageNumber < 1 || pageNumber > d.getPageCount()) {
            return 0;
        }
        MuPdfPage page = new MuPdfPage(d, pageNumber - 1, MuPdfDocument.newHandle());
        MuPdfDocument.register(page);
        return page.handle;
    }

    public static void free(long docHandle, Long pageHandle) {
        MuPdfDocument.unregister(pageHandle);
    }

    private PDPage pdPage() {
        return document.pdf.getPage(index);
    }

    public long getPageHandle() {
        return handle;
    }

    /** The page's box in points, as shown (turned by its rotation). */
    public RectF getBounds() {
        PDRectangle box = pdPage().getCropBox();
        boolean turned = getRatote() % 180 != 0;
        return new RectF(0, 0, turned ? box.getHeight() : box.getWidth(), turned ? box.getWidth() : box.getHeight());
    }

    public int getWidth() {
        return (int) getBounds().width();
    }

    public int getHeight() {
        return (int) getBounds().height();
    }

    /** The page's rotation in degrees (0, 90, 180, 270). */
    public int getRatote() {
        return ((pdPage().getRotation() % 360) + 360) % 360;
    }

    /** Renders the part of the page given as fractions of it (0..1) into a width x height picture. */
    public ByteBufferBitmap renderBitmap(ViewState viewState, int width, int height, RectF pageSliceBounds) {
        width = Math.max(1, width);
        height = Math.max(1, height);
        RectF bounds = getBounds();
        float scale = Math.max(width / (bounds.width() * pageSliceBounds.width()), height / (bounds.height() * pageSliceBounds.height()));
        int[] pixels = new int[width * height];
        try {
            BufferedImage image;
            synchronized (document) {
                image = new PDFRenderer(document.pdf).renderImage(index, scale);
            }
            int x0 = (int) (pageSliceBounds.left * image.getWidth());
            int y0 = (int) (pageSliceBounds.top * image.getHeight());
            float sx = pageSliceBounds.width() * image.getWidth() / width;
            float sy = pageSliceBounds.height() * image.getHeight() / height;
            for (int y = 0; y < height; y++) {
                int iy = Math.min(image.getHeight() - 1, y0 + (int) (y * sy));
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = image.getRGB(Math.min(image.getWidth() - 1, x0 + (int) (x * sx)), iy);
                }
            }
        } catch (IOException e) {
            java.util.Arrays.fill(pixels, 0xFFFFFFFF);
        }
        return new ByteBufferBitmap(width, height, pixels);
    }

    /** Each character of the page with its box in points (from the top left). */
    public LinkedList<PageText> getPageAllText() {
        final LinkedList<PageText> texts = new LinkedList<PageText>();
        try {
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String text, List<TextPosition> positions) {
                    for (TextPosition tp : positions) {
                        float left = tp.getXDirAdj();
                        float bottom = tp.getYDirAdj();
                        texts.add(new PageText(tp.getUnicode(), new RectF(left, bottom - tp.getHeightDir(), left + tp.getWidthDirAdj(), bottom)));
                    }
                }
            };
            stripper.setSortByPosition(true);
            stripper.setStartPage(index + 1);
            stripper.setEndPage(index + 1);
            synchronized (document) {
                stripper.getText(document.pdf);
            }
        } catch (IOException e) {
            texts.clear();
        }
        return texts;
    }

    /** The boxes (points, from the top left) of each place where the text stands on the page. */
    public List<RectF> searchText1(String text) {
        List<RectF> found = new ArrayList<RectF>();
        if (text == null || text.isEmpty()) {
            return found;
        }
        List<PageText> chars = new ArrayList<PageText>(getPageAllText());
        StringBuilder all = new StringBuilder();
        List<Integer> owner = new ArrayList<Integer>();
        for (int i = 0; i < chars.size(); i++) {
            String s = chars.get(i).getCodeValue();
            all.append(s);
            for (int k = 0; k < s.length(); k++) {
                owner.add(i);
            }
        }
        for (int at = all.indexOf(text); at >= 0; at = all.indexOf(text, at + text.length())) {
            RectF r = new RectF(chars.get(owner.get(at)).getCodeRectF());
            for (int k = at + 1; k < at + text.length(); k++) {
                r.union(chars.get(owner.get(k)).getCodeRectF());
            }
            found.add(r);
        }
        return found;
    }
}

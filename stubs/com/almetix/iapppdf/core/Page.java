package com.almetix.iapppdf.core;

import android.graphics.RectF;
import com.almetix.iapppdf.droids.mupdf.codec.PageText;
import java.util.LinkedList;

/** Stand-in for part of the PDF SDK that the first commit lacks (its viewer framework); written from the calls in com.almetix.*. A page of the open document: its index and its size in PDF points. */
public class Page {

    public final PageIndex index;
    private final RectF box;
    private LinkedList<PageText> selectPageText = new LinkedList<PageText>();

    public Page(int docIndex, RectF box) {
        this.index = new PageIndex(docIndex, docIndex);
        this.box = box;
    }

    /** The page's box in points times zoom, at the origin. */
    public RectF getBounds(float zoom) {
        return new RectF(0, 0, box.width() * zoom, box.height() * zoom);
    }

    /** The text selected on the page, drawn highlighted. */
    public void setSelectPageText(LinkedList<PageText> texts) {
        this.selectPageText = texts;
    }

    public LinkedList<PageText> getSelectPageText() {
        return selectPageText;
    }

    /** Width over height. */
    public float getAspectRatio() {
        return box.width() / box.height();
    }
}

package com.almetix.iapppdf.common.settings.books;

import com.almetix.iapppdf.common.settings.types.BookRotationType;
import com.almetix.iapppdf.common.settings.types.PageAlign;
import com.almetix.iapppdf.core.PageIndex;

/** Stand-in for part of the PDF SDK that the first commit lacks (its viewer framework); written from the calls in com.almetix.*. How one book is shown: page fit, orientation, offsets, zoom and the page last read. */
public class BookSettings {

    public final String fileName;
    public PageAlign pageAlign = PageAlign.WIDTH;
    public BookRotationType rotation = BookRotationType.UNSPECIFIED;
    public float offsetX;
    public float offsetY;
    public float zoom = 1.0f;
    public PageIndex currentPage = new PageIndex(0, 0);

    public BookSettings(String fileName) {
        this.fileName = fileName;
    }

    public float getZoom() {
        return zoom;
    }

    public PageIndex getCurrentPage() {
        return currentPage;
    }
}

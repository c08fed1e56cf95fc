package com.almetix.iapppdf.core;

import android.graphics.RectF;
import com.almetix.iapppdf.ui.viewer.IActivityController;
import com.almetix.iapppdf.ui.viewer.IView;
import java.util.List;

/**
 * Stand-in for part of the PDF SDK that the first commit lacks (its viewer framework); written from the calls in com.almetix.*.
 * Lays the pages out one under the other, each as wide as the view times the zoom, with a small gap.
 */
public class AbstractViewController {

    public static final int PAGE_GAP = 8;

    protected final IActivityController base;
    protected IView view;

    public AbstractViewController(IActivityController base) {
        this.base = base;
    }

    public void setView(IView view) {
        this.view = view;
    }

    public IView getView() {
        return view;
    }

    /** Scale from PDF points to view pixels for a page. */
    public float getScale(Page page) {
        RectF box = page.getBounds(1);
        int width = view != null ? view.getWidth() : 0;
        float zoom = base.getZoomModel().getZoom();
        return width > 0 ? width * zoom / box.width() : zoom;
    }

    /** The page's rectangle in the view's (scrolled) content. */
    public RectF getBounds(Page page) {
        float top = 0;
        List<Page> pages = base.getDocumentModel().getPages();
        for (Page p : pages) {
            if (p == page) {
                break;
            }
            top += p.getBounds(getScale(p)).height() + PAGE_GAP;
        }
        RectF r = page.getBounds(getScale(page));
        r.offset(0, top);
        return r;
    }

    /** The page whose rectangle holds the given content height. */
    public int pageAt(float y) {
        List<Page> pages = base.getDocumentModel().getPages();
        for (int i = 0; i < pages.size(); i++) {
            if (y < getBounds(pages.get(i)).bottom + PAGE_GAP) {
                return i;
            }
        }
        return Math.max(0, pages.size() - 1);
    }
}

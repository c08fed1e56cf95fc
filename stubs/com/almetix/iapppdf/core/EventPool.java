package com.almetix.iapppdf.core;

/** Stand-in for part of the PDF SDK that the first commit lacks (its viewer framework); written from the calls in com.almetix.*. Events that re-lay out the pages or scroll the view to a page. */
public class EventPool {

    public static Event newEventReset(AbstractViewController ctrl, PageIndex pageIndex, boolean dropCache) {
        return new Event(ctrl, pageIndex != null ? pageIndex.viewIndex : -1, dropCache);
    }

    public static Event newEventScrollTo(AbstractViewController ctrl, int viewIndex) {
        return new Event(ctrl, viewIndex, false);
    }

    public static class Event {
        private final AbstractViewController ctrl;
        private final int viewIndex;
        private final boolean dropCache;

        Event(AbstractViewController ctrl, int viewIndex, boolean dropCache) {
            this.ctrl = ctrl;
            this.viewIndex = viewIndex;
            this.dropCache = dropCache;
        }

        /** Redraws all pages, and scrolls to this event's page if it has one. */
        public Event process() {
            if (dropCache) {
                com.almetix.iapppdf.common.cache.CacheManager.clear();
            }
            if (viewIndex >= 0) {
                Page page = ctrl.base.getDocumentModel().getPageObject(viewIndex);
                if (page != null && ctrl.view != null) {
                    ctrl.base.getDocumentModel().setCurrentPageIndex(viewIndex);
                    ctrl.view.scrollTo(ctrl.view.getScrollX(), (int) ctrl.getBounds(page).top);
                }
            }
            if (ctrl.view != null) {
                ctrl.view.redrawView();
            }
            return this;
        }

        /** Redraws one page after its content changed. */
        public Event processPage(int viewIndex) {
            com.almetix.iapppdf.common.cache.CacheManager.clear();
            if (ctrl.view != null) {
                ctrl.view.redrawView();
            }
            return this;
        }

        public void release() {
        }
    }
}

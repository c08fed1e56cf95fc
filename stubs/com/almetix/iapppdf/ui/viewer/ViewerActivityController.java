package com.almetix.iapppdf.ui.viewer;

import android.app.Activity;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;
import com.almetix.iapppdf.common.settings.SettingsManager;
import com.almetix.iapppdf.common.settings.books.BookSettings;
import com.almetix.iapppdf.core.AbstractViewController;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.EventPool;
import com.almetix.iapppdf.core.codec.OutlineLink;
import com.almetix.iapppdf.core.models.DocumentModel;
import com.almetix.iapppdf.core.models.ZoomModel;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for part of the PDF SDK that the first commit lacks (its viewer framework); written from the calls in com.almetix.*.
 * The viewer's controller: opens the document given to {@link #afterCreate}, holds its pages, zoom and
 * settings, and moves the view (jump, outline, search).
 */
public class ViewerActivityController implements IActivityController {

    private final IAppPDFActivity activity;
    private final DocumentModel documentModel = new DocumentModel();
    private final ZoomModel zoomModel = new ZoomModel();
    private final AbstractViewController documentController;
    private BookSettings bookSettings = new BookSettings("");
    private Uri uri;
    private OutlineLink currentOutline;
    private int searchHeight;
    private final List<RectF> searchResults = new ArrayList<RectF>();
    private int searchPage = -1;

    public ViewerActivityController(IAppPDFActivity activity) {
        this.activity = activity;
        this.documentController = new AbstractViewController(this);
        zoomModel.setListener(new Runnable() {
            @Override
            public void run() {
                bookSettings.zoom = zoomModel.getZoom();
                EventPool.newEventReset(documentController, null, true).process().release();
            }
        });
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public DocumentModel getDocumentModel() {
        return documentModel;
    }

    @Override
    public ZoomModel getZoomModel() {
        return zoomModel;
    }

    public BookSettings getBookSettings() {
        return bookSettings;
    }

    public DecodeServiceBase getDecodeService() {
        return documentModel.decodeService;
    }

    public AbstractViewController getDocumentController() {
        documentController.setView(activity.view);
        return documentController;
    }

    public IView getView() {
        return activity.view;
    }

    public void afterCreate(IAppPDFActivity activity, Uri uri) {
        this.uri = uri;
        this.bookSettings = SettingsManager.getBookSettings(uri != null ? String.valueOf(uri.getPath()) : "");
    }

    /** Opens the document (with the password, "" for none) and shows its first page. */
    public void startDecoding(String password) {
        if (uri == null) {
            return;
        }
        try {
            MuPdfDocument document = MuPdfDocument.open(uri.getPath(), password);
            documentModel.open(new DecodeServiceBase(document));
            zoomModel.setZoom(bookSettings.getZoom());
            jumpToPage(bookSettings.getCurrentPage().docIndex, 0, 0, false);
        } catch (Exception e) {
            Log.e("ViewerActivityController", "cannot open " + uri, e);
        }
    }

    public void jumpToPage(int viewIndex, float offsetX, float offsetY, boolean bookmark) {
        if (documentModel.getPageObject(viewIndex) == null) {
            return;
        }
        bookSettings.currentPage = new com.almetix.iapppdf.core.PageIndex(viewIndex, viewIndex);
        bookSettings.offsetX = offsetX;
        bookSettings.offsetY = offsetY;
        EventPool.newEventScrollTo(getDocumentController(), viewIndex).process().release();
    }

    public OutlineLink getCurrentOutline() {
        return currentOutline;
    }

    public void gotoOutlineItem(OutlineLink link) {
        currentOutline = link;
        if (link != null && link.targetPage >= 0) {
            jumpToPage(link.targetPage, 0, 0, false);
        }
    }

    /** Height in pixels of the search highlight; 0 keeps each hit's own height. */
    public void setHeight(int height) {
        this.searchHeight = height;
    }

    /** Finds the text from the current page on and jumps to the first page that has it. */
    public void searchText(String text, String highlightHeight) {
        searchResults.clear();
        searchPage = -1;
        MuPdfDocument document = documentModel.decodeService != null ? documentModel.decodeService.document : null;
        if (document == null) {
            return;
        }
        int count = document.getPageCount();
        for (int k = 0; k < count; k++) {
            int i = (documentModel.getCurrentDocPageIndex() + k) % count;
            List<RectF> hits = document.getPage(i).searchText1(text);
            if (!hits.isEmpty()) {
                for (RectF hit : hits) {
                    if ("true".equals(highlightHeight) && searchHeight > 0) {
                        hit.bottom = hit.top + searchHeight;
                    }
                }
                searchResults.addAll(hits);
                searchPage = i;
                jumpToPage(i, 0, 0, false);
                return;
            }
        }
    }

    /** The hits (page rectangles in points) of the last search, on {@link #getSearchPage()}. */
    public List<RectF> getSearchResults() {
        return searchResults;
    }

    public int getSearchPage() {
        return searchPage;
    }

    public void closeSearch() {
        searchResults.clear();
        searchPage = -1;
        if (activity.view != null) {
            activity.view.redrawView();
        }
    }
}

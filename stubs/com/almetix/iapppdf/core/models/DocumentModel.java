package com.almetix.iapppdf.core.models;

import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.Page;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for part of the PDF SDK that the first commit lacks (its viewer framework); written from the calls in com.almetix.*. The pages of the open document and the current one. */
public class DocumentModel {

    public DecodeServiceBase decodeService;
    private final List<Page> pages = new ArrayList<Page>();
    private int current;

    public void open(DecodeServiceBase decodeService) {
        this.decodeService = decodeService;
        pages.clear();
        for (int i = 0; i < decodeService.document.getPageCount(); i++) {
            pages.add(new Page(i, decodeService.document.getPage(i).getBounds()));
        }
        current = 0;
    }

    public int getPageCount() {
        return pages.size();
    }

    public Page getPageObject(int viewIndex) {
        return viewIndex >= 0 && viewIndex < pages.size() ? pages.get(viewIndex) : null;
    }

    public Page getPageByDocIndex(int docIndex) {
        return getPageObject(docIndex);
    }

    public Page getCurrentPageObject() {
        return getPageObject(current);
    }

    public int getCurrentViewPageIndex() {
        return current;
    }

    public int getCurrentDocPageIndex() {
        return current;
    }

    public void setCurrentPageIndex(int index) {
        if (index >= 0 && index < pages.size()) {
            current = index;
        }
    }

    public List<Page> getPages() {
        return pages;
    }
}

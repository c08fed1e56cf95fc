package com.almetix.iapppdf.core;

import com.almetix.iapppdf.core.codec.OutlineLink;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import java.util.List;

/** Stand-in for part of the PDF SDK that the first commit lacks (its viewer framework); written from the calls in com.almetix.*. Holds the open document. */
public class DecodeServiceBase {

    /** Whether search results are drawn highlighted; shared by all services. */
    public static boolean isNeedHighlight;

    public final MuPdfDocument document;

    public DecodeServiceBase(MuPdfDocument document) {
        this.document = document;
    }

    public List<OutlineLink> getOutline() {
        return document.getOutline();
    }
}

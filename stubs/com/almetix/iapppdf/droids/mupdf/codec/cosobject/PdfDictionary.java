package com.almetix.iapppdf.droids.mupdf.codec.cosobject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Stand-in for the PDF SDK's object model (see MuPdfDocument): a PDF object read from the file. Entries keep the file's order. */
public class PdfDictionary extends PdfObject {

    private final Map<PdfName, PdfObject> map = new LinkedHashMap<PdfName, PdfObject>();

    public void put(PdfName key, PdfObject value) {
        map.put(key, value);
    }

    public PdfObject get(PdfName key) {
        return map.get(key);
    }

    public Set<PdfName> getKeys() {
        return map.keySet();
    }

    public Set<Map.Entry<PdfName, PdfObject>> getKeyValSet() {
        return map.entrySet();
    }

    /** Adds the other dictionary's entries (a stream's dictionary, without its data). */
    public void merge(PdfDictionary other) {
        map.putAll(other.map);
    }

    @Override
    public int type() {
        return 6;
    }
}

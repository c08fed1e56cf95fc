package com.almetix.iapppdf.droids.mupdf.codec.cosobject;

import java.util.ArrayList;

/** Stand-in for the PDF SDK's object model (see MuPdfDocument): a PDF object read from the file. */
public class PdfArray extends PdfObject {

    private final ArrayList<PdfObject> list = new ArrayList<PdfObject>();

    public void add(PdfObject o) {
        list.add(o);
    }

    public ArrayList<PdfObject> getArrayList() {
        return list;
    }

    public PdfObject getPdfObject(int index) {
        return list.get(index);
    }

    public int size() {
        return list.size();
    }

    @Override
    public int type() {
        return 5;
    }
}

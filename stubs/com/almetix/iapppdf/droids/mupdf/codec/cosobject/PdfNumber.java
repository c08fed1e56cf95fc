package com.almetix.iapppdf.droids.mupdf.codec.cosobject;

/** Stand-in for the PDF SDK's object model (see MuPdfDocument): a PDF object read from the file. A number as the file writes it. */
public class PdfNumber extends PdfObject {

    private final String text;

    public PdfNumber(String text) {
        this.text = text;
    }

    public int intValue() {
        return (int) Double.parseDouble(text);
    }

    @Override
    public int type() {
        return 2;
    }

    @Override
    public String toString() {
        return text;
    }
}

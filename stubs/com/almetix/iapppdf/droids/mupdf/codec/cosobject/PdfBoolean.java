package com.almetix.iapppdf.droids.mupdf.codec.cosobject;

/** Stand-in for the PDF SDK's object model (see MuPdfDocument): a PDF object read from the file. */
public class PdfBoolean extends PdfObject {

    private final boolean value;

    public PdfBoolean(boolean value) {
        this.value = value;
    }

    public boolean booleanValue() {
        return value;
    }

    @Override
    public int type() {
        return 1;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

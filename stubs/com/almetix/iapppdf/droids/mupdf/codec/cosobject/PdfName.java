package com.almetix.iapppdf.droids.mupdf.codec.cosobject;

/** Stand-in for the PDF SDK's object model (see MuPdfDocument): a PDF object read from the file. A name, written here as the file writes it, with its slash. */
public class PdfName extends PdfObject {

    private final String name;

    public PdfName(String name) {
        this.name = name;
    }

    @Override
    public int type() {
        return 4;
    }

    @Override
    public String toString() {
        return "/" + name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PdfName && ((PdfName) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}

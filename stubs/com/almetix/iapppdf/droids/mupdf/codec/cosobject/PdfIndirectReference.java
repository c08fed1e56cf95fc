package com.almetix.iapppdf.droids.mupdf.codec.cosobject;

/** Stand-in for the PDF SDK's object model (see MuPdfDocument): a PDF object read from the file. */
public class PdfIndirectReference extends PdfObject {

    private final long number;
    private final int generation;

    public PdfIndirectReference(long number, int generation) {
        this.number = number;
        this.generation = generation;
    }

    @Override
    public int type() {
        return 10;
    }

    @Override
    public String toString() {
        return number + " " + generation + " R";
    }
}

package com.almetix.iapppdf.droids.mupdf.codec.cosobject;

/** Stand-in for the PDF SDK's object model (see MuPdfDocument): a PDF object read from the file. Its dictionary, and its data as stored in the file. */
public class PdfStream extends PdfDictionary {

    private final byte[] bytes;

    public PdfStream(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public int type() {
        return 7;
    }
}

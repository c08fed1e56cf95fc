package com.almetix.iapppdf.droids.mupdf.codec.cosobject;

/** Stand-in for the PDF SDK's object model (see MuPdfDocument): a PDF object read from the file. */
public class PdfString extends PdfObject {

    private final byte[] bytes;
    private final boolean hexWriting;

    public PdfString(byte[] bytes, boolean hexWriting) {
        this.bytes = bytes;
        this.hexWriting = hexWriting;
    }

    @Override
    public byte[] getBytes() {
        return bytes;
    }

    /** Whether the file writes it as &lt;hex&gt; rather than (literal). */
    public boolean isHexWriting() {
        return hexWriting;
    }

    @Override
    public int type() {
        return 3;
    }

    @Override
    public String toString() {
        return new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
    }
}

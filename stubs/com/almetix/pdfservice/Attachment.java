package com.almetix.pdfservice;

/** Stand-in for the PDF SDK's attachment (see MuPdfDocument): a file embedded in the document, its name and data. */
public class Attachment {

    private final String fileName;
    private final byte[] data;

    public Attachment(String fileName, byte[] data) {
        this.fileName = fileName;
        this.data = data;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getData() {
        return data;
    }
}

package com.almetix.iapppdf.droids.mupdf.codec.cosobject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDPage;

/**
 * Stand-in for the PDF SDK's object model (see MuPdfDocument): a PDF object read from the file.
 * type(): 1 boolean, 2 number, 3 string, 4 name, 5 array, 6 dictionary, 7 stream, 8 null, 10 indirect reference.
 */
public abstract class PdfObject {

    public static final PdfObject NULL = new PdfObject() {
        @Override
        public int type() {
            return 8;
        }

        @Override
        public String toString() {
            return "null";
        }
    };

    public abstract int type();

    public boolean isArray() {
        return type() == 5;
    }

    public boolean isDictionary() {
        return type() == 6;
    }

    public boolean isStream() {
        return type() == 7;
    }

    public byte[] getBytes() {
        return toString().getBytes();
    }

    /** The page's /Contents: a stream, or an array of them. */
    public static PdfObject contentsOf(PDPage page) {
        return from(page.getCOSObject().getDictionaryObject(COSName.CONTENTS), true);
    }

    /** Each resource dictionary (fonts, images, ...) of the page's /Resources. */
    public static ArrayList<PdfObject> resourcesOf(PDPage page) {
        ArrayList<PdfObject> out = new ArrayList<PdfObject>();
        COSBase res = page.getCOSObject().getDictionaryObject(COSName.RESOURCES);
        if (res instanceof COSDictionary) {
            for (COSName key : ((COSDictionary) res).keySet()) {
                out.add(from(((COSDictionary) res).getDictionaryObject(key), false));
            }
        }
        return out;
    }

    /** A PDFBox object as a PdfObject; references are followed only when follow is true. */
    public static PdfObject from(COSBase base, boolean follow) {
        if (base instanceof COSObject) {
            COSObject ref = (COSObject) base;
            if (!follow) {
                return new PdfIndirectReference(ref.getKey().getNumber(), ref.getKey().getGeneration());
            }
            return from(ref.getObject(), false);
        }
        if (base instanceof COSBoolean) {
            return new PdfBoolean(((COSBoolean) base).getValue());
        }
        if (base instanceof COSInteger) {
            return new PdfNumber(String.valueOf(((COSInteger) base).longValue()));
        }
        if (base instanceof COSFloat) {
            return new PdfNumber(String.valueOf(((COSFloat) base).floatValue()));
        }
        if (base instanceof COSString) {
            return new PdfString(((COSString) base).getBytes(), ((COSString) base).getForceHexForm());
        }
        if (base instanceof COSName) {
            return new PdfName(((COSName) base).getName());
        }
        if (base instanceof COSArray) {
            PdfArray a = new PdfArray();
            for (int i = 0; i < ((COSArray) base).size(); i++) {
                a.add(from(((COSArray) base).get(i), follow));
            }
            return a;
        }
        if (base instanceof COSStream) {
            PdfStream s = new PdfStream(raw((COSStream) base));
            fill(s, (COSDictionary) base);
            return s;
        }
        if (base instanceof COSDictionary) {
            PdfDictionary d = new PdfDictionary();
            fill(d, (COSDictionary) base);
            return d;
        }
        return NULL;
    }

    private static void fill(PdfDictionary d, COSDictionary dict) {
        for (COSName key : dict.keySet()) {
            d.put(new PdfName(key.getName()), from(dict.getItem(key), false));
        }
    }

    private static byte[] raw(COSStream s) {
        try (InputStream in = s.createRawInputStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            return new byte[0];
        }
    }
}

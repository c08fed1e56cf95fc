/*
 * Handle-based static calls become lookups in static maps. Documents, pages, annotations and form
 * fields all take their handles from one counter that starts at 2, so a larger handle was made
 * later, and the annotation and field maps keep insertion order. The form fields and the
 * signatures already in the file are read once, when the document opens; the fields of every open
 * document share one map and are filtered on each call. An unknown annotation handle yields a
 * fresh blank record, so its getters give defaults and its setters change only that record. Saving
 * writes to the target path plus ".saving", then renames that file over the target; I/O failures
 * are rethrown as IllegalStateException.
 */
package com.almetix.iapppdf.droids.mupdf.codec;

import android.graphics.RectF;
import com.almetix.iapppdf.core.codec.OutlineLink;
import com.almetix.iapppdf.droids.mupdf.codec.cosobject.PdfArray;
import com.almetix.iapppdf.droids.mupdf.codec.cosobject.PdfDictionary;
import com.almetix.iapppdf.droids.mupdf.codec.cosobject.PdfName;
import com.almetix.iapppdf.droids.mupdf.codec.cosobject.PdfNumber;
import com.almetix.iapppdf.droids.mupdf.codec.cosobject.PdfObject;
import com.almetix.iapppdf.droids.mupdf.codec.cosobject.PdfString;
import com.almetix.pdfservice.Attachment;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDChoice;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;

/**
 * Stand-in for the PDF SDK's native engine binding (its MuPDF-based library, which is native Android code
 * and not served). Pages, page sizes, text, rendering, outline, form fields, signatures already in the file,
 * saving and password protection are done with Apache PDFBox. Annotations, signatures and attachments that
 * the viewer adds are kept in memory for the open document (this stand-in writes none of them into the
 * file). Handles are numbers handed out here; a field that is not found is -1, as the callers test.
 */
public class MuPdfDocument {

    private static long nextHandle = 2;
    private static final Map<Long, MuPdfDocument> documents = new HashMap<Long, MuPdfDocument>();
    private static final Map<Long, MuPdfPage> pages = new HashMap<Long, MuPdfPage>();
    private static final Map<Long, Annot> annots = new LinkedHashMap<Long, Annot>();
    private static final Map<Long, Field> fields = new LinkedHashMap<Long, Field>();

    final PDDocument pdf;
    private final long handle;
    private final String path;
    private final Map<Integer, MuPdfPage> pageObjects = new HashMap<Integer, MuPdfPage>();
    private final List<Attachment> attachments = new ArrayList<Attachment>();
    private boolean modified;

    /** An annotation added by the viewer, or a signature in the file. */
    static class Annot {
        long handle;
        MuPdfDocument doc;
        int pageNum;
        String id = UUID.randomUUID().toString();
        String subType;
        String author = "";
        String text = "";
        String info = "";
        String created = now();
        String modified = created;
        float[] rect = new float[4];
        int flag;
        String vector = "";
        byte[] sound = new byte[0];
        int rate;
        int channels;
        int bits;
        byte[] baseInfo = new byte[0];
        PDSignature signature;
        long fieldHandle = -1;
    }

    /** A form field of the file, by its widget. */
    static class Field {
        long handle;
        PDField field;
        PDAnnotationWidget widget;
        int pageNum;
        long signature = -1;
    }

    private MuPdfDocument(PDDocument pdf, String path) {
        this.pdf = pdf;
        this.path = path;
        synchronized (MuPdfDocument.class) {
            this.handle = nextHandle++;
            documents.put(handle, this);
        }
        PDAcroForm form = pdf.getDocumentCatalog().getAcroForm();
        if (form != null) {
            for (PDField f : form.getFieldTree()) {
                for (PDAnnotationWidget w : f.getWidgets()) {
                    Field field = new Field();
                    field.handle = newHandle();
                    field.field = f;
                    field.widget = w;
                    field.pageNum = w.getPage() != null ? pdf.getPages().indexOf(w.getPage()) : 0;
                    fields.put(field.handle, field);
                    if (f instanceof PDSignatureField && ((PDSignatureField) f).getSignature() != null) {
                        Annot a = new Annot();
                        a.handle = newHandle();
                        a.subType = "Sign";
                        a.doc = this;
                        a.signature = ((PDSignatureField) f).getSignature();
                        a.author = String.valueOf(a.signature.getName());
                        a.pageNum = field.pageNum;
                        a.rect = rectOf(w.getRectangle());
                        a.fieldHandle = field.handle;
                        field.signature = a.handle;
                        annots.put(a.handle, a);
                    }
                }
            }
        }
    }

    static synchronized long newHandle() {
        return nextHandle++;
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    private static float[] rectOf(PDRectangle r) {
        return r == null ? new float[4] : new float[] {r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(), r.getUpperRightY()};
    }

    /** Opens a PDF file; password is "" for none. */
    public static MuPdfDocument open(String path, String password) throws IOException {
        return new MuPdfDocument(Loader.loadPDF(new File(path), password == null ? "" : password), path);
    }

    public long getDocumentHandle() {
        return handle;
    }

    public int getPageCount() {
        return pdf.getNumberOfPages();
    }

    public synchronized MuPdfPage getPage(int pageIndex) {
        MuPdfPage page = pageObjects.get(pageIndex);
        if (page == null) {
            page = new MuPdfPage(this, pageIndex, newHandle());
            pageObjects.put(pageIndex, page);
            register(page);
        }
        return page;
    }

    public List<OutlineLink> getOutline() {
        List<OutlineLink> out = new ArrayList<OutlineLink>();
        if (pdf.getDocumentCatalog().getDocumentOutline() != null) {
            addOutline(pdf.getDocumentCatalog().getDocumentOutline(), 0, out);
        }
        return out;
    }

    private void addOutline(PDOutlineNode node, int level, List<OutlineLink> out) {
        for (PDOutlineItem item : node.children()) {
            int target = -1;
            try {
                PDPage page = item.findDestinationPage(pdf);
                target = page != null ? pdf.getPages().indexOf(page) : -1;
            } catch (IOException ignored) {
            }
            out.add(new OutlineLink(item.getTitle(), level, target));
            addOutline(item, level + 1, out);
        }
    }

    static MuPdfDocument doc(long handle) {
        return documents.get(handle);
    }

    static MuPdfPage page(long pageHandle) {
        return pages.get(pageHandle);
    }

    static synchronized void register(MuPdfPage page) {
        pages.put(page.getPageHandle(), page);
    }

    static synchronized void unregister(long pageHandle) {
        pages.remove(pageHandle);
    }

    private static Annot annot(long handle) {
        Annot a = annots.get(handle);
        return a != null ? a : new Annot();
    }

    private static Field field(long handle) {
        return fields.get(handle);
    }

    private static List<Annot> annotsOf(long pageHandle) {
        MuPdfPage p = page(pageHandle);
        List<Annot> out = new ArrayList<Annot>();
        for (Annot a : annots.values()) {
            if (p != null && a.doc == p.document && a.pageNum == p.index) {
                out.add(a);
            }
        }
        return out;
    }

    private static long[] handles(List<Annot> list) {
        long[] out = new long[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = list.get(i).handle;
        }
        return out;
    }

    private static synchronized Annot add(long docHandle, int pageNum, long pageHandle, String subType, float x, float y,
                                          float w, float h, String author, String info, String content) {
        Annot a = new Annot();
        a.handle = newHandle();
        MuPdfPage p = page(pageHandle);
        a.doc = p != null ? p.document : doc(docHandle);
        a.pageNum = p != null ? p.index : pageNum;
        a.subType = subType;
        a.author = author == null ? "" : author;
        a.info = info == null ? "" : info;
        a.text = content == null ? "" : content;
        a.rect = new float[] {x, y, x + w, y + h};
        annots.put(a.handle, a);
        if (a.doc != null) {
            a.doc.modified = true;
        }
        return a;
    }

    private static String insert(long docHandle, int pageNum, long pageHandle, String subType, float x, float y,
                                 float w, float h, String author, String info, String content) {
        return add(docHandle, pageNum, pageHandle, subType, x, y, w, h, author, info, content).id;
    }

    // ---- adding annotations

    public static String insertAnnotByPos(long doc, int pageNum, long page, float x, float y, String content, String author,
                                          String imageName, String info, String uuid, String zt) {
        return insert(doc, pageNum, page, "Text", x, y, 20, 20, author, info, content);
    }

    public static String insertImageByPos(long doc, int pageNum, long page, float x, float y, float w, float h, String imagePath,
                                          String imageName, String author, String info, String uuid, String zt) {
        return insert(doc, pageNum, page, "Stamp", x, y, w, h, author, info, imageName);
    }

    public static String insertPNGImageByPos(long doc, int pageNum, long page, float x, float y, float w, float h, String imagePath,
                                             String imageName, String author, String info, String uuid, String zt) {
        return insert(doc, pageNum, page, "Stamp", x, y, w, h, author, info, imageName);
    }

    public static String insertImageByPosWithPNG(long doc, int pageNum, long page, float x, float y, float w, float h, int angle,
                                                 int angle1, String imagePath, String imageName, String author, String info,
                                                 byte[] imageData, int selectorId, String uuid) {
        return insert(doc, pageNum, page, "Stamp", x, y, w, h, author, info, imageName);
    }

    public static String insertImageToSignature(long doc, int pageNum, long page, float x, float y, float w, float h,
                                                String imagePath, String fieldName, String imageName, String author, String info) {
        return insert(doc, pageNum, page, "Stamp", x, y, w, h, author, info, fieldName);
    }

    public static String insertKGSignatureByPos(long doc, int pageNum, long page, float x, float y, float w, float h,
                                                String imagePath, String imageName, String author, String info, String baseInfo,
                                                String uuid, String zt) {
        Annot a = add(doc, pageNum, page, "GoldGrid:AddSeal", x, y, w, h, author, info, imageName);
        a.baseInfo = baseInfo == null ? new byte[0] : baseInfo.getBytes();
        return a.id;
    }

    public static String insertLineByPos(long doc, int pageNum, long page, float x, float y, float toX, float toY, String author,
                                         String info, String uuid) {
        return insert(doc, pageNum, page, "Line", x, y, toX - x, toY - y, author, info, "");
    }

    public static String insertRectByPos(long doc, int pageNum, long page, float x, float y, float toX, float toY, String author,
                                         String info, String uuid) {
        return insert(doc, pageNum, page, "Square", x, y, toX - x, toY - y, author, info, "");
    }

    public static String insertQuadpoints(long doc, int pageNum, long page, String author, String info, String uuid, String zt,
                                          float[] quadpoints, float red, float green, float blue) {
        float left = Float.MAX_VALUE, bottom = Float.MAX_VALUE, right = -Float.MAX_VALUE, top = -Float.MAX_VALUE;
        for (int i = 0; i + 1 < quadpoints.length; i += 2) {
            left = Math.min(left, quadpoints[i]);
            right = Math.max(right, quadpoints[i]);
            bottom = Math.min(bottom, quadpoints[i + 1]);
            top = Math.max(top, quadpoints[i + 1]);
        }
        return insert(doc, pageNum, page, "Highlight", left, bottom, right - left, top - bottom, author, info, "");
    }

    public static String insertSoundByPosNew(long doc, int pageNum, long page, float x, float y, String soundName, String author,
                                             byte[] sound, int rate, int channels, int bits, String info, String uuid) {
        Annot a = add(doc, pageNum, page, "Sound", x, y, 20, 20, author, info, soundName);
        a.sound = sound;
        a.rate = rate;
        a.channels = channels;
        a.bits = bits;
        return a.id;
    }

    public static String insertVectorByPos(long doc, int pageNum, long page, float x, float y, float w, float h, String author,
                                           String vector, String uuid, String info, String zt, boolean saveVector, String keySN) {
        Annot a = add(doc, pageNum, page, "Ink", x, y, w, h, author, info, "");
        a.vector = vector == null ? "" : vector;
        return a.id;
    }

    public static String insertVectorByPosForNew(long doc, int pageNum, long page, float x, float y, float w, float h,
                                                 String author, String vector, String uuid, String info, String zt,
                                                 boolean saveVector, String keySN) {
        return insertVectorByPos(doc, pageNum, page, x, y, w, h, author, vector, uuid, info, zt, saveVector, keySN);
    }

    public static String insertSignature(long doc, int pageNum, long page, float x, float y, float w, float h, String imagePath,
                                         String imageName, String author, String info, String date, String location,
                                         byte[] signatureData, int hashAlg, String uuid, String baseInfo) {
        Annot a = add(doc, pageNum, page, "Sign", x, y, w, h, author, info, imageName);
        a.baseInfo = baseInfo == null ? new byte[0] : baseInfo.getBytes();
        return a.id;
    }

    // ---- reading annotations

    public static long[] getAllAnnotations(long page) {
        return handles(annotsOf(page));
    }

    public static long[] getAllAnnotationsBySubType(long page, String subType) {
        List<Annot> out = new ArrayList<Annot>();
        for (Annot a : annotsOf(page)) {
            if (a.subType.equals(subType)) {
                out.add(a);
            }
        }
        return handles(out);
    }

    /** The page's annotations by an author. */
    public static long[] getAnnotations(long page, String author) {
        List<Annot> out = new ArrayList<Annot>();
        for (Annot a : annotsOf(page)) {
            if (a.author.equals(author)) {
                out.add(a);
            }
        }
        return handles(out);
    }

    /** The page's signature annotations in the named signature field ("" for all). */
    public static long[] getAnnotSignatures(long page, String fieldName) {
        List<Annot> out = new ArrayList<Annot>();
        for (Annot a : annotsOf(page)) {
            Field f = field(a.fieldHandle);
            if (a.subType.equals("Sign") && (fieldName == null || fieldName.isEmpty()
                    || f != null && fieldName.equals(f.field.getFullyQualifiedName()))) {
                out.add(a);
            }
        }
        return handles(out);
    }

    private static boolean meets(Annot a, float left, float top, float right, float bottom) {
        return a.rect[0] <= right && a.rect[2] >= left && a.rect[1] <= Math.max(top, bottom) && a.rect[3] >= Math.min(top, bottom);
    }

    /** The annotations meeting an area given as (bottom, top, left, right) in page points. */
    public static long[] getAnnoInArea(long page, float y1, float y2, float x1, float x2) {
        List<Annot> out = new ArrayList<Annot>();
        for (Annot a : annotsOf(page)) {
            if (meets(a, x1, y2, x2, y1)) {
                out.add(a);
            }
        }
        return handles(out);
    }

    public static long[] getAnnotationsByRect(long page, float left, float top, float right, float bottom) {
        List<Annot> out = new ArrayList<Annot>();
        for (Annot a : annotsOf(page)) {
            if (meets(a, left, top, right, bottom)) {
                out.add(a);
            }
        }
        return handles(out);
    }

    /** The first annotation meeting the rectangle, or -1. */
    public static long getAnnoByRect(long page, float left, float top, float right, float bottom) {
        long[] found = getAnnotationsByRect(page, left, top, right, bottom);
        return found.length > 0 ? found[0] : -1;
    }

    public static String getAnnotAuthor(long annot) {
        return annot(annot).author;
    }

    public static String getAnnotContactInfo(long annot) {
        PDSignature s = annot(annot).signature;
        return s != null ? s.getContactInfo() : "";
    }

    public static String getAnnotText(long annot) {
        return annot(annot).text;
    }

    public static String getAnnotCreateTime(long annot) {
        return annot(annot).created;
    }

    public static String getAnnotModifyTime(long annot) {
        return annot(annot).modified;
    }

    public static String getAnnotSubType(long annot) {
        return annot(annot).subType;
    }

    public static String getAnnotType(long annot) {
        return annot(annot).subType;
    }

    public static String getAnnotId(long annot) {
        return annot(annot).id;
    }

    public static String getAnnotInfo(long annot) {
        return annot(annot).info;
    }

    public static float[] getAnnotRect(long annot) {
        return annot(annot).rect.clone();
    }

    /** The rectangle as the user sees the page: x from the left, y from the top. */
    public static float[] getAnnotRectToUser(long page, long annot) {
        float[] r = annot(annot).rect;
        MuPdfPage p = page(page);
        float h = p != null ? p.getBounds().height() : 0;
        return new float[] {r[0], h - r[3], r[2], h - r[1]};
    }

    public static int getAnnotFlag(long annot) {
        return annot(annot).flag;
    }

    public static void setAnnotFlag(long annot, int flag) {
        annot(annot).flag = flag;
    }

    public static String getAnnotVerctorData(long annot) {
        return annot(annot).vector;
    }

    public static byte[] getAnnotVerctorDataByte(long annot) {
        return annot(annot).vector.getBytes();
    }

    public static String getAnnotSoundData(long annot) {
        return android.util.Base64.encodeToString(annot(annot).sound, android.util.Base64.NO_WRAP);
    }

    public static byte[] getAnnotSoundRaw(long annot) {
        return annot(annot).sound;
    }

    public static int getAnnotSoundRate(long annot) {
        return annot(annot).rate;
    }

    public static int getAnnotSoundChannels(long annot) {
        return annot(annot).channels;
    }

    public static int getAnnotSoundBitspersample(long annot) {
        return annot(annot).bits;
    }

    public static byte[] getAnnotBaseInfo(long annot) {
        return annot(annot).baseInfo;
    }

    /** The order in which annotations were made. */
    public static long getAnnotObjNum(long annot) {
        return annot;
    }

    /** The signature annotation in a field, or -1. */
    public static long getAnnotInField(long page, long fieldHandle) {
        Field f = field(fieldHandle);
        return f != null ? f.signature : -1;
    }

    /** The annotation as the dictionary it would be in the file. */
    public static PdfObject getAnnotObjectContents(long annot) {
        Annot a = annot(annot);
        PdfDictionary d = new PdfDictionary();
        d.put(new PdfName("Subtype"), new PdfName(a.subType));
        PdfArray rect = new PdfArray();
        for (float f : a.rect) {
            rect.add(new PdfNumber(String.valueOf(f)));
        }
        d.put(new PdfName("Rect"), rect);
        d.put(new PdfName("T"), new PdfString(a.author.getBytes(), false));
        d.put(new PdfName("Contents"), new PdfString(a.text.getBytes(), false));
        d.put(new PdfName("NM"), new PdfString(a.id.getBytes(), false));
        d.put(new PdfName("M"), new PdfString(("D:" + a.modified).getBytes(), false));
        d.put(new PdfName("F"), new PdfNumber(String.valueOf(a.flag)));
        return d;
    }

    // ---- changing annotations

    private static void touch(Annot a) {
        a.modified = now();
        if (a.doc != null) {
            a.doc.modified = true;
        }
    }

    public static void updateAnnot(long annot, String content) {
        Annot a = annot(annot);
        a.text = content;
        touch(a);
    }

    /** Moves the annotation so that its top-left corner is at (left, top). */
    public static void updateAnnotRect(long doc, long annot, int pageNum, float left, float top) {
        Annot a = annot(annot);
        float w = a.rect[2] - a.rect[0];
        float h = a.rect[3] - a.rect[1];
        a.rect = new float[] {left, top - h, left + w, top};
        touch(a);
    }

    public static void updateImageRect(long doc, long annot, int pageNum, float left, float top) {
        updateAnnotRect(doc, annot, pageNum, left, top);
    }

    public static void updateVector(long doc, long annot, int pageNum, String author, String vector) {
        Annot a = annot(annot);
        a.author = author;
        a.vector = vector;
        touch(a);
    }

    public static void deleteOneImage(long annot) {
        annots.remove(annot);
    }

    public static void deleteImage(long doc, String subType) {
        deleteAnnotWithAuthor(doc, subType, null);
    }

    /** Deletes the document's annotations of a subtype, only an author's when author is not null. */
    public static void deleteAnnotWithAuthor(long doc, String subType, String author) {
        MuPdfDocument d = doc(doc);
        if (d == null) {
            return;
        }
        List<Long> gone = new ArrayList<Long>();
        for (Annot a : annots.values()) {
            if (a.doc == d && a.subType.equals(subType) && (author == null || author.equals(a.author))) {
                gone.add(a.handle);
            }
        }
        for (Long h : gone) {
            annots.remove(h);
        }
        d.modified |= !gone.isEmpty();
    }

    /** Shows or hides (annotation flag 2) the page's annotations. */
    public static void setAllAnnotVisibleInPage(long doc, int pageNum, boolean visible) {
        for (Annot a : annots.values()) {
            if (a.doc == doc(doc) && a.pageNum == pageNum) {
                a.flag = visible ? a.flag & ~2 : a.flag | 2;
            }
        }
    }

    /** Shows or hides the page's widgets of the named field. */
    public static void setAllFieldVisibleInPage(long doc, int pageNum, String fieldName, boolean visible) {
        for (long h : getFieldsIndocument(doc)) {
            Field f = field(h);
            if (f.pageNum == pageNum && f.field.getFullyQualifiedName().equals(fieldName)) {
                f.widget.setHidden(!visible);
            }
        }
    }

    // ---- form fields

    public static long[] getFieldsIndocument(long doc) {
        MuPdfDocument d = doc(doc);
        List<Long> out = new ArrayList<Long>();
        for (Field f : fields.values()) {
            if (d != null && f.field.getAcroForm() == d.pdf.getDocumentCatalog().getAcroForm()) {
                out.add(f.handle);
            }
        }
        long[] a = new long[out.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = out.get(i);
        }
        return a;
    }

    public static long[] getFieldsInPage(long page, String fieldName) {
        MuPdfPage p = page(page);
        List<Long> out = new ArrayList<Long>();
        for (Field f : fields.values()) {
            if (p != null && f.pageNum == p.index && (fieldName == null || fieldName.isEmpty()
                    || fieldName.equals(f.field.getFullyQualifiedName()))) {
                out.add(f.handle);
            }
        }
        long[] a = new long[out.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = out.get(i);
        }
        return a;
    }

    public static long hasField(long page, String fieldName) {
        long[] found = getFieldsInPage(page, fieldName);
        return found.length > 0 && fieldName != null && !fieldName.isEmpty() ? found[0] : -1;
    }

    public static long hasFieldInDocument(long doc, String fieldName) {
        for (long h : getFieldsIndocument(doc)) {
            if (field(h).field.getFullyQualifiedName().equals(fieldName)) {
                return h;
            }
        }
        return -1;
    }

    /** The field whose widget holds the point, or -1. */
    public static long getFieldInRect(long doc, int pageNum, float x, float y) {
        for (long h : getFieldsIndocument(doc)) {
            Field f = field(h);
            float[] r = rectOf(f.widget.getRectangle());
            if (f.pageNum == pageNum && x >= r[0] && x <= r[2] && y >= r[1] && y <= r[3]) {
                return h;
            }
        }
        return -1;
    }

    public static float[] getFieldRect(long fieldHandle) {
        Field f = field(fieldHandle);
        return f != null ? rectOf(f.widget.getRectangle()) : new float[4];
    }

    public static String getFieldContent(long fieldHandle) {
        Field f = field(fieldHandle);
        return f != null ? f.field.getValueAsString() : "";
    }

    /** 1 text, 2 check box, 3 choice, 4 signature, 0 other. */
    public static int getFieldType(long fieldHandle) {
        Field f = field(fieldHandle);
        if (f == null) {
            return 0;
        }
        return f.field instanceof PDTextField ? 1 : f.field instanceof PDCheckBox ? 2 : f.field instanceof PDChoice ? 3
                : f.field instanceof PDSignatureField ? 4 : 0;
    }

    /** 1 for a multi-line text field, else 0. */
    public static int getFieldContentType(long fieldHandle) {
        Field f = field(fieldHandle);
        return f != null && f.field instanceof PDTextField && ((PDTextField) f.field).isMultiline() ? 1 : 0;
    }

    /** The field's default appearance (font, size, colour). */
    public static String getFieldContentFormat(long fieldHandle) {
        Field f = field(fieldHandle);
        return f != null && f.field instanceof PDTextField ? ((PDTextField) f.field).getDefaultAppearance() : "";
    }

    public static int getCheckFieldState(long fieldHandle) {
        Field f = field(fieldHandle);
        return f != null && f.field instanceof PDCheckBox && ((PDCheckBox) f.field).isChecked() ? 1 : 0;
    }

    public static void setCheckFieldState(long doc, int state, long fieldHandle) {
        Field f = field(fieldHandle);
        try {
            if (f != null && f.field instanceof PDCheckBox) {
                if (state != 0) {
                    ((PDCheckBox) f.field).check();
                } else {
                    ((PDCheckBox) f.field).unCheck();
                }
                doc(doc).modified = true;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setFieldContent(long doc, long fieldHandle, String content) {
        Field f = field(fieldHandle);
        try {
            if (f != null) {
                f.field.setValue(content);
                doc(doc).modified = true;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setFieldEditContent(long doc, long fieldHandle, String content, int pageNum) {
        setFieldContent(doc, fieldHandle, content);
    }

    /** The options of a choice field. */
    public static Object getDataNameArr(long fieldHandle) {
        Field f = field(fieldHandle);
        return f != null && f.field instanceof PDChoice ? ((PDChoice) f.field).getOptions().toArray(new String[0]) : new String[0];
    }

    // ---- signatures

    /** The signature in a signature field, or -1. */
    public static long getSignature(long fieldHandle) {
        Field f = field(fieldHandle);
        return f != null ? f.signature : -1;
    }

    public static long[] getSignatureFieldInPage(long doc, int pageNum) {
        List<Long> out = new ArrayList<Long>();
        for (long h : getFieldsIndocument(doc)) {
            Field f = field(h);
            if (f.pageNum == pageNum && f.field instanceof PDSignatureField) {
                out.add(h);
            }
        }
        long[] a = new long[out.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = out.get(i);
        }
        return a;
    }

    /** {field, signature} at the point; -1 for each that is not there. */
    public static long[] getSignatureInRect(long doc, int pageNum, float x, float y) {
        long fieldHandle = getFieldInRect(doc, pageNum, x, y);
        return new long[] {fieldHandle, getSignature(fieldHandle)};
    }

    public static String getSignatureSubfilter(long annot) {
        PDSignature s = annot(annot).signature;
        return s != null && s.getSubFilter() != null ? s.getSubFilter() : "";
    }

    public static int[] getSignatureByteRange(long annot) {
        PDSignature s = annot(annot).signature;
        return s != null ? s.getByteRange() : new int[4];
    }

    public static byte[] getSignatureContent(long annot) {
        PDSignature s = annot(annot).signature;
        return s != null ? s.getContents() : new byte[0];
    }

    /** Whether no signature was made after this one. */
    public static boolean isLastSignature(long doc, long annot) {
        for (Annot a : annots.values()) {
            if (a.subType.equals("Sign") && a.handle > annot) {
                return false;
            }
        }
        return true;
    }

    /** Whether the document holds signatures. */
    public static boolean getSignFlag(long doc) {
        PDAcroForm form = doc(doc).pdf.getDocumentCatalog().getAcroForm();
        return form != null && form.isSignaturesExist();
    }

    public static void deleteSignature(long doc, long annot) {
        annots.remove(annot);
        doc(doc).modified = true;
    }

    /** Marks the signature as broken (flag bit 0x100). */
    public static void setSignatureInvalid(long doc, long annot, int pageNum) {
        annot(annot).flag |= 0x100;
    }

    /** Records the result of checking a seal (flag bit 0x100 when it failed). */
    public static void setKGSignatureState(long doc, long page, long annot, boolean valid) {
        Annot a = annot(annot);
        a.flag = valid ? a.flag & ~0x100 : a.flag | 0x100;
    }

    // ---- pages

    public static void insertBlankPage(long doc, int pageNum) {
        MuPdfDocument d = doc(doc);
        PDRectangle box = d.getPageCount() > 0 ? d.pdf.getPage(Math.min(pageNum, d.getPageCount() - 1)).getMediaBox() : PDRectangle.A4;
        PDPage blank = new PDPage(box);
        if (pageNum >= d.getPageCount()) {
            d.pdf.addPage(blank);
        } else {
            d.pdf.getPages().insertBefore(blank, d.pdf.getPage(pageNum));
        }
        d.pageObjects.clear();
        d.modified = true;
    }

    /** Drops the page's cached rendering, after its content changed. */
    public static void updatePage(long doc, int pageNum) {
        com.almetix.iapppdf.common.cache.CacheManager.clear();
    }

    public static String getPageId(long page) {
        MuPdfPage p = page(page);
        return p != null && p.id != null ? p.id : "";
    }

    public static void setPageId(long doc, long page, String id) {
        MuPdfPage p = page(page);
        if (p != null) {
            p.id = id;
        }
    }

    /** The page's number in the document, from 1, as text. */
    public static String getPageObjectNum(long page) {
        MuPdfPage p = page(page);
        return p != null ? String.valueOf(p.index + 1) : "";
    }

    public static PdfObject getPageObjectContents(long page) {
        MuPdfPage p = page(page);
        return PdfObject.contentsOf(p.document.pdf.getPage(p.index));
    }

    public static ArrayList<PdfObject> getResObjectContents(long page) {
        MuPdfPage p = page(page);
        return PdfObject.resourcesOf(p.document.pdf.getPage(p.index));
    }

    // ---- attachments, saving, protection

    public static void addAttachment(long doc, byte[] data, String fileName) {
        MuPdfDocument d = doc(doc);
        d.attachments.add(new Attachment(fileName, data));
        d.modified = true;
    }

    public static void deleteAttachment(long doc, int index) {
        MuPdfDocument d = doc(doc);
        if (index >= 0 && index < d.attachments.size()) {
            d.attachments.remove(index);
            d.modified = true;
        }
    }

    public static List<Attachment> getAttachments(long doc) {
        return new ArrayList<Attachment>(doc(doc).attachments);
    }

    /** 1 when the document changed since it was opened or saved, else 0. */
    public static int isDocumentModified(long doc) {
        return doc(doc).modified ? 1 : 0;
    }

    public static void save(long doc) {
        MuPdfDocument d = doc(doc);
        saveAs(doc, d.path);
    }

    public static void saveAs(long doc, String filePath) {
        MuPdfDocument d = doc(doc);
        try {
            File tmp = new File(filePath + ".saving");
            d.pdf.save(tmp);
            if (!tmp.renameTo(new File(filePath))) {
                throw new IOException("cannot write " + filePath);
            }
            d.modified = false;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Protects the document with a password, from its next save on. */
    public static void encryptionDocument(long doc, String password) {
        MuPdfDocument d = doc(doc);
        try {
            StandardProtectionPolicy policy = new StandardProtectionPolicy(password, password, new AccessPermission());
            policy.setEncryptionKeyLength(128);
            d.pdf.protect(policy);
            d.modified = true;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

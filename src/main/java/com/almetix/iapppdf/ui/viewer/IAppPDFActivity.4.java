package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import com.almetix.iapppdf.common.bitmaps.ByteBufferBitmap;
import com.almetix.iapppdf.common.settings.types.PageAlign;
import com.almetix.iapppdf.company.common.PDFPageToBMP;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.Page;
import com.almetix.iapppdf.core.ViewState;
import com.almetix.iapppdf.core.codec.OutlineLink;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfPage;
import com.almetix.iapppdf.droids.mupdf.codec.PageText;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iapppdf.ui.viewer.viewers.GLView;
import com.almetix.iapppdf.ui.viewer.viewers.SelectRectView;
import com.almetix.iappsignature.SignatureTask;
import com.almetix.pdfservice.KGSignature;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi")
public class IAppPDFActivity extends AbstractActionActivity<IAppPDFActivity, ViewerActivityController> {

    private OnPageChangeListener pageChangeListener = null;

    private LongTouchAnnotState longTouchAnnotState = LongTouchAnnotState.DELETE;

    private float longTouchTime = 1.0f;

    public PDFEditManager pdfEditManager;

    private LinkedList<PageText> selectedPageTexts;

    private SelectRectView selectRectView;

    /**
     * Zero-based index of the page chosen by the last coordinate conversion.
     */
    public int insertPageNo;

    /**
     * Static, so shared by every instance and overwritten by each coordinate conversion. Holds the
     * PDF width of the page last converted.
     */
    public static float actWidth;

    /**
     * Static like actWidth; holds the PDF height of the page last converted.
     */
    public static float actHeight;

    public static int rotate = 0;

    private PDFHandWriteView handWriteView;

    private OnSignatureListener signatureListener;

    public enum LongTouchAnnotState {
        NONE, DELETE, SELECTTEXT
    }

    public interface OnPageChangeListener {
        /**
         * 页面滚动监听器，翻页时该接口会返回当前页面信息
         *
         * @param pageNo  页码
         */
        public void onPageChange(String pageNo);
    }

    public interface OnSignatureListener {
        /**
         * 印章删除监听
         *
         * @param result 删除结果
         * @param pageNo 页码
         */
        public void onDelete(boolean result, int pageNo);

        public void onClickDelBtn(String keySN, long esso_result);
    }

    ActivityHandler handler = new ActivityHandler(this);

    public IView view;

    public Handler getHandler() {
        return handler;
    }

    private String packageName;

    private Resources resources;

    private Context context;

    /**
     * Returns 0 when no resource of that name and type exists in the package.
     */
    protected int getResId(String name, String type) {
        return resources.getIdentifier(name, type, packageName);
    }

    /**
     * Rendering and writing run on a new thread, so the lock covers only starting it, and two
     * calls can render at once. Every page is rendered at the size of the current page at zoom 1.
     */
    protected synchronized void getPagesImage(final String path) {
        File fpath = new File(path);
        if (!fpath.exists()) {
            fpath.mkdirs();
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                final MuPdfDocument doc = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
                int count = doc.getPageCount();
                Page p = getController().getDocumentModel().getCurrentPageObject();
                ViewState viewState = ViewState.get(getController().getDocumentController());
                RectF rectF = p.getBounds(1);
                RectF bounds = new RectF(0, 0, 1, 1);
                for (int i = 1; i <= count; i++) {
                    ByteBufferBitmap bbm = ((MuPdfPage) doc.getPage(i - 1)).renderBitmap(viewState, (int) rectF.width(),
                            (int) rectF.height(), bounds);

                    byte[] mContentTemp = new PDFPageToBMP().createBMPBuffer(bbm.toBitmap().getBitmap());

                    try {
                        // Files are named path + page number + ".bmp" with one-based numbers, so
                        // path needs a trailing separator: "/sdcard/pages/" gives
                        // "/sdcard/pages/1.bmp".
                        FileOutputStream fout = new FileOutputStream(path + i + ".bmp");

                        fout.write(mContentTemp);
                        fout.flush();
                        fout.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                // Sent once after the last page, also when some files failed to write, since IO
                // errors are only printed.
                Intent intent = new Intent("com.almetix.pages.bmp.save");
                sendBroadcast(intent);
            }
        }).start();

    }

    protected int getRadioFieldState(String fieldName, int pageno) {

        String name = null;
        try {
            name = new String(fieldName.getBytes(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        int result = -1;
        // A fresh manager replaces the shared pdfEditManager on every call.
        pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        long page_handle = pdfEditManager.getPageHandle(pageno);
        long[] annots = MuPdfDocument.getFieldsInPage(page_handle, fieldName);

        if (annots != null) {
            // Result is the index of the last checked widget among the field's annotations. It is
            // -1 when none is checked or the field has no annotations on that page.
            for (int i = 0; i < annots.length; i++) {
                boolean checked = pdfEditManager.getCheckFieldState(annots[i]);
                if (checked) {
                    result = i;
                }

                Log.d("tbz", "field index = " + i + ", state = " + checked);

            }
        }
        return result;
    }

    protected List<SignPosition> getSignPositionInField(String fieldName) {

        final MuPdfDocument mdoc = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
        int pageCount = mdoc.getPageCount();

        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        List<SignPosition> signPositions = new ArrayList<SignPosition>();

        for (int i = 0; i < pageCount; i++) {

            long page_handle = pdfEditManager.getPageHandle(i);
            int height = (int) pdfEditManager.getPageBounds(i).height();

            long[] annots = MuPdfDocument.getAnnotSignatures(page_handle, fieldName);

            for (int j = 0; j < annots.length; j++) {
                float[] rect = MuPdfDocument.getAnnotRect(annots[j]);
                SignPosition pos = new SignPosition();
                // Page numbers are one-based; height is the page height from the edit manager's
                // bounds, one entry per signature annotation.
                pos.pageno = i + 1;
                pos.height = height;
                pos.rect = rect;
                signPositions.add(pos);
            }
        }

        return signPositions;

    }

    public class SignPosition {

        public int pageno;

        public float[] rect;

        public int height;

    }

    protected String getFieldContent(String name) {

        String fieldname = null;
        try {
            fieldname = new String(name.getBytes(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A fresh manager replaces the shared pdfEditManager on every call.
        pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        long fieldHandle = pdfEditManager.hasFieldInDocument(fieldname);
        if (fieldHandle != 1L) {
            return pdfEditManager.getFieldContent(fieldHandle);
        }
        return null;
    }

    protected List<SignPosition> getSignPositionInText(String text) {

        MuPdfDocument doc = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;

        int pageCount = doc.getPageCount();
        List<SignPosition> signPositions = new ArrayList<SignPosition>();

        for (int i = 0; i < pageCount; i++) {

            MuPdfPage pdfPage = (MuPdfPage) doc.getPage(i);

            int height = pdfPage.getHeight();
            List<? extends RectF> rects = pdfPage.searchText1(text);
            for (int j = 0; j < rects.size(); j++) {

                SignPosition pos = new SignPosition();
                pos.pageno = i + 1;
                pos.height = height;
                // Rect holds left, top, right and bottom of one match, with one position per
                // match.
                pos.rect = new float[4];
                pos.rect[0] = rects.get(j).left;
                pos.rect[1] = rects.get(j).top;
                pos.rect[2] = rects.get(j).right;
                pos.rect[3] = rects.get(j).bottom;
                signPositions.add(pos);
            }

        }

        return signPositions;
    }

    public float getLongTouchTime() {
        return longTouchTime;
    }

    public LongTouchAnnotState getLongTouchAnnotState() {
        return longTouchAnnotState;
    }

    public float[] getInsertXY(float x, float y, boolean bEcho, int screenMode) {
        float[] xy = new float[2];
        float pointX;
        float pointY;
        float zoom;
        float top;
        float bottom;
        int mCurPage, pageCount;

        mCurPage = getController().getDocumentModel().getCurrentViewPageIndex();
        zoom = getController().getZoomModel().getZoom();

        Page page = getController().getDocumentModel().getCurrentPageObject();
        pageCount = getController().getDocumentModel().getPageCount();
        // Returns {-1, -1} when no page is current, so callers must check before using the result
        // as coordinates.
        if (page == null) {
            xy[0] = -1;
            xy[1] = -1;
            return xy;
        }

        RectF rectF = page.getBounds(zoom);
        top = rectF.top;
        bottom = rectF.bottom;
        // Scroll plus touch y is a position in the whole document strip. When it falls above the
        // current page, the point belongs to the previous page, clamped to page 0. When it falls
        // below, it belongs to the next page, clamped to the last page.
        if ((view.getView().getScrollY() + y) < (int) rectF.top) { // y的位置超过了上一页的范围，就到上一页
            insertPageNo = mCurPage - 1;
            if (insertPageNo < 0) {
                insertPageNo = 0;
            }
            Page page1 = getController().getDocumentModel().getPageByDocIndex(insertPageNo);
            RectF rectF1 = page1.getBounds(zoom);
            top = rectF1.top;
            bottom = rectF1.bottom;
        } else if ((view.getView().getScrollY() + y) > rectF.bottom) {// y的位置超过了下一页的范围，就到下一页
            insertPageNo = mCurPage + 1;
            Log.d("Jordan", "insertPageNo : " + insertPageNo);
            if (insertPageNo == pageCount) {
                insertPageNo = pageCount - 1;
            }
            Page page1 = getController().getDocumentModel().getPageByDocIndex(insertPageNo);
            RectF rectF1 = page1.getBounds(zoom);
            top = rectF1.top;
            bottom = rectF1.bottom;
        } else {
            insertPageNo = mCurPage;
        }

        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        // These statics and the rotation are overwritten on every call. insertPageNo set here is
        // what getScreenRectByDocumentRect and getPageAllText later work on, so those depend on
        // this call having run.
        RectF pdfRect = pdfEditManager.getPageBounds(insertPageNo);
        actWidth = pdfRect.width();
        actHeight = pdfRect.height();
        rotate = pdfEditManager.getPageRotate(insertPageNo);

        // Both axes are scaled by the page's PDF height over its on-screen height, so one factor
        // serves x and y. For a page drawn 1684 px tall with a PDF height of 842, a touch 400 px
        // below the page top gives (400 + 4) × 0.5 = 202.
        pointX = (this.view.getView().getScrollX() + x + 4) * actHeight / (bottom - top);
        pointY = (this.view.getView().getScrollY() + y + 4 - top) * actHeight / (bottom - top);
        xy[0] = pointX;
        xy[1] = pointY;
        return xy;
    }

    public float[] getInsertXYForSinglePage(float x, float y, boolean bEcho, int zoom1) {
        float pointX;
        float pointY;
        float zoom;
        float left;
        float right;

        insertPageNo = getController().getDocumentModel().getCurrentViewPageIndex();

        zoom = getController().getZoomModel().getZoom();

        float[] xy = new float[2];

        Page page = getController().getDocumentModel().getCurrentPageObject();
        if (page == null) {
            xy[0] = -1;
            xy[1] = -1;
            return xy;
        }

        RectF rectF = page.getBounds(zoom);
        Log.d("Jordan", "rectF : " + rectF.toString());
        left = rectF.left;
        right = rectF.right;
        float delta = getCenterOffset();

        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        RectF pdfRect = pdfEditManager.getPageBounds(insertPageNo);
        actWidth = pdfRect.width();
        actHeight = pdfRect.height();
        rotate = pdfEditManager.getPageRotate(insertPageNo);

        Log.d("Jordan", "rectF : " + actWidth + "       h : " + actHeight);

        if (view.getView().getScrollX() == 0) {
            // In single-page mode both axes are scaled by PDF width over on-screen width. For a
            // page drawn 1190 px wide with a PDF width of 595, a tap 100 px right of the page's
            // left edge, unscrolled, gives 595 × 104 / 1190 = 52.
            pointX = actWidth * (x - left + 4) / (right - left);
         } else {
            pointX = actWidth * (view.getView().getScrollX() + x - left + 4) / (right - left);
        }
        pointY = actWidth * (view.getView().getScrollY() + y + 4) / (right - left);

        Log.d("Jordan", " x : " + view.getView().getScrollX() + "       y : " + view.getView().getScrollY() + "     delta : " + delta * zoom);
        xy[0] = pointX;
        xy[1] = pointY;

        return xy;

    }

    public int getPageCount() {
        int pages;
        pages = getController().getDocumentModel().getPageCount();
        return pages;
    }

    public float getPageZoom() {
        float zoom;
        zoom = getController().getBookSettings().getZoom();
        return zoom;
    }

    public float getOffsetX() {
        float offsetX;
        offsetX = getController().getBookSettings().offsetX;
        return offsetX;
    }

    public float getOffsetY() {
        float offsetY;
        offsetY = getController().getBookSettings().offsetY;
        return offsetY;
    }

    public ArrayList<KGSignature> getSignatures(int pageno) {

        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }

        ArrayList<KGSignature> kgSignatures = new ArrayList<KGSignature>();

        // A pageno of -1 walks every page; any other value is a zero-based page index. Page
        // numbers stored on the results are one-based.
        if (pageno == -1) {

            int pageCount = ((MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document).getPageCount();

            for (int page = 0; page < pageCount; page++) {

                long[] fields = pdfEditManager.getSignatureFieldInPage(page);

                if (fields != null) {
                    for (int i = 0; i < fields.length; i++) {

                        long signatureHandle = MuPdfDocument.getSignature(fields[i]);

                        if (signatureHandle != 0) {

                            //PDFSIGFILTER_ADOBE_PKCS7_DETACHED: adbe.pkcs7.detached
                            String subFilter = pdfEditManager.getSignatureSubfilter(signatureHandle);
                            // Only signatures whose subfilter is adbe.pkcs7.detached are reported;
                            // other signed fields are left out of the list.
                            if (subFilter.equals("adbe.pkcs7.detached")) {

                                KGSignature signature = new KGSignature();
                                signature.setFieldHandle(fields[i]);
                                signature.setSignatureHandle(signatureHandle);
                                signature.setPageNo(page + 1);
                                float[] pos = pdfEditManager.getFieldRect(fields[i]);
                                pos = convertToViewRect(page, pos);
                                signature.setX(pos[0]);
                                signature.setY(pos[1]);
                                signature.setWidth(pos[2] - pos[0]);
                                signature.setHeight(pos[3] - pos[1]);

                                long annotHandle = pdfEditManager.getAnnotInField(fields[i], page);

                                String sn = pdfEditManager.getAnnotInfo(annotHandle);

                                // The key serial number is the fourth item of the parsed
                                // annotation info. It stays unset when the annotation carries no
                                // info.
                                if (!TextUtils.isEmpty(sn)) {
                                    String[] ss = pdfEditManager.parseAnnotInfo2String(sn);
                                    signature.setKeySN(ss[3]);
                                }

                                int[] byteRange = pdfEditManager.getSignatureByteRange(signatureHandle);
                                byte[] inData = pdfEditManager.getSignatureContent(signatureHandle);
                                byte[] tarData = getByteFromRange(byteRange);

                                byte[] digestDataData = SignatureTask.getInstance().digest(tarData, tarData.length);
                                int ff_ret = verifySignature(tarData, inData);
                                int fd_ret = verifySignature(digestDataData, inData);


                                // A signature counts as valid when either the bytes of its byte
                                // range or their digest verify with result 0. A signature that
                                // fails both is still returned, only without certificate info and
                                // the valid flag.
                                if (ff_ret == 0 || fd_ret == 0) {
                                    signature.setCertInfo(SignatureTask.getSignatureCertficateInfo(inData));
                                    signature.setVaild(true);
                                }
                                kgSignatures.add(signature);
                            }

                        }

                    }
                }


            }

        } else {
            long[] fields = pdfEditManager.getSignatureFieldInPage(pageno);


            if (fields != null) {
                for (int i = 0; i < fields.length; i++) {

                    long signatureHandle = MuPdfDocument.getSignature(fields[i]);

                    if (signatureHandle != 0) {

                        //PDFSIGFILTER_ADOBE_PKCS7_DETACHED: adbe.pkcs7.detached
                        String subFilter = pdfEditManager.getSignatureSubfilter(signatureHandle);
                        if (subFilter.equals("adbe.pkcs7.detached")) {

                            KGSignature signature = new KGSignature();
                            signature.setFieldHandle(fields[i]);
                            signature.setSignatureHandle(signatureHandle);
                            signature.setPageNo(pageno + 1);
                            float[] pos = pdfEditManager.getFieldRect(fields[i]);
                            pos = convertToViewRect(pageno, pos);
                            signature.setX(pos[0]);
                            signature.setY(pos[1]);
                            signature.setWidth(pos[2] - pos[0]);
                            signature.setHeight(pos[3] - pos[1]);

                            long annotHandle = pdfEditManager.getAnnotInField(fields[i], pageno);

                            String sn = pdfEditManager.getAnnotInfo(annotHandle);
                            if (!TextUtils.isEmpty(sn)) {
                                String[] ss = pdfEditManager.parseAnnotInfo2String(sn);
                                signature.setKeySN(ss[3]);
                            }

                            int[] byteRange = pdfEditManager.getSignatureByteRange(signatureHandle);
                            byte[] inData = pdfEditManager.getSignatureContent(signatureHandle);
                            byte[] tarData = getByteFromRange(byteRange);

                            byte[] digestDataData = SignatureTask.getInstance().digest(tarData, tarData.length);
                            int ff_ret = verifySignature(tarData, inData);
                            int fd_ret = verifySignature(digestDataData, inData);

                            if (ff_ret == 0 || fd_ret == 0) {
                                signature.setCertInfo(SignatureTask.getSignatureCertficateInfo(inData));
                                signature.setVaild(true);
                            }

                            kgSignatures.add(signature);
                        }

                    }

                }
            }

        }

        return kgSignatures;
    }

    /**
     * Inverse of getInsertXY. It scales a rectangle in PDF units by on-screen height over PDF
     * height and shifts it by the scroll, so the result is in view pixels. Returns null when the
     * page at insertPageNo has no page object.
     */
    public RectF getScreenRectByDocumentRect(RectF rectF) {
        float screenRect[] = new float[4];
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        // Maps onto the page last chosen by a coordinate conversion, which need not be the page
        // now visible.
        RectF pdfRect = pdfEditManager.getPageBounds(insertPageNo);
        actWidth = pdfRect.width();
        actHeight = pdfRect.height();

        float zoom;
        zoom = ((GLView) view).getBase().getZoomModel().getZoom();

        Page page = getController().getDocumentModel().getPageByDocIndex(insertPageNo);
        if (page == null) {
            return null;
        }

        RectF rectPdf = page.getBounds(zoom);
        float top = rectPdf.top;
        float bottom = rectPdf.bottom;
        float left = rectPdf.left;

        // With height alignment and no horizontal scroll, the centre offset is added. Once
        // scrolled, the page's left edge is used instead.
        if (!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
            screenRect[0] = (float) (rectF.left * (bottom - top) / actHeight) - ((GLView) view).getScrollX();

        } else {
            if (((GLView) view).getScrollX() == 0) {
                float delta = getCenterOffset();
                screenRect[0] = (float) (rectF.left * (bottom - top) / actHeight + delta) - ((GLView) view).getScrollX();
            } else {
                screenRect[0] = (float) (rectF.left * (bottom - top) / actHeight) - (view.getView().getScrollX() - left);
            }
        }

        screenRect[1] = (float) (rectF.top * (bottom - top) / actHeight) - ((GLView) view).getScrollY() + top;

        // Width and height are scaled sizes added to the already shifted left and top, so right
        // and bottom carry the same shift.
        screenRect[2] = (float) ((rectF.right - rectF.left) * (bottom - top) / actHeight) + screenRect[0];
        screenRect[3] = (float) ((rectF.bottom - rectF.top) * (bottom - top) / actHeight) + screenRect[1];

        RectF screentRect = new RectF(screenRect[0], screenRect[1], screenRect[2], screenRect[3]);
        return screentRect;
    }

    public OnPageChangeListener getOnPageChangeListener() {
        return pageChangeListener;
    }

    public List<OutlineLink> getOutlineList() {

        DecodeServiceBase mDecodeService = (DecodeServiceBase) getController().getDecodeService();
        List<OutlineLink> mOutline = mDecodeService.getOutline();
        return mOutline;

    }

    public LinkedList<PageText> getPageAllText() {

        DecodeServiceBase mDecodeService = (DecodeServiceBase) getController().getDecodeService();
        MuPdfDocument mDoc = (MuPdfDocument) mDecodeService.document;
        MuPdfPage mPDFPage = (MuPdfPage) mDoc.getPage(insertPageNo);
        LinkedList<PageText> codes = mPDFPage.getPageAllText();
        for (PageText pageText : codes) {

            // Screen rects are filled only where missing or empty, using the mapping for
            // insertPageNo at call time. Rects already set are kept.
            if (pageText.getScreen_rect() == null || pageText.getScreen_rect().isEmpty()) {
                pageText.setScreen_rect(getScreenRectByDocumentRect(pageText.getCodeRectF()));
            }
        }

        return codes;

    }

    public SelectRectView getSelectView() {
        return selectRectView;
    }

    /**
     * Joins the selected characters in list order with no separator.
     */
    public String getSelectText() {
        StringBuilder sb = new StringBuilder();
        LinkedList<PageText> linkedList = selectedPageTexts;
        PageText[] obs = linkedList.toArray(new PageText[linkedList.size()]);
        for (int i = 0; i < obs.length; i++) {
            sb.append(obs[i].getCodeValue());
        }
        return sb.toString();
    }

    public interface OnScrollChangeListener {
        void onScrollToDocTop();

        void onScrollToDocBottom();
    }

    private OnScrollChangeListener scrollChangeListener;

    public OnScrollChangeListener getOnScrollChangeListener() {
        return scrollChangeListener;
    }

    public PDFHandWriteView getT7ModePDFHandwriteView() {
        return handWriteView;
    }

    public OnSignatureListener getOnSignatureListener() {
        return signatureListener;
    }

    public synchronized Bitmap getPageScaleBitmap(int pageno, int scale) {
        final MuPdfDocument mDoc = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
        int count = mDoc.getPageCount();
        Page p = getController().getDocumentModel().getCurrentPageObject();
        ViewState viewState = ViewState.get(getController().getDocumentController());
        RectF rectF = p.getBounds(1);
        RectF bounds = new RectF(0, 0, 1, 1);
        if (pageno < count) {
            // Size comes from the current page, not from pageno, and the width is truncated before
            // scaling: 595.3 wide at scale 2 gives 1190. Returns null when pageno is past the last
            // page.
            ByteBufferBitmap bbm = ((MuPdfPage) mDoc.getPage(pageno)).renderBitmap(viewState, (int) rectF.width() * scale,
                    (int) rectF.height() * scale, bounds);
            return bbm.toBitmap().getBitmap();
        } else {
            return null;
        }
    }

    public synchronized ByteBufferBitmap getPageBitmap(int width, int height, int pageno) {
        final MuPdfDocument mDoc = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
        int count = mDoc.getPageCount();
        Page page = getController().getDocumentModel().getPageObject(pageno);
        ViewState viewState = ViewState.get(getController().getDocumentController());
        RectF rectF = page.getBounds(1);
        RectF bounds = new RectF(0, 0, 1, 1);

        // Example: a 600 × 800 page asked for at 300 × 300 gives rate_w 2 and rate_h about 2.67,
        // so the height fits. new_h stays 300 and new_w = 600 × 300 / 800 = 225.
        float rate_w = rectF.width() / width;

        float rate_h = rectF.height() / height;

        int new_w = width;
        int new_h = height;

        // keep the page's aspect ratio inside the requested size
        if (rate_w > rate_h) {
            new_h = (int) (rectF.height() * (width / rectF.width()));
        } else {
            new_w = (int) (rectF.width() * (height / rectF.height()));
        }

        if (pageno < count) {
            ByteBufferBitmap bbm = ((MuPdfPage) mDoc.getPage(pageno)).renderBitmap(viewState, new_w, new_h, bounds);
            return bbm;
        } else {
            return null;
        }
    }

}

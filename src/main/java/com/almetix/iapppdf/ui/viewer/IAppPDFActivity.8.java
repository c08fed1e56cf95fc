package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.almetix.commonrequestauthority.AppRegister;
import com.almetix.iapppdf.common.bitmaps.ByteBufferBitmap;
import com.almetix.iapppdf.common.settings.types.PageAlign;
import com.almetix.iapppdf.company.common.CommonMethodAndStringUtil;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.Page;
import com.almetix.iapppdf.core.ViewState;
import com.almetix.iapppdf.core.models.DocumentModel;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfPage;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iapppdf.ui.viewer.viewers.GLView;
import com.almetix.iapppdf.ui.viewer.views.AreaView;
import com.almetix.iapppdf.ui.viewer.views.MyRectView;
import com.almetix.iappsignature.SignatureTask;
import com.almetix.pdfservice.Annotation;
import com.almetix.signature.commen.FileUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class IAppPDFActivity extends AbstractActionActivity<IAppPDFActivity, ViewerActivityController> {
    public IView view;
    protected String keySN;

    /**
     * Set by each convertToViewRect call to the size of the last converted page.
     */
    public static float
            actWidth = 0,
            actHeight = 0;

    public static String userName = "admin";    //用于iAppServer服务器注册用户
    public static String companyName = "";      //用于存储企业名称
    public static String licType = "";          //用于存储当前软件授权的种类
    public static String licTime = "";          //用于存储当前软件授权的时间

    public String copyRight = "";       //请填写IAppServer服务分配的copyRight
    public String offLineAuthUrl = "";  //请填写为服务器地址，如 203.0.113.10

    ActivityHandler hand = new ActivityHandler(this);
    public static float densityCoefficient;
    private PopupWindow popupWindow;
    private AreaView areaView;
    private ViewGroup container;
    private PDFHandWriteView handWriteView;
    private Toast toast;
    private Context context;
    private String annotInfo;
    MyRectView rectView = null;

    public PDFEditManager pdfEditManager;

    /**
     * Returns screen rectangles for the visible parts of pages: index 0 is the current page, then
     * earlier pages from nearest upward, then later pages downward. Every rectangle spans the full
     * display width.
     */
    private List<Rect> getVisiblePageRects(){
        List<Rect> rests = new ArrayList<>();

        DocumentModel documentModel = getController().getDocumentModel();
        Page page = documentModel.getCurrentPageObject();
        ViewState viewState = ViewState.get(getController().getDocumentController());
        RectF bounds = viewState.getBounds(page);
        int scrollY = view.getScrollY();
        int top = (int) (bounds.top - scrollY);
        int bottom = (int) (top + bounds.height());
        Point point = new Point();
        // Uses the real display size, which includes system bars, not the size of the view.
        getWindowManager().getDefaultDisplay().getRealSize(point);
        float width = point.x;
        float height = point.y;

        //判断前面的页有没有漏出屏幕
        if (top > 0) {
            for (int index = getCurrentPageNo() - 1; index >= 0; index--) {
                Page page1 = documentModel.getPageObject(index);
                RectF bounds1 = viewState.getBounds(page1);
                int top1 = (int) (bounds1.top - scrollY);
                Log.d("tbz","preTop = "+top1+", top = "+bounds1.top+", scrollY = "+scrollY);

                // The first earlier page that starts above the screen is clipped to the screen top
                // and ends the walk. A page 1000 high with top1 = -300 gives (0, 0, w, 700).
                if (top1 < 0) {
                    rests.add(new Rect(0, 0, (int) width, (int) bounds1.height()+top1));
                    break;
                }
                rests.add(new Rect(0, top1, (int) width, (int) (bounds1.height() + top1)));
            }
        }else{
            top = 0;
        }

        //判断后面的页有没有漏出屏幕
        if (bottom < height) {
            for (int index = getCurrentPageNo() + 1; index < getPageCount(); index++) {
                Page page1 = documentModel.getPageObject(index);
                RectF bounds1 = viewState.getBounds(page1);
                int bottom1 = (int) (bounds1.bottom - scrollY);
                // The first later page that runs past the display bottom is clipped to the display
                // height and ends the walk.
                if (bottom1 > height) {
                    rests.add(new Rect(0, (int)bounds1.top - scrollY, (int) width, (int) height));
                    break;
                }
                rests.add(new Rect(0, (int)bounds1.top - scrollY, (int) width, (int) bottom1));
            }
        }else{
            bottom = (int) height;
        }

        // Inserted at index 0 only after both loops, so the current page stays first even though
        // its top and bottom were clamped above.
        rests.add(0, new Rect(0, top,(int) width, bottom));

        for (Rect rect : rests) {
            Log.d("tbz", "getPageBounds:r = " + rect);
        }

        return rests;
    }

    /**
     * 用于获取文档所有注释集合的hash值，便于检测文档注释内容是否有所更改
     */
    private synchronized String getAnnotationsHash() {
        String hashValue = new String();
        MuPdfDocument muPdfDocument = ((MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document);
        ArrayList<Annotation> annotationsList = new ArrayList<Annotation>();
        int pageCount = muPdfDocument.getPageCount();
        // Page handles come from the edit manager, so it is created here if still null.
        if (null == pdfEditManager)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        for (int j = 0; j < pageCount; j++) {
            long pageHandler = pdfEditManager.getPageHandle(j);
            long[] annots = MuPdfDocument.getAllAnnotations(pageHandler);
            for (int i = 0; i < annots.length; i++) {
                String subType = MuPdfDocument.getAnnotSubType(annots[i]);
                Annotation annotation = new Annotation();
                // Only Text annotations contribute content. Other subtypes change the hash only
                // when their rectangle changes.
                if (subType.equals("Text")) {//text note

                    String AnnotText = MuPdfDocument.getAnnotText(annots[i]);
                    annotation.setAnnoContent(AnnotText);
                } else {
                    annotation.setAnnoContent("");
                }
                annotation.setStyleName(subType);
                float[] rect = MuPdfDocument.getAnnotRectToUser(pageHandler, annots[i]);
                annotation.setX(String.valueOf(rect[0]));
                annotation.setY(String.valueOf(rect[1]));
                // rect holds left, bottom-left style corners as x0, y0, x1, y1. A rect of 10, 20,
                // 110, 70 gives width 100 and height 50.
                annotation.setWidth(String.valueOf(rect[2] - rect[0]));
                annotation.setHeight(String.valueOf(rect[3] - rect[1]));
                annotationsList.add(annotation);

            }
        }
        Log.v("IAppPDFActivity", "annotationsList size = " + annotationsList.size());
        for (int k = 0; k < annotationsList.size(); k++) {
            hashValue += annotationsList.get(k).getX() + annotationsList.get(k).getY() + annotationsList.get(k).getWidth()
                    + annotationsList.get(k).getHeight();
            if (annotationsList.get(k).getStyleName().equals("Text")) {
                hashValue += annotationsList.get(k).getAnnoContent();
            }
        }
        if (hashValue.equals("")) {
            return hashValue;
        } else {
            return CommonMethodAndStringUtil.MD5EncodeUtil.md5String(hashValue);
        }
    }

    @Override
    protected ViewerActivityController createController() {
        return new ViewerActivityController(this);
    }

    /**
     * UseType 1 to 4 select Stamp, Text, Sign and Sound. Any other value filters with "".
     */
    protected ArrayList<Annotation> getAnnotationList(String anotations, int UseType) {
        String anotionsForList = "";
        switch (UseType) {
            case 1:
                //盖章
                anotionsForList = "Stamp";
                break;
            case 2:
                //文本框
                anotionsForList = "Text";
                break;
            case 3:
                //手写签名
                anotionsForList = "Sign";
                break;
            case 4:
                anotionsForList = "Sound";
                break;
            default:
                break;
        }
        return getAnnotationsByType(anotations, anotionsForList);
    }

    protected ArrayList<Annotation> getAnnotationNewList(String anotations, int UseType) {
        String anotionsForList = "";
        switch (UseType) {
            case 1:
                //盖章
                anotionsForList = "Stamp";
                break;
            case 2:
                //文本框
                anotionsForList = "Text";
                break;
            case 3:
                //手写签名
                anotionsForList = "Sign";
                break;
            case 4:
                anotionsForList = "Sound";
                break;
            default:
                break;
        }
        return getAnnotationsForList(anotations, anotionsForList);
    }

    /**
     * Maps a view-space box, given as top-left x, y and its size, into page space for the page's
     * rotation. Rotations other than 0, 90, 180 and 270 insert nothing. This always replaces any
     * existing edit manager.
     */
    protected void insertHandWriteAnnotation(int pageNum, float x, float y, float viewWidth, float viewHeight, String handWriteImageDir, String sign_name, String signTime, int length, String strAnnot) {
        pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        RectF pageBounds = pdfEditManager.getPageBounds(pageNum);
        int xxx = (int) pageBounds.width();    //像素
        int yyy = (int) pageBounds.height(); //像素

        int rotate = pdfEditManager.getPageRotate(pageNum);
        switch (rotate) {
            case 0:
                // At rotation 0 the y axis is flipped. Page height 842, y 100 and viewHeight 50
                // give 692.
                pdfEditManager.insertImageByPosBat(handWriteImageDir, pageNum, x, yyy - viewHeight - y, viewWidth, viewHeight,
                        sign_name, CommonMethodAndStringUtil.formatDateTimeToPDF(signTime), length, strAnnot);
                break;
            case 90:
                // At 90 the x and y axes swap, and so do width and height.
                pdfEditManager.insertImageByPosBat(handWriteImageDir, pageNum, y, x, viewHeight, viewWidth,
                        sign_name, CommonMethodAndStringUtil.formatDateTimeToPDF(signTime), length, strAnnot);
                break;
            case 180:
                // At 180 only x is mirrored. Page width 595, x 100 and viewWidth 50 give 445.
                pdfEditManager.insertImageByPosBat(handWriteImageDir, pageNum, xxx - x - viewWidth, y,
                        viewWidth, viewHeight, sign_name, CommonMethodAndStringUtil.formatDateTimeToPDF(signTime), length, strAnnot);
                break;
            case 270:
                // At 270 the axes swap and both are mirrored against the page size.
                pdfEditManager.insertImageByPosBat(handWriteImageDir, pageNum, xxx - y - viewHeight, yyy - x - viewWidth,
                        viewHeight, viewWidth, sign_name, CommonMethodAndStringUtil.formatDateTimeToPDF(signTime), length, strAnnot);
                break;
            default:
                break;
        }
    }

    /**
     * 该函数用于定位到某一页，并滑动到指定位置
     */
    public void jumpToPage(int pageNo, float x, float y) {
        boolean bookmarkMode = false;
        getController().jumpToPage(pageNo, x, y, bookmarkMode);
    }

    /**
     * Writes two uppercase hex digits per byte for the first len bytes; len must not exceed
     * input.length. Masking with 0xFF stops negative bytes expanding to eight digits, so -1 gives
     * "FF" and 10 gives "0A".
     */
    private static String bytesToHex(byte[] input, int len) {

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < len; i++) {
            String s = Integer.toHexString(input[i] & 0xFF);
            if (s.length() == 1) {
                s = '0' + s;
            }
            sb.append(s.toUpperCase());
        }
        return sb.toString();
    }

    public int verifySignature(byte[] src, byte[] eSource) {

        // The arguments are passed to verifyP7SignData in the order eSource, src.
        int result = SignatureTask.getInstance().verifyP7SignData(eSource, src);
        return result;
    }

    public void openLocateSignature(Bitmap imgSignature, float width) {
        int pageIndex = 0;
        boolean lazyInit = false;
        showLocateSignature(imgSignature, pageIndex, lazyInit, computeDisplayRect(width, imgSignature));
    }


    /**
     * Height keeps the page aspect ratio at zoom 1. pageW 600 on a 612 x 792 page gives 776 after
     * truncation.
     */
    private synchronized ByteBufferBitmap renderPageBitmap(int pageW, int pageNo) {
        MuPdfDocument document = ((MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document);
        Page page = getController().getDocumentModel().getPageObject(pageNo);
        ViewState viewState = ViewState.get(getController().getDocumentController());
        RectF bounds = page.getBounds(1);
        int pageH = (int) (pageW * bounds.height() / bounds.width());
        RectF rect = new RectF(0, 0, 1, 1);
        ByteBufferBitmap pageByte = ((MuPdfPage) document.getPage(pageNo)).renderBitmap(viewState, pageW, pageH, rect);
        return pageByte;
    }

    /**
     * Uses the same UseType mapping as getAnnotationList. Any other value passes "".
     */
    public void setAnnotationsOnlyRead(boolean isResult, int UseType) {
        String anotionsForList = "";
        switch (UseType) {
            case 1:
                //盖章
                anotionsForList = "Stamp";
                break;
            case 2:
                //文本框
                anotionsForList = "Text";
                break;
            case 3:
                //手写签名
                anotionsForList = "Sign";
                break;
            case 4:
                anotionsForList = "Sound";
                break;
            default:
                break;
        }
        setAnnotFlagByType(isResult, "", anotionsForList);
    }

    protected void insertSignatureInField(String name) {
        annotInfo = name;
        getCertificate();
    }

    protected void insertSignatureInText(String path, String name, float scale) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        // Reads only the image dimensions, without decoding pixels. If the file cannot be decoded,
        // outWidth and outHeight are -1, so the lengths come out negative.
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, op); //获取尺寸信息
        op.inJustDecodeBounds = false;
        // A 200 x 100 image with scale 0.5 is inserted at 100 x 50.
        float xLength = op.outWidth * scale;
        float yLength = op.outHeight * scale;
        if (null == pdfEditManager)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());

        pdfEditManager.insertImageInText(path, name, xLength, yLength);
    }

    private void registerApp() {
        String ext = "\u7528\u6237\u540d:" + userName;
        final AppRegister appRegister = new AppRegister(context, copyRight, "1", "", ext, "http://" + offLineAuthUrl + "/WebAppServer/server.do") {
            @Override
            protected void onPostExecute(SparseArray<String> sparseArray) {
                super.onPostExecute(sparseArray);
                // The first response value is split on commas into type, company and time. A
                // missing field becomes "". These are statics, so they are shared by all
                // instances.
                String[] strings = sparseArray.valueAt(0).split(",");
                licType = strings.length > 0 ? strings[0] : "";
                companyName = strings.length > 1 ? strings[1] : "";
                licTime = strings.length > 2 ? strings[2] : "";
            }
        };
        appRegister.setDialogListener(new AppRegister.ProgressDialogListener() {
            @Override
            public void onExitDialog() {
                appRegister.closeDialog(IAppPDFActivity.this);
            }
        });
    }

    /**
     * Does nothing unless the named field exists. The work runs off the UI thread with the screen
     * locked. Message 44 is sent only after the image is saved and inserted, and 46 is always sent
     * after it.
     */
    public void doSaveTFDigitallySign(final Bitmap signBitmap, final String fieldName, final String keyCode, final String keyPassword) {
        if (null == pdfEditManager)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        long signField = pdfEditManager.hasFieldInDocument(fieldName);
        if (pdfEditManager.existFieldInDocument(signField)) {
            showSignProgress();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    lockScreen();
                    String msg = "test";
                    SignatureTask.getInstance().setDebug(true);
                    SignatureTask.getInstance().setMode(SignatureTask.SignMode.TF);

                    // Signs a fixed probe message to check the key and password before anything is
                    // written.
                    if (SignatureTask.getInstance().getLMSignData(msg.getBytes(), keyPassword, keyCode) != null) {
                        String oldFilePath = getIntent().getData().getPath();
                        Message message = new Message();
                        message.what = 44;

                        String septaImagePdfPath = FileUtils.getPdfWriteImagePath();
                        if (FileUtils.saveImage(signBitmap, septaImagePdfPath, Bitmap.CompressFormat.JPEG, null)) {
                            pdfEditManager.insertSignature(septaImagePdfPath, fieldName, oldFilePath, "123456", null, 1, keySN);
                            hand.sendMessage(message);
                        }
                    } else {
                        Log.e("IAppPDFActivity", "getTFSignData is null");
                    }
                    hand.sendEmptyMessage(46);
                    unLockScreen();
                }
            }).start();
        }
    }

    public void showToastText(int length, String string) {
        Toast.makeText(getApplicationContext(), string, length).show();
    }

    /**
     * 搜索docment text文本内容
     *
     * @param searchText     文本内容
     * @param isShowHeight   是否在高亮展示此处的搜索结果
     * @param searchHeightNo 展示高内容的结果
     */
    public void searchText(String searchText, boolean isShowHeight, int searchHeightNo) {
        // Null or empty text only logs. The static highlight flag and the highlight index are set
        // before the search starts.
        if (!TextUtils.isEmpty(searchText)) {
            DecodeServiceBase.isNeedHighlight = true;
            getController().setHeight(searchHeightNo);

            if (isShowHeight) {
                getController().searchText(searchText, "true");
            } else {
                getController().searchText(searchText, "false");
            }
        } else {
            Log.e("IAppPDFActivity", "search text is null");
        }
    }

    public void openLocateSignature(Bitmap imgSignature, float width, boolean mLocationSign) {
        int locateType = 1;
        boolean isAdjustAnnot = false;
        showLocateSignature(imgSignature, locateType, isAdjustAnnot, computeDisplayRect(width, imgSignature));
    }

    public void openLocateSignature(Bitmap imgSignature, float width, int locateType) {
        int pageIndex = 0;
        boolean isAdjustAnnot = false;
        showLocateSignatureWithMode(imgSignature, pageIndex, locateType, isAdjustAnnot, computeDisplayRect(width, imgSignature));

    }

    /**
     * Deletes only the direct entries. Non-empty subdirectories remain, because File.delete
     * removes only empty directories, and delete results are ignored.
     */
    private void clearDirectory(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            File[] zipFiles = file.listFiles();
            for (int i = 0; i < zipFiles.length; i++) {
                zipFiles[i].delete();
            }
        }
    }

    /**
     * Saves only a non-empty drawing. The area view is removed either way.
     */
    public void closeAreaHandwrite(PDFHandWriteView handWriteView, boolean isSaveImage) {
        if (areaView == null)
            return;
        if (!handWriteView.isEmpty()) {
            saveAreaHandwrite(handWriteView, isSaveImage, false, null);
        }
        container.removeView(areaView);
    }

    public void closeAreaHandwrite(PDFHandWriteView handWriteView, boolean isSaveImage, EditText comment) {
        if (areaView == null)
            return;
        // This variant also needs a non-empty comment; otherwise the drawing is discarded.
        if (!handWriteView.isEmpty() && comment != null && comment.getText().length() != 0) {
            saveAreaHandwrite(handWriteView, isSaveImage, true, comment);
        }
        container.removeView(areaView);
    }

    /**
     * Converts a document rectangle {x0, y0, x1, y1} to view coordinates. The factor is the
     * displayed page height over the actual page height, e.g. 1684 / 842 = 2. This overwrites the
     * static actWidth and actHeight. If the page object is not available, all four values are -1.
     */
    private float[] convertToViewRect(int targetPageIndex, float[] ptDoc) {
        float[] ptView = new float[4];
        if (null == pdfEditManager)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        RectF pageBounds = pdfEditManager.getPageBounds(targetPageIndex);
        actWidth = pageBounds.width();
        actHeight = pageBounds.height();

        float scale = ((GLView) view).getBase().getZoomModel().getZoom();
        Page page = getController().getDocumentModel().getPageByDocIndex(targetPageIndex);
        if (page == null) {
            ptView[0] = -1;
            ptView[1] = -1;
            ptView[2] = -1;
            ptView[3] = -1;
        } else {
            RectF pageRect = page.getBounds(scale);
            float pageTop = pageRect.top;
            float pageBottom = pageRect.bottom;
            float pageLeft = pageRect.left;

            // Without height alignment, the page is treated as starting at x 0. With height
            // alignment and no horizontal scroll, the centring offset is added. Once scrolled, the
            // page's own left edge is used.
            if (!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)){
                ptView[0] = ptDoc[0] * (pageBottom - pageTop) / actHeight - ((GLView) view).getScrollX();
            }else{
                if (((GLView) view).getScrollX() == 0){
                    ptView[0] = ptDoc[0] * (pageBottom - pageTop) / actHeight + getCenterOffset() - ((GLView) view).getScrollX();
                }else{
                    ptView[0] = ptDoc[0] * (pageBottom - pageTop) / actHeight - (view.getView().getScrollX() - pageLeft);
                }
            }

            ptView[1] = ptDoc[1] * (pageBottom - pageTop) / actHeight - ((GLView) view).getScrollY() + pageTop;
            // Right and bottom are built from the scaled width and height added to the converted
            // left and top, so the size is scaled the same way as the origin.
            ptView[2] = (ptDoc[2] - ptDoc[0]) * (pageBottom - pageTop) / actHeight + ptView[0];
            ptView[3] = (ptDoc[3] - ptDoc[1]) * (pageBottom - pageTop) / actHeight + ptView[1];
            Log.d("rect","result : "+ptView[0]+","+ptView[1]+","+ptView[2]+","+ptView[3]);
        }
        return ptView;
    }

    private void showPopupMenu(View clickView, final RectF rect) {


        // Dismisses any earlier popup so only one menu is shown.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        //dp - > px
        int padding = (int) (8.0f * densityCoefficient);
        GradientDrawable drawable = new GradientDrawable();//按钮背景
        drawable.setCornerRadius(2);
        drawable.setStroke(2, Color.BLUE);
        drawable.setColor(Color.WHITE);

        TextView singlePage, doublePage, cancel;
        cancel = new TextView(context);
        cancel.setText("\u53d6\u6d88");
        cancel.setTextColor(Color.BLACK);
        cancel.setTextSize(18);
        cancel.setPadding(padding, padding, padding, padding);
        cancel.setBackground(drawable);

        singlePage = new TextView(context);
        singlePage.setText("\u5355\u4fa7\u591a\u9875");
        singlePage.setTextColor(Color.BLACK);
        singlePage.setTextSize(18);
        singlePage.setPadding(padding, padding, padding, padding);
        singlePage.setBackground(drawable);

        doublePage = new TextView(context);
        doublePage.setText("\u53cc\u4fa7\u5bf9\u5f00");
        doublePage.setTextColor(Color.BLACK);
        doublePage.setTextSize(18);
        doublePage.setPadding(padding, padding, padding, padding);
        doublePage.setBackground(drawable);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // The second entry saves the seal with true, and the third entry with false.
        singlePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                savePerforationSeal(rect,  true);
            }
        });
        doublePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                savePerforationSeal(rect, false);
            }
        });
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.TRANSPARENT);
        linearLayout.addView(cancel);
        linearLayout.addView(singlePage);
        linearLayout.addView(doublePage);
        // -2 is WRAP_CONTENT for both width and height.
        popupWindow = new PopupWindow(linearLayout, -2, -2);//包裹内容
        // Gives the popup a background, which older platform versions require before outside
        // touches or back presses dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(clickView);
    }

}

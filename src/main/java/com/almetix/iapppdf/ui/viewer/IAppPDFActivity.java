package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.almetix.iapppdf.common.bitmaps.ByteBufferBitmap;
import com.almetix.iapppdf.common.cache.CacheManager;
import com.almetix.iapppdf.common.settings.AppSettings;
import com.almetix.iapppdf.common.settings.SettingsManager;
import com.almetix.iapppdf.common.settings.types.BookRotationType;
import com.almetix.iapppdf.common.settings.types.ToastPosition;
import com.almetix.iapppdf.company.common.CommonMethodAndStringUtil;
import com.almetix.iapppdf.company.common.CrashHandler;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfPage;
import com.almetix.iapppdf.droids.mupdf.codec.PageText;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iapppdf.emdev.ui.uimanager.IUIManager;
import com.almetix.iapppdf.emdev.utils.LengthUtils;
import com.almetix.iapppdf.ui.viewer.viewers.Mode;
import com.almetix.iapppdf.ui.viewer.viewers.SelectRectView;
import com.almetix.iapppdf.ui.viewer.views.AdjustableSizeEditText;
import com.almetix.iapppdf.ui.viewer.views.AreaView;
import com.almetix.iapppdf.ui.viewer.views.HorizontalScrollViewAdapter;
import com.almetix.iapppdf.ui.viewer.views.LocateSignatureView;
import com.almetix.iapppdf.ui.viewer.views.MyCombox;
import com.almetix.iapppdf.ui.viewer.views.MyHorizontalScrollView;
import com.almetix.iapppdf.ui.viewer.views.MyRectView;
import com.almetix.iappsignature.SignatureTask;
import com.almetix.pdfservice.Annotation;
import com.almetix.pdfservice.PageViewMode;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能 Activity视图类
 * 
 */
@SuppressLint("NewApi")
public class IAppPDFActivity extends AbstractActionActivity<IAppPDFActivity, ViewerActivityController> {

    private static final String TAG = "IAppPDFActivity";

    public static CrashHandler crashHandler = null;
    public float screenWidth;
    public float screenHeight;

    public interface DelDifUserListener {
        void onDel();
    }

    private HorizontalScrollViewAdapter horizontalAdapter;

    public interface LongTouchAnnotListener {
        void onTouchBack(float x, float y);
    }

    public enum LongTouchAnnotState {
        NONE, DELETE, SELECTTEXT
    }

    public interface OnLocalSignatureListener {
        void onLocalSingatureFinish(String id, float wscale, float hscale, float x1, float y1, int status);

    }

    public interface OnMuPdfExceptionListener {
        void onMuPdfFileDamageException();

        void onMuPdfFileFormatException();

        void onMuPdfPasswordException();
    }

    public interface OnPageChangeListener {
        void onPageChange(String pageNo);
    }

    public interface OnPageLongPressListener {
        boolean onPageLongPress(float point_x, float point_y);
    }

    public interface OnScrollChangeListener {
        void onScrollToDocBottom();

        void onScrollToDocTop();
    }

    public interface OnSignatureListener {
        void onClickDelBtn(String fieldName, long signature);

        void onDelete(boolean success, int type);
    }

    public interface OnSynchronizationOptionListener {

        public void onDeleteAnnot(String annotId);

        public void onFling(float x, float y, Rect rectF);

        public void onInsertHandwriteAnnot(int type, String author_name, float wscale, float hscale, float x, float y,
                                           String normalShowData, String lockShowData, String readyShowData, String lineInfo);

        public void onInsertTextAnnot(int type, String author_name, float left, float top, String content, String time,
                                      String iconName);

        public void onInsertVectorAnnot(int pageIndex, String annotId, float left, float top, float right, float bottom,
                                        String vectorInfo, String extInfo, String text, boolean isHighlight);

        public void onScroll(int left, int top);

        public void onScrollFinished(int page, int left, boolean scroll);

        public void onUpdataTextAnnotRect(String annotId, int pageIndex, float left, float top);

        public void onUpdateHandwriteAnnot(String annotId, int pageIndex, float wscale, float hscale);

        public void onUpdateTextAnnotContent(String annotId, String text);
    }

    public interface OnTouchKGSignatureListener {
        void onTouchKGSignature(int page, long signature);
    }

    public interface OnVerifyKGSignatureCompleteListener {
        public void onResult(boolean success, Map<String, String> certificateInfo);
    }

    public interface OnViewTouchAddAnnotListener {
        void onTouch(float x, float y);
    }

    public interface OnViewTouchShowAnnotListener {
        void onTouchSoundAnnot(Annotation annotation);

        void onTouchTextAnnot(Annotation annotation);
    }

    public interface SelectStateListener {
        void onSelectState(boolean state);
    }

    public interface TouchReadOnlyListener {
        public void onTouchBack();
    }

    public static int rotate = 0;

    public static BookRotationType rotation;
    protected String keySN;

    public static int imageQuality = 100;

    public static final DisplayMetrics DM = new DisplayMetrics();
    public static SparseArray<ByteBufferBitmap> cacheThumnails;

    public static PageViewMode pageViewMode = PageViewMode.VSCROLL;

    public static String signature_server_url;

    public static String userName = "admin";

    public static String companyName = "";
    public static String licType = "";
    public static String licTime = "";

    public static String signaturePath = AlmetixConstant.FILEDIR_PATH + "/tempsignatures/";

    /** 原始PDF文件的宽和高 */
    public static float actWidth = 0;
    public static float actHeight = 0;
    /**
     * 屏幕密度系数
     */
    public static float densityCoefficient;
    public static byte[] fileData;
    public static String fileName;
    public static float imagezoom = 0;
    public static boolean isSound = false;
    public static boolean isFinger = false;
    public static boolean isAnnotation = false;// true表示为批注模式,false为非批注模式
    public static boolean insertAnnot = false;// true表示为已经插入一个签章得情况下显示非印章控件得菜单选项
    public static boolean isFieldEdit = false;// true表示是表单模式,false是非表单模式
    public static boolean isSignEdit = true;// true表示可以编辑公章,false是不能编辑公章
    public static boolean isSaveVector = true;// true表示保存批注
    public static int progressBarStatus = 0;

    public static Map<Long, HashMap<Integer, RectF>> docBounds;
    public static Map<Long, HashMap<Integer, Long>> docHandles;
    public static Map<Long, HashMap<Integer, Integer>> docRatotes;
    public static HashMap<Integer, RectF> pageBounds;
    public static HashMap<Integer, Long> pageHandles;
    public static HashMap<Integer, Integer> pageRatotes;

    static InnerHandler uiHandler;

    public static boolean touchEnable = true;// 是否可触摸

    public static boolean isCyclePage = true;// true 循环翻页
    public static boolean isSvnFile = false;

    public static int offset;

    public static int goToPageDirection = 0;

    public static String anyoffice_username;

    public static boolean loadPDFReaderCache = true;

    public static int delVertorFlag;

    public static int insertVertorFlag;

    // 字体
    public static String[] fonts = null;

    public static byte[] pdfSignature(byte[] digest) {
        return SignatureTask.getInstance().sign(digest);
    }

    public static void setPDFSignatureRangeMix(int offset, byte[] rangeDigest) {
        IAppPDFActivity.offset = offset;
        byte[] digest = sha1Digest(rangeDigest, rangeDigest.length);
        try {
            JSONObject jo = new JSONObject();
            jo.put("id", "bde");
            jo.put("digest", bytesToHex(digest, digest.length));
            sendDataToServer(jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static int getPDFSignatureLength() {
        return SignatureTask.getInstance().getLength();
    }

    public int msgLoadingStringId;

    public String copyRight = "";
    public boolean isVectorSign = false;
    public String signatureField1 = "Signature1"; // 签章域名称
    public String signatureField2 = "Signature2"; // 签章域名称
    public String photo = "photo";
    public boolean isLocked = false; // 是否只锁屏幕
    public boolean canLockScreen = false; // 是否允许锁屏幕，如果该字段为假，则禁止锁屏幕
    private String fieldText = "";
    ActivityHandler handler = new ActivityHandler(this);
    public String field = signatureField2;
    public ArrayList<Annotation> annotationsList;
    public ProgressBar insert_progress;
    public boolean isSupportEbenT7Mode = false;
    public boolean isEbenT9 = false;
    public boolean isUseEbenSDK = false;
    public long currAnnotation;
    private OnPageChangeListener pageChangeListener = null;
    private boolean isZooming = false;
    public int soundAnnotStyle = 0;

    public int insertPos = -100;

    public OnMuPdfExceptionListener mupdfExceptionListener;

    public PDFEditManager pdfEditManager;
    private SelectRectView selectRectView;
    private LinkedList<PageText> selectedPageTexts;
    private PopupWindow popupWindow;
    private PopupWindow secondPopupWindow;
    private AreaView areaView;
    private LinearLayout popupLayout;
    private Button actionButton;

    private ImageView drawingImageView;
    private PDFHandWriteView handWriteView;

    public DelDifUserListener delDifUserListener;
    private boolean isPendingInsert;
    private long lastTouchTime;
    private String annotInfo;
    private String tempText;

    public boolean isShowAnnotInfo;

    public OnVerifyKGSignatureCompleteListener verifyKGSignatureCompleteListener;
    public OnTouchKGSignatureListener touchKGSignatureListener;
    public TouchReadOnlyListener touchReadOnlyListener;

    private LocateSignatureView locateSignatureView;

    // 触摸批注回调接口
    public OnViewTouchShowAnnotListener viewTouchShowAnnotListener;

    public OnViewTouchAddAnnotListener viewTouchAddAnnotListener;

    public String jsondata;

    public MyHorizontalScrollView thumnailView;
    public SparseArray<ByteBufferBitmap> thumnails;

    private RelativeLayout overlayLayout;
    private RelativeLayout contentLayout;
    private Resources resources;

    private Context context;
    private OnSignatureListener signatureListener;

    private OnScrollChangeListener scrollChangeListener;

    public OnLocalSignatureListener onLocalSignatureListener;

    private AdjustableSizeEditText editText;

    public String savePath;

    public SelectStateListener onSelectStateListener;
    public OnSynchronizationOptionListener synchronizationOptionListener;

    public MyRectView rectView;

    public boolean zoomEnable = true;
    public int insertPageNo;
    private int firstThumnailIndex;
    private int lastThumnailIndex;
    private String selectedText;
    private LayoutInflater layoutInflater;

    private ProgressDialog progressDialog;
    private ViewGroup container;
    public String offLineAuthUrl = "";

    public Mode mode = Mode.Viewing;

    public int perforation_max_size = 5; // 骑缝章最大页数

    private LongTouchAnnotState longTouchAnnotState = LongTouchAnnotState.DELETE;

    public OnPageLongPressListener onPageLongPressListener;

    public boolean isLongTouchSelectState = false;

    private boolean isEditing = false;

    private Toast pageNumberToast;

    MyRectView firstRectView = null;
    MyRectView annotRectView = null;

    private Toast toast;
    private float[] touchPoint = null;

    private float longTouchTime = 1.0F;

    private MyCombox comboBox;

    public LongTouchAnnotListener onLongTouchAnnotListener;

    public IView view;

    public IAppPDFActivity() {
        super(false, 4, 64, 256, 1024, 4096);
    }

    // 易方T7模式下添加全屏手写视图
    private void addEbenT7HandWriteView() {
        if (isSupportEbenT7Mode && !isUseEbenSDK) {
            handWriteView = new PDFHandWriteView(this);
            handWriteView.setCopyRight(this, copyRight);
            handWriteView.setPenColor(handWriteView.getPenColor());
            handWriteView.setPenSize(handWriteView.getPenWidth());
            handWriteView.setPenType(handWriteView.getPenType());
            handWriteView.setSupportEbenT7Mode(true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            params.leftMargin = (int) (DM.density * -1.0F);
            container.addView(handWriteView, params);
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private String computeFieldsMd5() {
        synchronized (this) {
            StringBuffer fieldInfomation = new StringBuffer("");
            long[] fieldList = MuPdfDocument.getFieldsIndocument(((MuPdfDocument) ((DecodeServiceBase) getController()
                    .getDecodeService()).document).getDocumentHandle());
            for (int i = 0; i < fieldList.length; i++) {
                float[] itemRect = MuPdfDocument.getFieldRect(fieldList[i]);
                fieldInfomation.append(String.valueOf(itemRect[0] + itemRect[1] + itemRect[2] + itemRect[3])
                        + MuPdfDocument.getFieldContent(fieldList[i]));
                MuPdfDocument.getFieldType(fieldList[i]);
            }
            if (fieldInfomation.toString().equals(""))
                return fieldInfomation.toString();
            return CommonMethodAndStringUtil.MD5EncodeUtil.md5String(fieldInfomation.toString());
        }
    }

    protected void deletePhotos(File[] files) {
        if (files == null || files.length <= 0)
            return;
        for (int i = 0; i < files.length; i++)
            files[i].delete();
    }

    public void addAttachment(byte[] bytes, String displayName) {
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        pdfEditManager.addAttachment(bytes, displayName);
    }

    public void addBlankPage(int pageNo) {
        pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        pdfEditManager.addBlankPage(pageNo);
    }

    public void cancelSelect(boolean needRefresh, boolean isEncrypted) {
        if (isEncrypted && !selectedPageTexts.isEmpty()) {
            if (pdfEditManager == null) {
                pdfEditManager = new PDFEditManager(getIntent(), this, getController());
            }
            pdfEditManager.insertQuadpoints(insertPageNo, userName, selectedPageTexts);
        }

        if (needRefresh) {
            if (!selectedPageTexts.isEmpty() && !isEncrypted) {
                getController().getDocumentModel().getPageByDocIndex(insertPageNo)
                        .setSelectPageText(selectedPageTexts);
            }
            refreshPage(insertPageNo);
        }
        mode = Mode.Viewing;
        selectRectView.reset();
        selectRectView.setVisibility(View.GONE);
    }

    public void clearCacheInfo() {
        CacheManager.clear();
    }

    public void clearDocumentInfo() {
        pageBounds.clear();
        docBounds.clear();
    }

    public void clearPDFReadSettings() {
        SettingsManager.deleteAllBookSettings();
    }

    public void closeAreaHandwrite() {
        if (areaView == null)
            return;
        container.removeView(areaView);
    }

    public void closeDocument() {
        long muPdfDoc = ((MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document)
                .getDocumentHandle();
        for (Long handle : pageHandles.values()) {
            MuPdfPage.free(muPdfDoc, handle);
        }
        pageHandles.clear();
    }

    public void currentPageChanged(final String curPageNo, final String title) {
        if (LengthUtils.isEmpty(curPageNo)) {
            return;
        }

        final AppSettings appSettings = AppSettings.current();
        if (!isEbenT9) {
            if (appSettings.isPageInTitle()) {
                if (pageChangeListener != null)
                    pageChangeListener.onPageChange(curPageNo.substring(0, curPageNo.indexOf("/")));
                if (IUIManager.instance.isTitleVisible(this))
                    getWindow().setTitle("(" + curPageNo + ") " + title);
            } else {
                if (appSettings.getPageNumberToastPosition() == ToastPosition.Invisible)
                    return;

                if (pageNumberToast != null) {
                    pageNumberToast.setText(curPageNo);
                } else {
                    pageNumberToast = Toast.makeText(this, curPageNo, Toast.LENGTH_SHORT);
                }
                pageNumberToast.setGravity(appSettings.getPageNumberToastPosition().position, 0, 0);
                pageNumberToast.show();
            }
        }
    }

    /**
     * 截取新增的矢量批注区域外的批注信息 left top right bottom 为PDF坐标
     */
    public String cutVertorInfo(String vertorInfo, float left, float top, float right, float bottom) {
        String inputString = vertorInfo;
        String outputString = "";
        String[] parseStringArray = inputString.split("Q \n");
        for (int i = 0; i < parseStringArray.length; i++) {
            String s = parseStringArray[i];

            String[] s_OK = s.split("\n");
            for (int j = 0; j < s_OK.length; j++) {
                String s1 = s_OK[j];
                System.out.println("每行数据：" + s1);
                if (s1 != null && !"".equals(s1) && s1.indexOf(" m") > 0) {
                    double x0 = Double.parseDouble(s1.split(" ")[0]);
                    double y0 = Double.parseDouble(s1.split(" ")[1]);
                    if ((left >= x0 && x0 >= right && top >= y0 && y0 >= bottom)
                            || (left <= x0 && x0 <= right && top <= y0 && y0 <= bottom)
                            || (left >= x0 && x0 >= right && top <= y0 && y0 <= bottom)
                            || (left <= x0 && x0 <= right && top >= y0 && y0 >= bottom)) {
                        break;
                    }
                }

                if (j == s_OK.length - 1) {
                    outputString = outputString + s + "Q \n";
                }
            }

        }
        return outputString;
    }

    public void deleteAllAnnotations(int pageIndex) {
        deleteAnnotationsOfType(pageIndex, -1);
    }

    public void deleteAnnotInField(String fieldName) {
        int pageCounts = ((MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document)
                .getPageCount();
        float[] location;
        PDFEditManager editManager = new PDFEditManager(getIntent(), this, getController());
        for (int i = 0; i < pageCounts; i++) {
            long pageHandle = editManager.getPageHandle(i);
            long[] signatureList = MuPdfDocument.getAnnotSignatures(pageHandle, fieldName);
            for (int ii = 0; ii < signatureList.length; ii++) {
                location = editManager.getAnnotRect(signatureList[ii]);
                long targetSignature = MuPdfDocument.getAnnoByRect(pageHandle, location[1], location[3], location[0],
                        location[2]);
                if (targetSignature == -1)
                    continue;
                else
                    editManager.deleteOneSignature(targetSignature);
            }
        }
    }

    public void deleteAnnotWithId(String annotId) {
        int pageCounts = ((MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document)
                .getPageCount();
        PDFEditManager editManager = new PDFEditManager(getIntent(), this, getController());
        for (int i = 0; i < pageCounts; i++) {
            long pageHandle = editManager.getPageHandle(i);
            long[] signatureList = MuPdfDocument.getAllAnnotations(pageHandle);
            for (int ii = 0; ii < signatureList.length; ii++) {
                if (annotId.equals(editManager.getAnnotId(signatureList[ii]))) {
                    editManager.deleteOneSignature(signatureList[ii]);
                }
            }
        }
    }

    public void deleteAnnotationInPage(int pageIndex, int annotType) {
        deleteAnnotationsOfType(pageIndex, annotType);
    }

    public void deleteAttachment(int index) {
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        pdfEditManager.deleteAttachment(index);
    }

    public void deleteSignature(long signature) {
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        long pageHandle = MuPdfDocument.getSignature(signature);
        if (!pdfEditManager.isLastSignature(pageHandle)) {
            // 告诉调用者非最后一章不能删除
            if (signatureListener != null) {
                signatureListener.onDelete(false, 1);
            }
        } else {
            int result = pdfEditManager.deleteSignature(signature);
            if (signatureListener != null) {
                if (result == 0) {
                    signatureListener.onDelete(true, 0); // 告诉调用者删除成功
                } else if (result == -1) {
                    signatureListener.onDelete(false, -1); // 告诉调用者常规错误
                }
            }
        }
    }


    public void doAddAnnotationRectOrSignEditView(float touchX, float touchY) {
        if (currAnnotation == -1) {
            return;
        } else {
            String annotSubType;
            String annotAuthor;
            String author_Name;
            // 只读标志位
            if ((MuPdfDocument.getAnnotFlag(currAnnotation) & 1 << 7) == 1 << 7) {
                if (touchReadOnlyListener != null) {
                    touchReadOnlyListener.onTouchBack();
                } else {
                    Toast.makeText(context, "该对象为只读状态，无法移动或删除！", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            annotSubType = pdfEditManager.getAnnotSubType(currAnnotation);
            annotAuthor = pdfEditManager.getAnnotAuthor(currAnnotation);
            String info = pdfEditManager.getAnnotInfo(currAnnotation);
            String[] info_result;
            if (!TextUtils.isEmpty(info)) {
                info_result = pdfEditManager.parseAnnotInfo2String(info);
                author_Name = info_result[1];
            } else {
                author_Name = "";
            }
            Log.d("tbz", "author_Name1 = " + author_Name);
            if (annotAuthor.equals(userName) || author_Name.equals(userName)) {
                float[] currentRectPoint = pdfEditManager.getAnnotRect(currAnnotation);
                if (annotSubType.equals("Text") || annotSubType.equals("Sound")) {
                    if (!isEbenT9) {
                        moveAnnotRect(pdfEditManager, insertPageNo, currentRectPoint);
                    }
                } else {
                    boolean isKGSignature = !annotSubType.equals("Highlight");
                    moveSignatureRect(pdfEditManager, insertPageNo, currentRectPoint, isKGSignature);
                }
                return;
            } else {
                if (delDifUserListener != null) {
                    delDifUserListener.onDel();
                } else {
                    Toast.makeText(context, "你无权编辑其他用户添加的批注信息！", Toast.LENGTH_SHORT).show();
                }
                return;
            }

        }
    }

}

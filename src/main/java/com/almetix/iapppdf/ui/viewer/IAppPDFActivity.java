package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.almetix.iapppdf.common.settings.types.PageAlign;
import com.almetix.iapppdf.company.cut.ImagePiece;
import com.almetix.iapppdf.company.cut.ImageSplitter;
import com.almetix.iapppdf.company.imagecontrol.KGBase64;
import com.almetix.iapppdf.company.signature.DigSignCallBack;
import com.almetix.iapppdf.ui.viewer.viewers.GLView;
import com.almetix.iappsignature.PFXUtil;
import com.almetix.signature.commen.FileUtils;
import com.almetix.signatureserver.SignatureInfo;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import com.almetix.iapppdf.core.codec.OutlineLink;
import com.almetix.pdfservice.Attachment;
import com.almetix.pdfservice.SignaturePosition;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import com.almetix.iapppdf.company.common.PDFPageToBMP;
import com.almetix.iapppdf.core.Page;
import com.almetix.iapppdf.core.ViewState;
import com.almetix.pdfservice.KGSignature;
import java.io.FileOutputStream;
import com.almetix.iapppdf.emdev.ui.gl.GLConfiguration;
import com.almetix.iapppdf.emdev.utils.LayoutUtils;
import com.almetix.iapppdf.ui.viewer.stubs.ViewStub;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import com.almetix.iapppdf.ui.viewer.views.MyPrintDocumentAdapter;
import com.almetix.iapppdf.common.settings.books.BookSettings;
import com.almetix.commonrequestauthority.AppRegister;
import com.almetix.iapppdf.core.models.DocumentModel;
import com.almetix.iapppdf.company.common.BitmapUtil;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.lang.ref.WeakReference;

/**
 * 功能 Activity视图类
 * 
 */
@SuppressLint("NewApi")
public class IAppPDFActivity extends AbstractActionActivity<IAppPDFActivity, ViewerActivityController> {

    private static final String TAG = "IAppPDFActivity";

    /**
     * Set in onCreateImpl unless the launching Intent carries NEEDCRASH as true; it then writes
     * crash logs under the log folder of FILEDIR_PATH.
     */
    public static CrashHandler crashHandler = null;
    /**
     * Display size in pixels copied from DM in onCreateImpl; screenWidth sets how many thumbnails
     * fit in showThumnailsView, and screenHeight caps the frame height of area handwriting and
     * seal placement when a single page is shown in VSCROLL mode.
     */
    public float screenWidth;
    public float screenHeight;

    /**
     * Called when the user tries to edit or erase an annotation that another author added; when no
     * listener is set, the code shows a toast instead.
     */
    public interface DelDifUserListener {
        void onDel();
    }

    /**
     * Built on the UI thread when message 48 arrives after the first thumbnail batch is rendered;
     * it stays null until then, and the item-change listener in showThumnailsView returns early
     * while it is null.
     */
    private HorizontalScrollViewAdapter horizontalAdapter;

    public interface LongTouchAnnotListener {
        void onTouchBack(float x, float y);
    }

    /**
     * The field longTouchAnnotState starts at DELETE and is changed only through
     * setLongTouchAnnotState.
     */
    public enum LongTouchAnnotState {
        NONE, DELETE, SELECTTEXT
    }

    /**
     * Called from the confirm button of showConfirmPopup when the placement type is not 0; the
     * arguments are the saved image path, its width and height in page units, the page-space
     * insert point, and insertPageNo passed as status.
     */
    public interface OnLocalSignatureListener {
        void onLocalSingatureFinish(String id, float wscale, float hscale, float x1, float y1, int status);

    }

    public interface OnMuPdfExceptionListener {
        void onMuPdfFileDamageException();

        void onMuPdfFileFormatException();

        void onMuPdfPasswordException();
    }

    /**
     * Receives only the part of the page label before the slash, so for "3/10" the listener gets
     * "3".
     */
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

    /**
     * onDelete reports the result of deleteSignature as (false, 1) when the signature is not the
     * last one, (true, 0) on success and (false, -1) on a general error; onClickDelBtn fires from
     * the delete button when doAddSignatureRect marked a signature as pending.
     */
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

    /**
     * Page rotation of the page last passed through a coordinate conversion; insertVectorHandwrite
     * hands it to getVertorInfo, so it is only current right after getInsertXY or
     * getInsertXYForSinglePage.
     */
    public static int rotate = 0;

    public static BookRotationType rotation;
    protected String keySN;

    public static int imageQuality = 100;

    /**
     * Filled by onCreateImpl from the default display; its density scales the T7 view margin and
     * the vector data written by insertVectorHandwrite.
     */
    public static final DisplayMetrics DM = new DisplayMetrics();
    public static SparseArray<ByteBufferBitmap> cacheThumnails;

    /**
     * VSCROLL is the default. With VSCROLL and a one-page document, area and seal frames shrink to
     * the drawn page height; with SINGLEH, a non-zero goToPageDirection makes the handwriting
     * result message jump pages.
     */
    public static PageViewMode pageViewMode = PageViewMode.VSCROLL;

    public static String signature_server_url;

    /**
     * Author name written into new annotations and compared with an annotation's author before
     * that annotation may be moved, erased or deleted by type; when it is non-empty,
     * deleteAnnotationsOfType only considers annotations returned for this name.
     */
    public static String userName = "admin";

    /**
     * These three are filled from the comma-separated reply of registerApp in the order type,
     * company, time; parts that are missing become empty strings.
     */
    public static String companyName = "";
    public static String licType = "";
    public static String licTime = "";

    /**
     * Folder created by createTempDirs; the perforation seal code prefixes split image files with
     * this path, the user name and an underscore.
     */
    public static String signaturePath = AlmetixConstant.FILEDIR_PATH + "/tempsignatures/";

    /** 原始PDF文件的宽和高 */
    public static float actWidth = 0;
    /**
     * actWidth and actHeight hold the size of the page last queried through
     * pdfEditManager.getPageBounds; getInsertXY, getInsertXYForSinglePage, convertToViewRect,
     * updatePageInfo and the seal code all overwrite them, so read them right after the call that
     * set them.
     */
    public static float actHeight = 0;
    /**
     * 屏幕密度系数
     */
    public static float densityCoefficient;
    public static byte[] fileData;
    public static String fileName;
    /**
     * Set only by updatePageInfo from the stored book zoom; saveAreaHandwrite and showConfirmPopup
     * divide page-unit sizes by it before inserting, so updatePageInfo must run first in those
     * paths.
     */
    public static float imagezoom = 0;
    public static boolean isSound = false;
    public static boolean isFinger = false;
    /**
     * isSound, isFinger and isAnnotation mark which tap-to-insert annotation is armed; each
     * open*Annotation method first clears all three through setAnnotOpeFalse, so at most one is
     * true after those calls.
     */
    public static boolean isAnnotation = false;// true表示为批注模式,false为非批注模式
    public static boolean insertAnnot = false;// true表示为已经插入一个签章得情况下显示非印章控件得菜单选项
    public static boolean isFieldEdit = false;// true表示是表单模式,false是非表单模式
    public static boolean isSignEdit = true;// true表示可以编辑公章,false是不能编辑公章
    public static boolean isSaveVector = true;// true表示保存批注
    /**
     * Reset to 0 in onCreateImpl. While it is non-zero, deleteAnnotationsOfType and
     * insertPhotoIntoPDF do nothing and the eraser leaves trimmed vectors unwritten; at 1 the
     * thumbnail scan stops at the first missing page.
     */
    public static int progressBarStatus = 0;

    /**
     * Static maps created fresh in onCreateImpl; deleteAnnotations stores page handles in
     * pageHandles under one-based page numbers and puts that same map into docHandles under the
     * document handle, while updatePageInfo reads pageBounds and pageRatotes with one-based keys.
     */
    public static Map<Long, HashMap<Integer, RectF>> docBounds;
    public static Map<Long, HashMap<Integer, Long>> docHandles;
    public static Map<Long, HashMap<Integer, Integer>> docRatotes;
    public static HashMap<Integer, RectF> pageBounds;
    public static HashMap<Integer, Long> pageHandles;
    public static HashMap<Integer, Integer> pageRatotes;

    /**
     * InnerHandler instance created in onCreateImpl; it handles message 40, which receives a
     * certificate and writes the signature, and 41, which patches the signed value into that file.
     */
    static InnerHandler uiHandler;

    public static boolean touchEnable = true;// 是否可触摸

    public static boolean isCyclePage = true;// true 循环翻页
    public static boolean isSvnFile = false;

    /**
     * Byte position set by setPDFSignatureRangeMix and used by message 41 to write the signature
     * value into the file at savePath.
     */
    public static int offset;

    /**
     * After a handwriting save in SINGLEH mode, a non-zero value makes the message 2101 handler
     * jump by that many pages from the current one and then resets it to 0.
     */
    public static int goToPageDirection = 0;

    public static String anyoffice_username;

    public static boolean loadPDFReaderCache = true;

    /**
     * Set to 1 by ClearVectorThread when the erased area holds an annotation, and reset to 0 by
     * message 2001 or 2004.
     */
    public static int delVertorFlag;

    /**
     * Set to 1 when doSaveHandwriteInfo starts an insert and reset to 0 by message 2102 when the
     * insert fails.
     */
    public static int insertVertorFlag;

    // 字体
    public static String[] fonts = null;

    /**
     * Delegates to the SignatureTask singleton, which signs the given digest with whatever mode
     * and key were last set on it.
     */
    public static byte[] pdfSignature(byte[] digest) {
        return SignatureTask.getInstance().sign(digest);
    }

    /**
     * Stores the offset for message 41, hashes the whole range buffer with SHA-1, turns the
     * 20-byte digest into 40 upper-case hex characters and sends a JSON object with id and digest
     * to sendDataToServer, whose body is empty in this class. A JSONException is only printed.
     */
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
    /**
     * When true, or in T7 mode, handwriting drawn with pen type 0 is stored as vector data instead
     * of an image.
     */
    public boolean isVectorSign = false;
    /**
     * signatureField1 is the fixed target of insertSignatureInField(path, scale); field starts as
     * signatureField2, can be changed through setField, and names the field that message 40 signs.
     */
    public String signatureField1 = "Signature1"; // 签章域名称
    public String signatureField2 = "Signature2"; // 签章域名称
    public String photo = "photo";
    /**
     * True while a handwriting overlay is open; doCloseHandwriteInfo and message 2101 set it back
     * to false.
     */
    public boolean isLocked = false; // 是否只锁屏幕
    /**
     * lockScreen sets it true only when the book rotation was UNSPECIFIED and it pinned the
     * orientation; unLockScreen restores UNSPECIFIED only while it is true, so an unlock without a
     * matching lock leaves the rotation alone.
     */
    public boolean canLockScreen = false; // 是否允许锁屏幕，如果该字段为假，则禁止锁屏幕
    /**
     * Content of the text field at the moment its inline editor opened;
     * doAddTextToPDFAndRemoveView writes back only when the edited text differs from it.
     */
    private String fieldText = "";
    /**
     * Main UI handler; it keeps only a weak reference to this activity.
     */
    ActivityHandler handler = new ActivityHandler(this);
    public String field = signatureField2;
    public ArrayList<Annotation> annotationsList;
    public ProgressBar insert_progress;
    /**
     * isSupportEbenT7Mode without isUseEbenSDK adds a full-screen handwriting view in initPDFView
     * and keeps handwriting panels in place when closed; isEbenT9 suppresses page and zoom toasts,
     * hint toasts and moving text or sound annotations.
     */
    public boolean isSupportEbenT7Mode = false;
    public boolean isEbenT9 = false;
    public boolean isUseEbenSDK = false;
    /**
     * Handle of the annotation found by the last hit test through hasField or
     * getAnnotHandleByRect; -1 makes doAddAnnotationRectOrSignEditView return, and the delete
     * button and both move listeners act on this handle.
     */
    public long currAnnotation;
    private OnPageChangeListener pageChangeListener = null;
    private boolean isZooming = false;
    public int soundAnnotStyle = 0;

    public int insertPos = -100;

    public OnMuPdfExceptionListener mupdfExceptionListener;

    /**
     * Shared editor instance; many methods build it only when null, but others such as
     * refreshDocument, refreshPage, saveDocument and the field setters always replace it with a
     * new one, so no state kept inside the editor survives those calls.
     */
    public PDFEditManager pdfEditManager;
    /**
     * Created in initPDFView; selectText shows it and cancelSelect resets and hides it.
     */
    private SelectRectView selectRectView;
    /**
     * Set by setSelectText; cancelSelect and getSelectText read it without a null check, so it
     * must be set before either is called.
     */
    private LinkedList<PageText> selectedPageTexts;
    /**
     * popupWindow holds the confirm or perforation menu and is dismissed before a new one is
     * shown; secondPopupWindow holds the verify/delete menu, and showVerifyOrDeleteBtn ignores
     * calls while it is showing.
     */
    private PopupWindow popupWindow;
    private PopupWindow secondPopupWindow;
    /**
     * Movable frame for area handwriting; openAreaHandwrite replaces it, the close methods remove
     * it from the container, and saveAreaHandwrite reads its frame rectangle.
     */
    private AreaView areaView;
    /**
     * Bottom strip holding the thumbnail list and its close button; a non-null, shown layout means
     * the strip is open, and removeThumnailsView sets it back to null.
     */
    private LinearLayout popupLayout;
    private Button actionButton;

    /**
     * Preview of the stamp being placed; the confirm and perforation paths read its drawing cache
     * as the bitmap to insert.
     */
    private ImageView drawingImageView;
    /**
     * The full-screen T7 handwriting view, or null; ClearVectorThread locks it during erasing and
     * the result messages unlock it.
     */
    private PDFHandWriteView handWriteView;

    public DelDifUserListener delDifUserListener;
    /**
     * Set by doAddSignatureRect when the touched signature belongs to this key; lastTouchTime then
     * holds the field handle from sig[0], and the delete button passes both to onClickDelBtn
     * instead of deleting directly.
     */
    private boolean isPendingInsert;
    private long lastTouchTime;
    /**
     * Path or name of the signature image used by message 40; doSaveBDESign and
     * insertSignatureInField(String) set it before calling getCertificate.
     */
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
    /**
     * Rendered thumbnails keyed by zero-based page index; the first batch comes from
     * renderThumbnails, and later pages are added one at a time on the UI thread as the strip
     * scrolls.
     */
    public SparseArray<ByteBufferBitmap> thumnails;

    /**
     * Full-screen layer with a centred ProgressBar built by showVectorDialog; removeVectorDialog
     * removes it and sets it to null so the next call builds a new one.
     */
    private RelativeLayout overlayLayout;
    private RelativeLayout contentLayout;
    private Resources resources;

    /**
     * Set to this activity in onCreateImpl; every view this class builds uses it, so none may be
     * built before onCreateImpl.
     */
    private Context context;
    private OnSignatureListener signatureListener;

    private OnScrollChangeListener scrollChangeListener;

    public OnLocalSignatureListener onLocalSignatureListener;

    /**
     * Inline editor for a text form field; its tag holds the field handle as a Long, which
     * doAddTextToPDFAndRemoveView reads back.
     */
    private AdjustableSizeEditText editText;

    /**
     * Output file written by message 40 and patched by message 41, so 41 only has a target after
     * 40 has run.
     */
    public String savePath;

    public SelectStateListener onSelectStateListener;
    public OnSynchronizationOptionListener synchronizationOptionListener;

    /**
     * Highlight frame drawn by showSignatureRect or showAnnotRect; removeAnnotRect removes it and
     * clears the field.
     */
    public MyRectView rectView;

    public boolean zoomEnable = true;
    /**
     * Zero-based index of the page chosen by the last coordinate conversion; most insert, move and
     * erase steps write to this page.
     */
    public int insertPageNo;
    /**
     * Inclusive range of page indexes that have thumbnails or are queued to get them; scrolling
     * widens it by one page at a time toward either end.
     */
    private int firstThumnailIndex;
    private int lastThumnailIndex;
    private String selectedText;
    private LayoutInflater layoutInflater;

    /**
     * Created by showSignProgress before each signing thread and dismissed when message 46
     * arrives.
     */
    private ProgressDialog progressDialog;
    /**
     * Parent passed to initPDFView; every overlay in this class is added to and removed from it,
     * so it is null until initPDFView has run.
     */
    private ViewGroup container;
    /**
     * Host part of the registration address that registerApp builds.
     */
    public String offLineAuthUrl = "";

    public Mode mode = Mode.Viewing;

    /**
     * Largest number of pages one split of a side perforation seal spans;
     * doSavePerforationSideSeal groups pages by this size.
     */
    public int perforation_max_size = 5; // 骑缝章最大页数

    private LongTouchAnnotState longTouchAnnotState = LongTouchAnnotState.DELETE;

    public OnPageLongPressListener onPageLongPressListener;

    public boolean isLongTouchSelectState = false;

    private boolean isEditing = false;

    /**
     * pageNumberToast and toast are kept and reused so that fast page or zoom changes update one
     * toast instead of queueing many.
     */
    private Toast pageNumberToast;

    /**
     * firstRectView is the frame from moveSignatureRect and annotRectView the frame from
     * moveAnnotRect; the delete button removes whichever is set.
     */
    MyRectView firstRectView = null;
    MyRectView annotRectView = null;

    private Toast toast;
    private float[] touchPoint = null;

    private float longTouchTime = 1.0F;

    /**
     * Dropdown for a choice form field, added by handleFormField and removed by
     * doAddTextToPDFAndRemoveView.
     */
    private MyCombox comboBox;

    public LongTouchAnnotListener onLongTouchAnnotListener;

    /**
     * Starts as ViewStub.STUB in onCreateImpl and becomes a GLView in initPDFView; many methods
     * cast it to GLView, so they need initPDFView to have succeeded.
     */
    public IView view;

    public IAppPDFActivity() {
        super(false, 4, 64, 256, 1024, 4096);
    }

    // 易方T7模式下添加全屏手写视图
    private void addEbenT7HandWriteView() {
        // Runs only in T7 mode without the external SDK; the view's own pen color, size and type
        // are read and handed back through its setters, and the negative left margin of one
        // density unit shifts the view one dp to the left.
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
        // Only the signing calls create the dialog, so the null check covers message 46 arriving
        // before any dialog was shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private String computeFieldsMd5() {
        // Builds one string from every form field: the sum of its four rectangle coordinates
        // followed by its content, so a field at 10, 20, 110, 40 holding "abc" adds "180.0abc". An
        // empty result is returned as is; otherwise its MD5 is returned, so moving a field or
        // changing its text changes the value.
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
        // A null or empty array is ignored; each file is deleted and the boolean result is not
        // checked.
        if (files == null || files.length <= 0)
            return;
        for (int i = 0; i < files.length; i++)
            files[i].delete();
    }

    public void addAttachment(byte[] bytes, String displayName) {
        // Uses the lazily created shared editor, so the attachment goes into the same editor
        // instance later calls use.
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        pdfEditManager.addAttachment(bytes, displayName);
    }

    public void addBlankPage(int pageNo) {
        // Always builds a new editor, replacing the shared one, before inserting the page.
        pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        pdfEditManager.addBlankPage(pageNo);
    }

    public void cancelSelect(boolean needRefresh, boolean isEncrypted) {
        // For an encrypted document with a selection, the selected glyphs are written into the PDF
        // as quad points under userName on insertPageNo; otherwise, when a refresh is asked for,
        // the selection is only attached to the page model so it is drawn without changing the
        // file.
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
        // The reset runs in every case, so the selection overlay is always hidden and viewing mode
        // restored even when nothing was written.
        mode = Mode.Viewing;
        selectRectView.reset();
        selectRectView.setVisibility(View.GONE);
    }

    public void clearCacheInfo() {
        CacheManager.clear();
    }

    public void clearDocumentInfo() {
        // Requires onCreateImpl to have created the static maps; both are cleared in place.
        pageBounds.clear();
        docBounds.clear();
    }

    public void clearPDFReadSettings() {
        SettingsManager.deleteAllBookSettings();
    }

    public void closeAreaHandwrite() {
        // Removes the frame without saving the drawing; the field still points at the removed view
        // until openAreaHandwrite replaces it.
        if (areaView == null)
            return;
        container.removeView(areaView);
    }

    public void closeDocument() {
        // Frees every cached page handle through MuPdfPage.free with the document handle and then
        // empties the map; docHandles refers to this same map object, so its entry becomes empty
        // too.
        long muPdfDoc = ((MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document)
                .getDocumentHandle();
        for (Long handle : pageHandles.values()) {
            MuPdfPage.free(muPdfDoc, handle);
        }
        pageHandles.clear();
    }

    /**
     * Shows the page label either in the window title and the page listener, when the settings put
     * the page in the title, or in a reused toast at the configured position; the toast path
     * returns early when that position is Invisible, T9 mode shows nothing, and empty labels are
     * ignored.
     */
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
        // Treats the text as blocks separated by "Q \n" and keeps a block, with its separator put
        // back, only when none of its lines holding " m" starts at a point inside the rectangle;
        // the four tests accept the corners in any order. With left 0, right 100, top 0, bottom
        // 50, a block with the line "20 30 m" is dropped, while one starting at "150 30 m" is
        // kept. An empty result means every block was hit.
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
                    // A match breaks out before j reaches the last line, so the append below never
                    // runs for this block.
                    if ((left >= x0 && x0 >= right && top >= y0 && y0 >= bottom)
                            || (left <= x0 && x0 <= right && top <= y0 && y0 <= bottom)
                            || (left >= x0 && x0 >= right && top <= y0 && y0 <= bottom)
                            || (left <= x0 && x0 <= right && top >= y0 && y0 >= bottom)) {
                        break;
                    }
                }

                // Reached only when the scan passed every line without a match, which is what
                // keeps the block.
                if (j == s_OK.length - 1) {
                    outputString = outputString + s + "Q \n";
                }
            }

        }
        return outputString;
    }

    /**
     * Type -1 maps to an empty subtype, which deletes every annotation; pageIndex is one-based,
     * and -1 covers all pages.
     */
    public void deleteAllAnnotations(int pageIndex) {
        deleteAnnotationsOfType(-1, pageIndex);
    }

    /**
     * For each page, each signature annotation of the named field is looked up again by its own
     * rectangle, passed as top, bottom, left, right, and deleted when that lookup returns a handle
     * other than -1. A fresh editor is used and the shared one is not touched.
     */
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

    /**
     * Scans every page and deletes every annotation whose id equals annotId, so duplicates are all
     * removed; annotId must not be null.
     */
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

    /**
     * annotType follows deleteAnnotationsOfType: 1 Stamp, 2 Text, 3 Sign, 4 Sound, anything else
     * all; pageIndex is one-based or -1 for all pages.
     */
    public void deleteAnnotationInPage(int pageIndex, int annotType) {
        deleteAnnotationsOfType(annotType, pageIndex);
    }

    public void deleteAttachment(int index) {
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        pdfEditManager.deleteAttachment(index);
    }

    /**
     * The handle from MuPdfDocument.getSignature is what isLastSignature checks; only the last
     * signature may be deleted, and the outcome goes to signatureListener. A delete result other
     * than 0 or -1 is not reported.
     */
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


    /**
     * Needs currAnnotation from a prior hasField call and a non-null pdfEditManager. Bit 7 of the
     * flag (value 128) is the same read-only bit setAnnotFlagByType sets, and such annotations are
     * refused. Editing is allowed only when the annotation's author, or the second element of its
     * parsed info, equals userName; text and sound notes then get a movable frame (not in T9
     * mode), other types a signature frame that is movable unless the subtype is Highlight.
     */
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

    /* ── Action handlers ────────────────────────────────────────────────────────── */

    /**
     * Selects the signature at the given point for editing if it belongs to the current key.
     *
     * @return true if a signature was found at the point
     */
    public boolean doAddSignatureRect(float x, float y) {
        // PageAlign.HEIGHT means one page is fitted to the view height, which needs the
        // single-page conversion.
        float[] pt = getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)
                ? getInsertXYForSinglePage(x, y, true, 0)
                : getInsertXY(x, y, true, 0);
        if (pt[0] == -1) return false;

        // The editor's lookup counts y from the page bottom, so the top-down y from the conversion
        // is flipped with the page height; on a page 800 high, a y of 100 becomes 700.
        long[] sig = pdfEditManager.getSignatureInRect(
                insertPageNo,
                pt[0],
                pdfEditManager.getPageBounds(insertPageNo).height() - pt[1]);
        Log.d("tbz", "signaturhandle = " + sig[1]);

        // sig[1] of -1 means no signature at the point; sig[0] is the field handle used to find
        // the annotation.
        if (sig[1] != -1) {
            long    handle  = pdfEditManager.getAnnotInField(sig[0], insertPageNo);
            String  info    = pdfEditManager.getAnnotInfo(handle);
            String  keySn   = null;
            String  contact = "";

            if (!TextUtils.isEmpty(info)) {
                keySn = pdfEditManager.parseAnnotInfo2String(info)[3];
            }
            Log.d("tbz", "key_sn = " + keySn);

            // When the annotation info carries no key serial, ownership is checked against the
            // contact info instead, decoded through KGBase64 with the table set just below.
            if (TextUtils.isEmpty(keySn)) {
                KGBase64 b64 = new KGBase64();
                b64.setBase64Table(
                        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=");
                contact = new String(b64.decode(pdfEditManager.getAnnotContactInfo(handle)));
            }
            Log.d("tbz", "contact_info = " + contact);

            // The current key owns the signature when it equals the serial from the info or
            // appears in the decoded contact text; the frame opened is not movable, and the
            // pending state makes the delete button call the listener. The method returns true for
            // any hit, even when editing is refused.
            if (keySN != null && (keySN.equals(keySn) || contact.contains(keySN))) {
                moveSignatureRect(pdfEditManager, insertPageNo,
                        pdfEditManager.getAnnotRect(handle), false);
                isPendingInsert = true;
                lastTouchTime   = sig[0];
            } else {
                Toast.makeText(context, "\u4f60\u65e0\u6743\u7f16\u8f91\u5176\u4ed6\u7528\u6237\u6dfb\u52a0\u7684\u6279\u6ce8\u4fe1\u606f\uff01", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }

    /** Commits (or removes) any pending inline-edit or combo-box views. */
    public void doAddTextToPDFAndRemoveView() {
        if (editText != null && editText.getVisibility() == View.VISIBLE) {
            String text = editText.getText().toString();
            // Writes through a fresh editor only when the text changed, then removes the editor
            // view in every case.
            if (!text.equals(fieldText)) {
                PDFEditManager mgr = new PDFEditManager(getIntent(), this, getController());
                mgr.setFieldEditContent((Long) editText.getTag(), text, insertPageNo);
            }
            container.removeView(editText);
        }
        // The choice box is only removed; its selection was already written by its item listener
        // in handleFormField.
        if (comboBox != null && comboBox.getVisibility() == View.VISIBLE) {
            container.removeView(comboBox);
        }
    }

    /** Closes the handwrite panel without saving. */
    public void doCloseHandwriteInfo(View panelView, PDFHandWriteView handWriteView) {
        // Releases the orientation pin and clears the drawing; in T7 mode the panel is left in the
        // container.
        isLocked = false;
        unLockScreen();
        if (handWriteView != null) handWriteView.doClearHandwriteInfo();
        if (!isSupportEbenT7Mode) container.removeView(panelView);
    }

    public void doCloseSoundAnnot(String path) {
        // An empty path skips deletion; otherwise the recording file is deleted if it exists.
        if (!path.equals("")) {
            File f = new File(path);
            if (f.exists()) f.delete();
        }
    }

    public void doDeletePostilByErase(float x, float y, float width, float height) {
        // The progress overlay is shown before the thread starts; messages 2001 and 2004 from the
        // thread remove it.
        ClearVectorThread t = new ClearVectorThread(x, y, width, height);
        showVectorDialog();
        new Thread(t).start();
    }

    public void doDeleteSoundAnnot(Annotation annot, String path) {
        if (annot == null) return;
        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());

        // The annotation is found again from its page, x and y strings; deletion, refresh of the
        // current page and removal of the recording happen only when that handle is valid.
        long handle = pdfEditManager.getAnnotHandle(
                Integer.parseInt(annot.getPageNo()),
                Float.parseFloat(annot.getX()),
                Float.parseFloat(annot.getY()));

        if (pdfEditManager.existFieldInDocument(handle)) {
            pdfEditManager.deleteOneSignature(handle);
            pdfEditManager.refreshPage(getCurrentPageNo());
            if (!TextUtils.isEmpty(path)) {
                File f = new File(path);
                if (f.exists()) f.delete();
            }
        }
    }

    public void doDeleteTextAnnotation(Annotation annot) {
        if (annot == null) return;
        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());

        // Same lookup as the sound case; only a valid handle is deleted, and the current page is
        // redrawn afterwards.
        long handle = pdfEditManager.getAnnotHandle(
                Integer.parseInt(annot.getPageNo()),
                Float.parseFloat(annot.getX()),
                Float.parseFloat(annot.getY()));

        if (pdfEditManager.existFieldInDocument(handle)) {
            pdfEditManager.deleteOneSignature(handle);
            pdfEditManager.refreshPage(getCurrentPageNo());
        }
    }

    /**
     * Handles a tap on a form field.
     *
     * @return true if a field was found and handled
     */
    public boolean doFormField(float x, float y) {
        // A fresh editor is used for the lookup and passed on to handleFormField; the page height
        // flips y so the lookup counts from the page bottom. The orientation is pinned before the
        // lookup.
        PDFEditManager mgr = new PDFEditManager(getIntent(), this, getController());
        lockScreen();
        MuPdfPage page = (MuPdfPage) ((MuPdfDocument) ((DecodeServiceBase) getController()
                .getDecodeService()).document).getPage(insertPageNo);
        int height = page.getHeight();

        long fieldHandle = mgr.getFieldInRect(insertPageNo, x, height - y);
        if (fieldHandle != -1) {
            handleFormField(mgr, height, mgr.getFieldRect(fieldHandle), fieldHandle);
            return true;
        }
        return false;
    }

    /** Saves the drawn signature as an image and then requests the certificate. */
    public void doSaveBDESign(PDFHandWriteView handWriteView) {
        // Empty drawings are skipped; the saved image path goes into annotInfo for message 40, and
        // getCertificate, which has no body in this class, is called next.
        if (handWriteView.isEmpty()) return;
        if (FileUtils.savePdfWriteImage(handWriteView, FileUtils.getPdfWriteImagePath())) {
            annotInfo = FileUtils.getPdfWriteImagePath();
            getCertificate();
        }
    }

    /**
     * Signs with a .pfx certificate and inserts the stamp into the named field.
     *
     * @param pfxPath     path to the .pfx file
     * @param password    certificate password
     * @param fieldName   form-field name to sign into
     * @param signature   stamp bitmap to draw
     * @param callback    invoked on success / failure
     */
    public void doSaveDigSignByField(String pfxPath, String password,
                                     String fieldName, Bitmap signature,
                                     DigSignCallBack callback) {
        // The field check runs before the dialog is shown, so a missing field is reported through
        // the callback without any progress UI.
        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());

        long fieldHandle = pdfEditManager.hasFieldInDocument(fieldName);
        if (!pdfEditManager.existFieldInDocument(fieldHandle)) {
            callback.onFinish(false, "\u8be5\u6587\u6863\u6ca1\u6709\u7b7e\u540d\u57df");
            return;
        }

        showSignProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                lockScreen();
                // Signing a fixed probe with the pfx in SOF mode checks that the certificate and
                // password work; a null result reports failure and skips the insert.
                SignatureTask.getInstance().setMode(SignatureTask.SignMode.SOF);
                PFXUtil.getInstance(context).setPFXInfo(pfxPath, password);
                byte[] stamp = SignatureTask.getInstance().sign("123".getBytes());
                if (stamp != null) {
                    String docPath = getIntent().getData().getPath();
                    Message msg = new Message();
                    msg.what = 44;
                    String stampPath = FileUtils.getPdfWriteImagePath();
                    // The stamp is saved as JPEG at the shared write-image path and then inserted
                    // into the named field; the callback runs on this worker thread, not the UI
                    // thread.
                    if (FileUtils.saveImage(signature, stampPath, Bitmap.CompressFormat.JPEG, null)) {
                        pdfEditManager.insertSignature(stampPath, fieldName, docPath,
                                "123456", null, 1, keySN);
                        callback.onFinish(true, null);
                        handler.sendMessage(msg);
                    } else {
                        callback.onFinish(false, "\u76d6\u7ae0\u56fe\u7247\u4fdd\u5b58\u5931\u8d25");
                    }
                } else {
                    callback.onFinish(false, "\u7b7e\u540d\u5931\u8d25");
                }
                // Message 46 is sent on every path so the progress dialog always closes, and the
                // orientation pin is released after it.
                handler.sendEmptyMessage(46);
                unLockScreen();
            }
        }).start();
    }

    /**
     * Signs with a .pfx certificate and inserts the signature at a fixed page position.
     */
    public void doSaveDigSignByPos(String pfxPath, String pfxPassword,
                                   String fieldName, int pageNo,
                                   float x, float y, float w, float h,
                                   DigSignCallBack callback) {
        // Same flow as doSaveDigSignByField but with no field check: after the probe signature
        // succeeds, the signature is placed by page and rectangle through insertSignatureSM2.
        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());

        showSignProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                lockScreen();
                SignatureTask.getInstance().setMode(SignatureTask.SignMode.SOF);
                PFXUtil.getInstance(context).setPFXInfo(pfxPath, pfxPassword);
                byte[] stamp = SignatureTask.getInstance().sign("123".getBytes());
                if (stamp != null) {
                    Message msg = new Message();
                    msg.what = 44;
                    pdfEditManager.insertSignatureSM2(fieldName, pageNo, x, y, w, h,
                            getIntent().getData().getPath(), "123456", null, 1, "", keySN);
                    callback.onFinish(true, null);
                    handler.sendMessage(msg);
                } else {
                    callback.onFinish(false, "\u7b7e\u540d\u5931\u8d25");
                }
                handler.sendEmptyMessage(46);
                unLockScreen();
            }
        }).start();
    }

    /** Signs the named field with the given image using the BLE signing mode. */
    public void doSaveDigitallySign(final String signImgPath, final String fieldName,
                                    final String pfxPath, final String pfxPassword) {
        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());

        // A missing field or a missing image file ends the call silently, before any dialog is
        // shown.
        long fieldHandle = pdfEditManager.hasFieldInDocument(fieldName);
        if (!pdfEditManager.existFieldInDocument(fieldHandle)) return;
        if (!new File(signImgPath).exists()) return;

        showSignProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                lockScreen();
                SignatureTask.getInstance().setDebug(true);
                SignatureTask.getInstance().setMode(SignatureTask.SignMode.BLE);
                // In BLE mode the probe goes through getLMSignData with the pfx path and password;
                // only a non-null result leads to the insert and the refresh message.
                byte[] stamp = SignatureTask.getInstance().getLMSignData(
                        "test".getBytes(), pfxPath, pfxPassword);
                if (stamp != null) {
                    String docPath = getIntent().getData().getPath();
                    Message msg = new Message();
                    msg.what = 44;
                    pdfEditManager.insertSignature(signImgPath, fieldName, docPath,
                            "123456", null, 1, keySN);
                    handler.sendMessage(msg);
                } else {
                    Log.e("IAppPDFActivity", "getP7SignatureDataByKey is null");
                }
                handler.sendEmptyMessage(46);
                unLockScreen();
            }
        }).start();
    }

    /** Saves handwriting (image or vector) to the PDF at the stored insert page. */
    public void doSaveHandwriteInfo(boolean isNotice, boolean asImage,
                                    PDFHandWriteView handWriteView) {
        Message msg = new Message();
        // Nothing happens for a null or empty drawing; insertVertorFlag is set to 1 before the
        // insert, and message 2102 clears it on failure.
        if (handWriteView == null || handWriteView.isEmpty()) return;

        insertVertorFlag = 1;
        // Vector storage is used only for pen type 0 when vector signing or T7 mode is on; both
        // insert paths pick insertPageNo through their own coordinate conversion.
        if ((isSupportEbenT7Mode || isVectorSign)
                && handWriteView.getPenType() == 0) {
            insertVectorHandwrite(isNotice, handWriteView);
        } else {
            insertHandwriteImage(isNotice, asImage, handWriteView);
        }

        Bundle data = new Bundle();
        data.putInt("pageNo", insertPageNo);
        data.putBoolean("isRefresh", isNotice);
        msg.obj = handWriteView;
        msg.setData(data);
        msg.what = 2101;
        // Message 2101 unlocks and clears the drawing view, releases the orientation pin outside
        // T7 mode, and redraws pageNo when isRefresh is true, or jumps pages instead in SINGLEH
        // mode.
        handler.sendMessage(msg);
    }

    /** Saves the bitmap as an image and inserts it into the named field. */
    public void doSaveImageSignByHandle(Bitmap bitmap, String fieldName) {
        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        // setActWAndH is called before the field lookup; a missing field means nothing is saved or
        // inserted.
        pdfEditManager.setActWAndH();

        long fieldHandle = pdfEditManager.hasFieldInDocument(fieldName);
        if (pdfEditManager.existFieldInDocument(fieldHandle)) {
            String writePath = FileUtils.getPdfWriteImagePath();
            FileUtils.saveImage(bitmap, writePath, Bitmap.CompressFormat.JPEG, null);
            pdfEditManager.insertImageInField(writePath, fieldName, false);
        }
    }

    /** Inserts a KG signature at an explicit page position. */
    public void doSaveKGSignatureByPos(final String pfxPath, final String password,
                                       final String md5, final String imgPath,
                                       final float width,  final float height,
                                       final float pageX, final float pageY,
                                       final int   pageNo, final SignatureInfo info) {
        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());

        showSignProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                lockScreen();
                try {
                    Map<String, String> props = new HashMap<String, String>();
                    // Without info, the size and key entries are still put with null values, so
                    // the map always carries the same keys.
                    if (info != null) {
                        props.put("actWidth",  String.valueOf(info.getWidth()));
                        props.put("actHeight", String.valueOf(info.getHeight()));
                        props.put("CompName",  info.getCompName());
                        props.put("KeySerial", info.getKeySN());
                        props.put("SealSerial", info.getSignSN());
                        props.put("KeyName",   info.getFileName());
                    } else {
                        props.put("actWidth",  null);
                        props.put("actHeight", null);
                        props.put("CompName",  null);
                        props.put("KeySerial", null);
                        props.put("SealSerial", null);
                        props.put("KeyName",   null);
                    }
                    props.put("bProtectDoc", "1");
                    props.put("bEffect",     "1");
                    props.put("bCertSign",   "0");
                    props.put("AppName",     "iAppPDF(V3.1.0.316)");
                    props.put("UserName",    userName);
                    // The creation time is formatted as year, month, day, hour, minute and second
                    // joined by underscores.
                    props.put("CreateTime",
                            DateFormat.format("yyyy_MM_dd_HH_mm_ss",
                                    System.currentTimeMillis()).toString());
                    props.put("strMd5",      md5);
                    props.put("doffSign",    "0");
                    props.put("DateCheck",   "0");
                    props.put("noConnection", "0");
                    new KGBase64();

                    pdfEditManager.insertKGSignatureByPos(
                            imgPath, pageNo, pageX, pageY, width, height,
                            userName, props, pfxPath, password);

                    Message msg = new Message();
                    msg.what = 44;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // Any exception is only printed; message 46 and the unlock below still run,
                    // but message 44 is then not sent.
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(46);
                unLockScreen();
            }
        }).start();
    }

    /** Saves the PDFHandWriteView canvas to an image at {@code path}. */
    public boolean doSavePDFHandWriteViewImage(PDFHandWriteView handWriteView, String path) {
        // Returns false for an empty drawing without touching the file.
        if (handWriteView.isEmpty()) return false;
        return FileUtils.savePdfWriteImage(handWriteView, path);
    }

    /**
     * Splits the stamp bitmap into two halves, then inserts the left half at the
     * right edge of the first page, the right half at the left edge of the last page,
     * and both halves on every page in between.
     */
    public void doSavePerforationDivSeal(Bitmap seal, float posY) {
        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());

        // Fewer than two pages shows a toast and returns before anything is split.
        int pageCount = getPageCount();
        if (pageCount < 2) {
            Toast.makeText(context,
                    "\u9875\u6570\u4e0d\u591f\uff0c\u65e0\u6cd5\u76d6\u9a91\u7f1d\u7ae0\uff0c\u8bf7\u5728\u4e24\u9875\u4ee5\u4e0a\u7684\u6587\u6863\u91cd\u8bd5",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Splits the seal into two columns; the piece files are written under signaturePath with
        // the user name prefix, and both must exist on disk before any insert.
        List<ImagePiece> pieces = ImageSplitter.split(seal, 2, 1,
                signaturePath + userName + "_");

        Bitmap left  = pieces.get(0).getBitmap();
        Bitmap right = pieces.get(1).getBitmap();
        boolean ok = new File(pieces.get(0).getFilePath()).exists()
                && new File(pieces.get(1).getFilePath()).exists();

        if (!ok) {
            Log.e("IAppPDFActivity", "\u4fdd\u5b58\u5931\u8d25");
        } else {
            String ts = CommonMethodAndStringUtil.formatDateTimeToPDF(
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            .format(new Date()));
            float scale = ((GLView) view).getBase().getZoomModel().getZoom();

            for (int i = 0; i < pageCount; i++) {
                RectF b = pdfEditManager.getPageBounds(i);
                actWidth  = b.width();
                actHeight = b.height();

                // ratio turns bitmap pixels into page units at the current zoom; with actWidth
                // 600, a view 1200 wide and zoom 1, ratio is 0.5, so a 200-pixel piece becomes 100
                // units and the left piece starts at lx = 500 to touch the right edge.
                float ratio = actWidth / view.getWidth() / scale;
                float lw    = ratio * left.getWidth();
                float lh    = ratio * left.getHeight();
                float rw    = ratio * right.getWidth();
                float rh    = ratio * right.getHeight();
                float lx    = actWidth - lw;

                if (i == 0) {
                    pdfEditManager.insertImageByPosBat(pieces.get(0).getFilePath(),
                            i, lx, posY, lw, lh, userName, ts, null);
                } else if (i == pageCount - 1) {
                    pdfEditManager.insertImageByPosBat(pieces.get(1).getFilePath(),
                            i, 0f, posY, rw, rh, userName, ts, null);
                } else {
                    pdfEditManager.insertImageByPosBat(pieces.get(0).getFilePath(),
                            i, lx, posY, lw, lh, userName, ts, null);
                    pdfEditManager.insertImageByPosBat(pieces.get(1).getFilePath(),
                            i, 0f, posY, rw, rh, userName, ts, null);
                }
            }
        }

        // Both piece bitmaps are recycled on every path, so they must not be used after this call.
        left.recycle();
        right.recycle();
        refreshDocument();
    }
	private PDFHandWriteView pdfHandWriteView;
	private RelativeLayout layout;
	private String text;
	/**
	 * Set from the ONLYREAD extra in onCreateImpl; when true, most editing entry points show a
	 * toast or post message 47, and initPDFView skips registration and the T7 view.
	 */
	private boolean readOnly = false;

	public void doSavePerforationSideSeal(Bitmap sealBitmap, float sealScale) {

		// Only documents with at least two pages get a side seal; otherwise a toast is shown.
		int pageCount = getPageCount();
		if (pageCount >= 2) {
			if (pdfEditManager == null)
				pdfEditManager = new PDFEditManager(getIntent(), this,
						getController());
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date curDate = new Date();

			String pdfFormatTime = CommonMethodAndStringUtil
					.formatDateTimeToPDF(formatter.format(curDate));
			// 保存一份生成的骑缝章

			int maxPageCount = perforation_max_size;
			String fileName = signaturePath + userName + "_";
			int signWidth = 0;

			// The seal is first split into one piece per page when the document has at most
			// perforation_max_size + 1 pages, and into perforation_max_size pieces otherwise.
			List<ImagePiece> strList = ImageSplitter.split(sealBitmap,
					pageCount <= (maxPageCount + 1) ? pageCount
							: maxPageCount, 1, fileName);

			int maxPage = perforation_max_size;
			int maxPageAdd = 0;
			int maxPageMain = 1;

			// Longer documents are grouped by perforation_max_size. With max 5 and 13 pages,
			// maxPageAdd is 3 and maxPageMain 2, so pages 0–9 get the 5 pieces twice and pages
			// 10–12 get a new 3-way split. With 11 pages the remainder is 1, so maxPageMain drops
			// to 1 and pages 5–10 share one 6-way split instead of leaving a one-page group.
			if (pageCount > (maxPage + 1)) {
				maxPageAdd = pageCount % maxPage;
				if (maxPageAdd == 0 || maxPageAdd > 1) {
					maxPageMain = pageCount / maxPage;
				} else if (maxPageAdd == 1) {
					maxPageMain = pageCount / maxPage - 1 < 1 ? 1 : pageCount
							/ maxPage - 1;
				}
			}

			// Each group puts piece j on page perforation_max_size * i + j; for short documents
			// this single group spans every page, and insertImageBatch skips page numbers past the
			// end.
			for (int i = 0; i < maxPageMain; i++) {
				for (int j = 0; j < strList.size(); j++) {
					int pageNo = perforation_max_size * i + j;
					File signImage = new File(strList.get(j).getFilePath());

					Bitmap signBitmap = strList.get(j).getBitmap();
					boolean saveResult = false;
					// A piece file is written only when the splitter has not already left it on
					// disk.
					if (!signImage.exists())
						saveResult = FileUtils.saveImage(signBitmap,
								signImage.getAbsolutePath(),
								Bitmap.CompressFormat.JPEG, null);
					else {
						saveResult = true;
					}
					if (saveResult) {
						signWidth = signBitmap.getWidth();
						int signHeight = signBitmap.getHeight();
						insertImageBatch(userName, pageNo, signImage,
								sealScale, signWidth, signHeight, pdfFormatTime);
					} else {
						Log.e("IAppPDFActivity", signImage.getAbsolutePath()
								+ "保存失败");
					}
				}
			}
			// Remainder of 1: the last full group and the single extra page share one split of
			// perforation_max_size + 1 pieces.
			if (maxPageAdd == 1) {
				List<ImagePiece> strListAdd = ImageSplitter.split(sealBitmap,
						perforation_max_size + maxPageAdd, 1, fileName);

				for (int i = 0; i < perforation_max_size + maxPageAdd; i++) {
					Bitmap signBitmap = strListAdd.get(i).getBitmap();
					signWidth = signBitmap.getWidth();
					int signHeight = signBitmap.getHeight();
					insertImageBatch(userName,
							perforation_max_size * maxPageMain + i,
							new File(strListAdd.get(i).getFilePath()),
							sealScale, signWidth, signHeight, pdfFormatTime);
				}
			} else if (maxPageAdd > 1) {
				// Remainder above 1: the leftover pages get their own split with one piece each.
				List<ImagePiece> strListAdd = ImageSplitter.split(sealBitmap,
						maxPageAdd, 1, fileName);
				for (int i = 0; i < maxPageAdd; i++) {
					int pageNo = perforation_max_size * maxPageMain + i;
					Bitmap signBitmap = strListAdd.get(i).getBitmap();
					signWidth = signBitmap.getWidth();
					int signHeight = signBitmap.getHeight();
					insertImageBatch(userName, pageNo,
							new File(strListAdd.get(i).getFilePath()),
							sealScale, signWidth, signHeight, pdfFormatTime);
				}
			}
			refreshDocument();
		} else {
			Toast.makeText(context, "页数不够，无法盖骑缝章，请在两页或两页以上的文档重试",
					Toast.LENGTH_LONG).show();
		}

	}

	public void doSaveSignByFieldName(final PDFHandWriteView handWriteView, String fieldName) {
		// Read-only copies show a toast; an empty drawing is ignored.
		if (readOnly) {
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
			return;
		}
		if (handWriteView.isEmpty()) {
			return;
		}
		if (this.pdfEditManager == null)
			this.pdfEditManager = new PDFEditManager(getIntent(), this,
					getController());
		// setActWAndH runs before the lookup; a missing field means nothing is inserted.
		this.pdfEditManager.setActWAndH();
		long fieldHandle = this.pdfEditManager.hasFieldInDocument(fieldName);
		if (this.pdfEditManager.existFieldInDocument(fieldHandle)) {
			if ((isSupportEbenT7Mode || isVectorSign)
					&& handWriteView.getPenType() == 0) {
				insertHandwriteVectorInField(handWriteView, fieldHandle,
						fieldName);
			} else {
				insertHandwriteImageInField(handWriteView, fieldName);
			}
		}
	}

	public void doSaveSignByFieldNameInPage(PDFHandWriteView handWriteView,
			String fieldName, int pageNo) {
		if (readOnly) {
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
			return;
		}
		if (handWriteView.isEmpty()) {
			return;
		}
		if (this.pdfEditManager == null)
			this.pdfEditManager = new PDFEditManager(getIntent(), this,
					getController());
		this.pdfEditManager.setActWAndH();
		// pageNo is one-based here and is turned into a zero-based index for the page handle.
		long pageHandle = this.pdfEditManager.getPageHandle(pageNo - 1);
		long fieldHandleInPage = MuPdfDocument.hasField(pageHandle, fieldName);
		if (fieldHandleInPage == 0) {
			long fieldHandle = this.pdfEditManager.hasFieldInDocument(fieldName);
			if ((isSupportEbenT7Mode || isVectorSign)
					&& handWriteView.getPenType() == 0) {
				insertHandwriteVectorInFieldPage(handWriteView, fieldHandle,
						fieldName, pageNo);
			} else {
				insertHandwriteImageInFieldPage(handWriteView, fieldName,
						pageNo);
			}
		} else {
			Log.d("tbz", "no field in page");
		}
	}

	public void doSaveSignByPosition(PDFHandWriteView handWriteView,
			ArrayList<SignaturePosition> positions, float scale) {
		if (handWriteView.isEmpty()) {
			return;
		}

		// The saved drawing is inserted at every given position with the given scale, then the
		// whole document is redrawn.
		String handWriteImagePath = FileUtils.getPdfWriteImagePath();
		boolean saveResult = FileUtils.savePdfWriteImage(handWriteView,
				handWriteImagePath);
		if (saveResult) {
			if (this.pdfEditManager == null)
				this.pdfEditManager = new PDFEditManager(getIntent(), this,
						getController());
			pdfEditManager.insertImageByPos(handWriteImagePath, scale, positions);
			// 重新显示文档
			pdfEditManager.refreshDocument();
		}
	}

	public void doSaveSignByServer(PDFHandWriteView handWriteView,
			String fieldName) {

		if (handWriteView.isEmpty()) {
			return;
		}

		String handWriteImagePath = FileUtils.getPdfWriteImagePath();
		boolean saveResult = FileUtils.savePdfWriteImage(handWriteView,
				handWriteImagePath);

		if (saveResult) {
			if (this.pdfEditManager == null)
				this.pdfEditManager = new PDFEditManager(getIntent(), this,
						getController());
			// The last argument true differs from the other image-in-field calls in this class,
			// which pass false.
			pdfEditManager.insertImageInField(handWriteImagePath, fieldName,
					true);
		}

	}

	public void doSaveSignByText(PDFHandWriteView handWriteView,
			String searchText, float sealScale) {

		if (handWriteView.isEmpty()) {
			return;
		}

		String handWriteImagePath = FileUtils.getPdfWriteImagePath();
		boolean saveResult = FileUtils.savePdfWriteImage(handWriteView,
				handWriteImagePath);
		if (saveResult) {
			// insertSignatureInText reads the saved image size and multiplies it by sealScale.
			insertSignatureInText(handWriteImagePath, searchText, sealScale);
		}
	}

	public void doSaveSoundAnnot(Annotation anntation, float postilInPdfCoordinateXTemp,
			float postilInPdfCoordinateYTemp) {
		// In read-only mode message 47 shows the toast from the UI handler.
		if (readOnly) {
			Message msg = new Message();
			msg.what = 47;
			handler.sendMessage(msg);
		} else {
			if (this.pdfEditManager == null)
				this.pdfEditManager = new PDFEditManager(getIntent(), this,
						getController());

            // The sound file is looked up in the tempsounds folder by the annotation's UnType, and
            // rate, channels and bits per sample are narrowed to int.
            pdfEditManager.insertSoundByPosNew(AlmetixConstant.FILEDIR_PATH
                    + "/tempsounds/" + anntation.getUnType(),insertPageNo,
                    postilInPdfCoordinateXTemp,postilInPdfCoordinateYTemp, anntation.getAuthorName(), anntation.getSoundData(),
                    (int) anntation.getSoundRate(), (int) anntation.getSoundChannels(), (int) anntation.getSoundBitspersample());
		}
	}

	public void doSaveTFDigitallySign(final String signImagePath, final int pageNo, final float width,
			final float height, final float insertPositionX, final float insertPositionY ,
			final String signContent, final String userPin) {

		if (this.pdfEditManager == null)
			this.pdfEditManager = new PDFEditManager(getIntent(), this,
					getController());
		showSignProgress();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// TF mode: the probe signs with the user PIN and content, and only a non-null
				// result leads to insertSignatureSM2 and the refresh message; message 46 and the
				// unlock always follow.
				lockScreen();
				SignatureTask.getInstance().setDebug(true);
				SignatureTask.getInstance().setMode(SignatureTask.SignMode.TF);
				if (SignatureTask.getInstance().getLMSignData(
						"test".getBytes(), userPin, signContent) != null) {
					String orgDocUrl = getIntent().getData().getPath();
					String orgDocPwd = "123456";
					Message msg = new Message();
					msg.what = 44;
					pdfEditManager.insertSignatureSM2(signImagePath,pageNo,width,
							height,insertPositionX,insertPositionY,orgDocUrl,orgDocPwd,null,1,"",keySN);
					handler.sendMessage(msg);
				} else {
					Log.e("IAppPDFActivity", "getTFSignData is null");
				}
				handler.sendEmptyMessage(46);
				unLockScreen();
			}
		}).start();
	}

	public void doSaveTextAnnot(Annotation anntation, float postilInPdfCoordinateXTemp,
			float postilInPdfCoordinateYTemp) {
		if (readOnly) {
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
		} else {
			if (this.pdfEditManager == null)
				this.pdfEditManager = new PDFEditManager(getIntent(), this,
						getController());
			// A null annotation is ignored; the time is stamped as yyyyMMddHHmmss at insert time,
			// and the note goes to insertPageNo.
			if (anntation != null) {
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				String pdfFormatTime = formatter.format(curDate);

				pdfEditManager.insertAnnotByPos(anntation.getAuthorName(),
						anntation.getAnnoContent(),
						insertPageNo, postilInPdfCoordinateXTemp,
						postilInPdfCoordinateYTemp, pdfFormatTime);
			}
		}
	}

	public void doUpdateTextAnnotation(Annotation updateAnnot) {
		if (updateAnnot != null) {

			if (this.pdfEditManager == null)
				this.pdfEditManager = new PDFEditManager(getIntent(), this,
						getController());
			// The page, x and y strings only confirm that an annotation exists there; the content
			// update goes to the handle stored in the annotation.
			long fieldHandle = this.pdfEditManager.getAnnotHandle(Integer
					.parseInt(updateAnnot.getPageNo()), Float
					.parseFloat(updateAnnot.getX()), Float.parseFloat(updateAnnot
					.getY()));
			if (this.pdfEditManager.existFieldInDocument(fieldHandle)) {
				this.pdfEditManager.updateAnnotContent(updateAnnot
						.getAnnotHandle(), updateAnnot
						.getAnnoContent());
			}
		}
	}

	public void encryptionDocument(String password) {
		pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		pdfEditManager.encryptionDocument(password);
	}

	public void fling(float startX, float startY, Rect view) {
		// Starts the fling and then redraws at once.
		this.view.startFling(startX, startY, view);
		this.view.redrawView();
	}

	protected ArrayList<String> getAllFieldContent() {
		DecodeServiceBase decodeServiceBase = (DecodeServiceBase) getController()
				.getDecodeService();
		MuPdfDocument doc = (MuPdfDocument) decodeServiceBase.document;
		PDFEditManager pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		// Contents follow the order in which getFieldsIndocument returns the fields.
		ArrayList<String> contents = new ArrayList<String>();
		long[] fieldHandles = MuPdfDocument.getFieldsIndocument(doc
				.getDocumentHandle());
		for (int i = 0; i < fieldHandles.length; i++) {
			contents.add(pdfEditManager.getFieldContent(fieldHandles[i]));
		}
		return contents;
	}

	public long getAnnotHandleByRect(float swipeStartY, float swipeEndY,
			float swipeStartX, float swipeEndX) {
		if (this.pdfEditManager == null)
			this.pdfEditManager = new PDFEditManager(getIntent(), this,
					getController());
		float[] pdfLoc;
		float pdfLocX;
		float pdfLocY;
		// Arguments come Y first; the swipe start is converted to page units, which also chooses
		// insertPageNo.
		if (!this.getController().getBookSettings().pageAlign
				.equals(PageAlign.HEIGHT)) {
			pdfLoc = this.getInsertXY(swipeStartX, swipeStartY, true, 0);
		} else {
			pdfLoc = this.getInsertXYForSinglePage(swipeStartX,
					swipeStartY, true, 0);
		}
		if (pdfLoc[0] == -1) {
			return -1;
		}
		pdfLocX = pdfLoc[0];
		pdfLocY = pdfLoc[1];

		if (this.pdfEditManager != null) {

			// The swipe size in view pixels is scaled by actWidth / view width / zoom on both
			// axes; with actWidth 600, a 1200-pixel view and zoom 2, a 100-pixel swipe becomes 25
			// units.
			float tWidth = actWidth * ((swipeEndX - swipeStartX))
					/ this.view.getView().getWidth()
					/ this.getController().getZoomModel().getZoom();
			float tHeight = actWidth * (swipeEndY - swipeStartY)
					/ this.view.getView().getWidth()
					/ this.getController().getZoomModel().getZoom();

			// The found handle is kept in currAnnotation, and -1 is returned when the start point
			// is off any page.
			this.currAnnotation = this.pdfEditManager.getAnnotHandleByRect(
					this.insertPageNo, pdfLocY, pdfLocY + ((tHeight)), pdfLocX,
					pdfLocX + ((tWidth)));
		}
		return this.currAnnotation;
	}

	public long[] getAnnotHandleListByRect(float swipeStartY, float swipeEndY,
			float swipeStartX, float swipeEndX) {
		if (this.pdfEditManager == null)
			this.pdfEditManager = new PDFEditManager(getIntent(), this,
					getController());
		float pdfLocX = 0;
		float pdfLocY = 0;
		float[] pdfLoc;
		long[] annotHandleList = null;
		if (!this.getController().getBookSettings().pageAlign
				.equals(PageAlign.HEIGHT)) {
			pdfLoc = this.getInsertXY(swipeStartX, swipeStartY, true, 0);
		} else {
			pdfLoc = this.getInsertXYForSinglePage(swipeStartX,
					swipeStartY, true, 0);
		}
		// Returns null instead of an empty array when the start point is off any page.
		if (pdfLoc[0] == -1) {
			return null;
		}
		pdfLocX = pdfLoc[0];
		pdfLocY = pdfLoc[1];

		if (this.pdfEditManager != null) {

			float tWidth = actWidth * ((swipeEndX - swipeStartX))
					/ this.view.getView().getWidth()
					/ this.getController().getZoomModel().getZoom();

			float tHeight = actWidth * (swipeEndY - swipeStartY)
					/ this.view.getView().getWidth()
					/ this.getController().getZoomModel().getZoom();

			annotHandleList = this.pdfEditManager.getAnnotHandleListByRect(
					this.insertPageNo, pdfLocY, pdfLocY + ((tHeight)), pdfLocX,
					pdfLocX + ((tWidth)));
			return annotHandleList;
		} else {
			return null;
		}
	}

	protected int getAnnotationCount(String annotationType) {
		// Sums, across all pages, the length of the handle array that getAnnotations returns for
		// the given string.
		int pageCount = getController().getDocumentModel().getPageCount();
		if (this.pdfEditManager == null)
			this.pdfEditManager = new PDFEditManager(getIntent(), this,
					getController());
		int annotationCount = 0;
		for (int pageNo = 0; pageNo < pageCount; pageNo++) {
			long pageHandle = pdfEditManager.getPageHandle(pageNo);
			annotationCount += MuPdfDocument.getAnnotations(pageHandle, annotationType).length;
		}
		return annotationCount;
	}

	/**
	 * 以当前用户名获取批注列表
	 */
	protected ArrayList<Annotation> getAnnotationList(int UseType) {
		return getAnnotationList(userName, UseType);
	}

	/**
	 * 以当前用户名获取批注新列表
	 */
	protected ArrayList<Annotation> getAnnotationNewList(int UseType) {
		return getAnnotationNewList(userName, UseType);
	}

	/**
	 * Collects annotations across all pages: an empty annotationType with an empty subtype takes
	 * all, an empty annotationType with a subtype filters by subtype, and a non-empty
	 * annotationType goes to getAnnotations. Only Postil, Text, Sign, Stamp and Sound become
	 * Annotation objects, with a one-based page number and a time formatted by formatDateTime.
	 */
	protected ArrayList<Annotation> getAnnotationsForList(String annotationType,String subtype) {

		ArrayList<Annotation> annotations = new ArrayList<Annotation>();
		int pageCount = getController().getDocumentModel().getPageCount();
		if (this.pdfEditManager == null)
			this.pdfEditManager = new PDFEditManager(getIntent(), this,
					getController());
		for (int pageNo = 0; pageNo < pageCount; pageNo++) {
			long pageHandle = pdfEditManager.getPageHandle(pageNo);
			long[] annotationHandleList = null;
			if (annotationType.equals("")) {
				if(subtype.equals(""))
				annotationHandleList = MuPdfDocument.getAllAnnotations(pageHandle);
				else
					annotationHandleList = MuPdfDocument.getAllAnnotationsBySubType(pageHandle,subtype);
			} else {
				annotationHandleList = MuPdfDocument.getAnnotations(pageHandle, annotationType);
			}
			Log.v("IAppPDFActivity", "getAnnotationsForList length = " + annotationHandleList.length);
			for (int annotationIndex = 0; annotationIndex < annotationHandleList.length; annotationIndex++) {

				long annotationHandle = annotationHandleList[annotationIndex];
				String type = MuPdfDocument.getAnnotSubType(annotationHandle);
				// 取出批注的info
				String info = MuPdfDocument.getAnnotInfo(annotationHandle);
				String unTypeStr = "";
				Log.d("Kevin", "List getAnnotInfo : " + info + " , " + type);
				if (!TextUtils.isEmpty(info)) {
				if(this.pdfEditManager == null)
					this.pdfEditManager = new PDFEditManager(getIntent(), this, getController());
				String[] arrs = this.pdfEditManager.parseAnnotInfo2String(info);
				unTypeStr = arrs[1];
				}
				if (type.equals("Postil") || type.equals("Text")
						|| type.equals("Sign") || type.equals("Stamp")
						|| type.equals("Sound")) {

					Annotation annotation = new Annotation();
					if (type.equals("Text")) {
						annotation.setAnnoContent(MuPdfDocument
								.getAnnotText(annotationHandle));
					}
					// The author from the info's second element wins over the annotation's own
					// author when present.
					if (!unTypeStr.equals(""))
						annotation.setAuthorName(unTypeStr);
					else
						annotation.setAuthorName(MuPdfDocument.getAnnotAuthor(annotationHandle));

					annotation.setPageNo(String.valueOf(pageNo + 1));
					annotation.setStyleName(type);
					annotation
							.setCreateTime(CommonMethodAndStringUtil
									.formatDateTime(MuPdfDocument
											.getAnnotCreateTime(annotationHandle)));
					annotation
							.setAnnotId(MuPdfDocument
									.getAnnotId(annotationHandle));
					annotations.add(annotation);
				}

			}
		}
		return annotations;
	}

	public List<Attachment> getAttachments(){

		if(pdfEditManager == null)
			pdfEditManager = new PDFEditManager(getIntent(),this,getController());

		return pdfEditManager.getAttachments();
	}

	/**
	 * Reads the whole opened file into memory and returns two spans of it, in the offset, length,
	 * offset, length layout of a PDF signature ByteRange; for [0, 1000, 5000, 200] the result is
	 * bytes 0–999 followed by 5000–5199. If reading fails, whatever was already written is
	 * returned, possibly an empty array.
	 */
	public byte[] getByteFromRange(int[] ranges){

		byte[] result = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream(4096);
		try {
			FileInputStream fis = null;
			fis = new FileInputStream(getIntent().getData().getPath());
			ByteArrayOutputStream bos2 = new ByteArrayOutputStream(4096);
			int readData = 0;
			byte[] buffer = new byte[4096];
			while ((readData = fis.read(buffer)) != -1) {
				bos2.write(buffer, 0, readData);
			}
			fis.close();
			bos2.close();
			result = bos2.toByteArray();
			bos.write(result, ranges[0], ranges[1]);
			bos.write(result, ranges[2], ranges[3]);
			bos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bos.toByteArray();

	}

	/**
	 * The name is re-encoded with the platform charset and read back as UTF-8; a handle equal to 1
	 * is treated as not found and gives false, the same check getFieldContent, setCheckFieldState
	 * and setFieldContent use.
	 */
	protected boolean getCheckFieldState(String fieldName) {
		String fieldNameStr = null;
		try {
			fieldNameStr = new String(fieldName.getBytes(), "UTF-8");
		} catch (Exception e) {

			e.printStackTrace();
		}
		pdfEditManager = new PDFEditManager(this.getIntent(), this,
				this.getController());
		long mFieldHandle = pdfEditManager.hasFieldInDocument(fieldNameStr);
		boolean checkFieldState;
		if (mFieldHandle != 1) {
			checkFieldState = pdfEditManager.getCheckFieldState(mFieldHandle);
		} else {
			checkFieldState = false;
		}
		
		return checkFieldState;

	}

	/**
	 * Moves a center point so a w-by-h box fits inside the page last stored in actWidth and
	 * actHeight; with w 100, an x of 30 becomes 50, and on a 600-wide page an x of 580 becomes
	 * 550. Each axis clamps only one side at a time.
	 */
	public float[] getCriticalPointXY(float x, float y,float _w_,float _h_) {
		float[] result = new float[2];
		float temp = _w_/2;
		if(x-temp <= 0){
			x = temp;
		}else if(x+temp >= actWidth){
			x = actWidth - temp;
		}
		temp = _h_/2;
		if(y-temp <= 0){
			y = temp;
		}else if(y+temp >= actHeight){
			y = actHeight - temp;
		}
		result[0] = x;
		result[1] = y;
		return result;
	}

	public OutlineLink getCurrentOutline() {
		return this.getController().getCurrentOutline();
	}

	public int getCurrentPageNo() {
		return this.getController().getDocumentModel().getCurrentDocPageIndex();
	}

	/**
	 * Returns null when the editor's hash fails with an IOException.
	 */
	public String getDocumentHash() {

		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this,
					getController());
		}
		try {
			return pdfEditManager.getHash();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Combines the annotation hash and the field hash and returns the MD5 of both, so a change in
	 * annotation geometry, note text, field position or field content changes it.
	 */
	public String getDocumentHex() {
		return CommonMethodAndStringUtil.MD5EncodeUtil.md5String(getAnnotationsHash() + computeFieldsMd5());
	}

    public Handler getHandler() {
        return handler;
    }

    private String packageName;

    /**
     * Looks a resource up by name in this app's package; Resources.getIdentifier returns 0 when no
     * such resource exists.
     */
    protected int getResId(String name, String type) {
        return resources.getIdentifier(name, type, packageName);
    }

    /**
     * Writes every page as BMP to path + page number + ".bmp", starting at 1, so path needs a
     * trailing separator; all pages use the current page's size at zoom 1. The work runs on a new
     * thread, the method lock only covers starting it, and a broadcast is sent after all pages are
     * written.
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
                        FileOutputStream fout = new FileOutputStream(path + i + ".bmp");

                        fout.write(mContentTemp);
                        fout.flush();
                        fout.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                Intent intent = new Intent("com.almetix.pages.bmp.save");
                sendBroadcast(intent);
            }
        }).start();

    }

    /**
     * Returns the index, within the page's list for that name, of the last checked entry, or -1
     * when none is checked or the list is null; pageno is zero-based.
     */
    protected int getRadioFieldState(String fieldName, int pageno) {

        String name = null;
        try {
            name = new String(fieldName.getBytes(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        int result = -1;
        pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        long page_handle = pdfEditManager.getPageHandle(pageno);
        long[] annots = MuPdfDocument.getFieldsInPage(page_handle, fieldName);

        if (annots != null) {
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

    /**
     * Returns one entry per signature annotation of the field, with a one-based page number, the
     * page height and the raw annotation rectangle.
     */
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
                pos.pageno = i + 1;
                pos.height = height;
                pos.rect = rect;
                signPositions.add(pos);
            }
        }

        return signPositions;

    }

    /**
     * Plain holder: one-based pageno, rect as left, top, right, bottom, and the page height for
     * flipping y.
     */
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
        // A handle equal to 1 means not found and gives null.
        pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        long fieldHandle = pdfEditManager.hasFieldInDocument(fieldname);
        if (fieldHandle != 1L) {
            return pdfEditManager.getFieldContent(fieldHandle);
        }
        return null;
    }

    /**
     * One entry per text hit, with a one-based page, the MuPdfPage height and the hit rectangle
     * copied as left, top, right, bottom.
     */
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

    /**
     * Maps a view point to page units and picks the page: an absolute y (scroll plus y) above the
     * current page's top moves to the previous page (at least 0), below its bottom to the next (at
     * most the last). Page size and rotation go into the statics; the scale is actHeight over the
     * drawn page height, with a 4-pixel nudge on both axes. Example: actHeight 800, page drawn
     * 1600 high from top 1700, scrollY 1500, y 296 gives (1500 + 296 + 4 − 1700) × 800 / 1600 =
     * 50. Without a current page it returns {-1, -1}.
     */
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
        if (page == null) {
            xy[0] = -1;
            xy[1] = -1;
            return xy;
        }

        RectF rectF = page.getBounds(zoom);
        top = rectF.top;
        bottom = rectF.bottom;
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
        RectF pdfRect = pdfEditManager.getPageBounds(insertPageNo);
        actWidth = pdfRect.width();
        actHeight = pdfRect.height();
        rotate = pdfEditManager.getPageRotate(insertPageNo);

        pointX = (this.view.getView().getScrollX() + x + 4) * actHeight / (bottom - top);
        pointY = (this.view.getView().getScrollY() + y + 4 - top) * actHeight / (bottom - top);
        xy[0] = pointX;
        xy[1] = pointY;
        return xy;
    }

    /**
     * Used when PageAlign is HEIGHT: insertPageNo is always the current page and the scale is
     * actWidth over the drawn page width. With no horizontal scroll x counts from the page's left
     * edge, which covers the centred page; once scrolled, the scroll is added. Example: actWidth
     * 600, page drawn from x 200 to 800, no scroll, x 500 gives 600 × (500 − 200 + 4) / 600 = 304.
     * Returns {-1, -1} without a current page.
     */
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

    /**
     * Reads the zoom saved in the book settings, which can differ from the live zoom model that
     * the conversions use.
     */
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

    /**
     * pageno -1 scans every page; otherwise it is a zero-based index. Only fields whose signature
     * sub-filter is adbe.pkcs7.detached are returned, each with a one-based page, its view-space
     * rectangle and the key serial from the fourth element of the annotation info.
     */
    public ArrayList<KGSignature> getSignatures(int pageno) {

        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }

        ArrayList<KGSignature> kgSignatures = new ArrayList<KGSignature>();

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

                                if (!TextUtils.isEmpty(sn)) {
                                    String[] ss = pdfEditManager.parseAnnotInfo2String(sn);
                                    signature.setKeySN(ss[3]);
                                }

                                int[] byteRange = pdfEditManager.getSignatureByteRange(signatureHandle);
                                byte[] inData = pdfEditManager.getSignatureContent(signatureHandle);
                                // The signed bytes are rebuilt from the ByteRange, and the
                                // signature counts as valid when verifySignature returns 0 for
                                // either the raw bytes or their SignatureTask digest; certificate
                                // info is attached only then.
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

        } else {
            // Same per-field steps as the all-pages loop above, limited to one page.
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
     * Turns a page-unit rectangle on insertPageNo into view pixels with the same scale and x rules
     * as convertToViewRect, returning null when that page has no page object.
     */
    public RectF getScreenRectByDocumentRect(RectF rectF) {
        float screenRect[] = new float[4];
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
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

        if (!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
            screenRect[0] = (rectF.left * (bottom - top) / actHeight) - ((GLView) view).getScrollX();

        } else {
            if (((GLView) view).getScrollX() == 0) {
                float delta = getCenterOffset();
                screenRect[0] = (rectF.left * (bottom - top) / actHeight + delta) - ((GLView) view).getScrollX();
            } else {
                screenRect[0] = (rectF.left * (bottom - top) / actHeight) - (view.getView().getScrollX() - left);
            }
        }

        screenRect[1] = (rectF.top * (bottom - top) / actHeight) - ((GLView) view).getScrollY() + top;

        screenRect[2] = ((rectF.right - rectF.left) * (bottom - top) / actHeight) + screenRect[0];
        screenRect[3] = ((rectF.bottom - rectF.top) * (bottom - top) / actHeight) + screenRect[1];

        return new RectF(screenRect[0], screenRect[1], screenRect[2], screenRect[3]);
    }

    public OnPageChangeListener getOnPageChangeListener() {
        return pageChangeListener;
    }

    public List<OutlineLink> getOutlineList() {

        DecodeServiceBase mDecodeService = (DecodeServiceBase) getController().getDecodeService();
        return mDecodeService.getOutline();

    }

    /**
     * Texts whose screen rectangle is missing or empty get one computed from their page rectangle,
     * which relies on insertPageNo being the page read here.
     */
    public LinkedList<PageText> getPageAllText() {

        DecodeServiceBase mDecodeService = (DecodeServiceBase) getController().getDecodeService();
        MuPdfDocument mDoc = (MuPdfDocument) mDecodeService.document;
        MuPdfPage mPDFPage = (MuPdfPage) mDoc.getPage(insertPageNo);
        LinkedList<PageText> codes = mPDFPage.getPageAllText();
        for (PageText pageText : codes) {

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
     * Joins the code values in list order with no separators.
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

    public OnScrollChangeListener getOnScrollChangeListener() {
        return scrollChangeListener;
    }

    public PDFHandWriteView getT7ModePDFHandwriteView() {
        return handWriteView;
    }

    public OnSignatureListener getOnSignatureListener() {
        return signatureListener;
    }

    /**
     * Renders at the current page's zoom-1 size times scale, whatever page is asked for; returns
     * null when pageno is not below the page count.
     */
    public synchronized Bitmap getPageScaleBitmap(int pageno, int scale) {
        final MuPdfDocument mDoc = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
        int count = mDoc.getPageCount();
        Page p = getController().getDocumentModel().getCurrentPageObject();
        ViewState viewState = ViewState.get(getController().getDocumentController());
        RectF rectF = p.getBounds(1);
        RectF bounds = new RectF(0, 0, 1, 1);
        if (pageno < count) {
            ByteBufferBitmap bbm = ((MuPdfPage) mDoc.getPage(pageno)).renderBitmap(viewState, (int) rectF.width() * scale,
                    (int) rectF.height() * scale, bounds);
            return bbm.toBitmap().getBitmap();
        } else {
            return null;
        }
    }

    /**
     * Fits the page into width by height keeping its aspect ratio: for a 600 by 800 page and a 300
     * by 300 box, rate_w is 2 and rate_h about 2.67, so the height stays 300 and the width becomes
     * 225. Returns null when pageno is not below the page count.
     */
    public synchronized ByteBufferBitmap getPageBitmap(int width, int height, int pageno) {
        final MuPdfDocument mDoc = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
        int count = mDoc.getPageCount();
        Page page = getController().getDocumentModel().getPageObject(pageno);
        ViewState viewState = ViewState.get(getController().getDocumentController());
        RectF rectF = page.getBounds(1);
        RectF bounds = new RectF(0, 0, 1, 1);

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
            return ((MuPdfPage) mDoc.getPage(pageno)).renderBitmap(viewState, new_w, new_h, bounds);
        } else {
            return null;
        }
    }

	// 返回矢量数据
	public ArrayList<String> getVectorData(String fieldname) {
		// An empty name lists all Sign annotations; otherwise the name goes to getAnnotations.
		// Only Sign and Stamp annotations with vector data are kept, each as
		// "name;page;left;top;width;height;data" with a one-based page and the rectangle from
		// getAnnotRectToUser.
		ArrayList<String> VectorDataList = new ArrayList<String>();
        MuPdfDocument muPdfDocument = (MuPdfDocument)((DecodeServiceBase) this.getController().getDecodeService()).document;
        int pagecount = muPdfDocument.getPageCount();
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
        }
        for (int i = 0; i < pagecount; i++) {
            // 获取page的handle
            long pagegHandle = pdfEditManager.getPageHandle(i);
            // 获取page下的某个字段的所有段
            long[] label_all;
            if (fieldname.equals(""))
            	label_all = MuPdfDocument.getAllAnnotationsBySubType(pagegHandle, "Sign");
            else
            	label_all = MuPdfDocument.getAnnotations(pagegHandle, fieldname);
            Log.v("IAppPDFActivity", "getVectorData::length = " + label_all.length);
            for (int j = 0; j < label_all.length; j++) {
                // 获取段下的矢量数据
            	String annotSubType = MuPdfDocument.getAnnotSubType(label_all[j]);
            	Log.v("IAppPDFActivity", "getVectorData::annotSubType = " + annotSubType);
            	if (annotSubType.equals("Sign") || annotSubType.equals("Stamp")) {
            		String vector_data = MuPdfDocument.getAnnotVerctorData(label_all[j]);
                	Log.v("IAppPDFActivity", "getVectorData::vector_data = " + vector_data);
                    if (!TextUtils.isEmpty(vector_data)) {
                    	Log.d("PdfDebug","getAnnotType : " + MuPdfDocument.getAnnotType(label_all[j]));
                        String pageno = String.valueOf((i + 1));
                        // 矩形区域 left, top, right, bottom
                        // 获取段下的矩形区域
                        float[] rect_float = MuPdfDocument.getAnnotRectToUser(pagegHandle, label_all[j]);
                        float annot_width = rect_float[2] - rect_float[0];
                        float annot_height = rect_float[3] - rect_float[1];
                        VectorDataList.add(fieldname + ";" + pageno + ";" + String.valueOf(rect_float[0]) + ";"
                                + String.valueOf(rect_float[1]) + ";" + String.valueOf(annot_width) + ";"
                                + String.valueOf(annot_height) + ";" + vector_data);
                    }
            	}
            }
        }
        return VectorDataList;
    }

	public void gotoOutlineItem(OutlineLink outline)
	{
		getController().gotoOutlineItem(outline);
	}

	// whether cursor axis has field
	public boolean hasField(float x_cursor, float y_cursor) {
		// Converts the cursor and stores the annotation handle found there in currAnnotation,
		// which doAddAnnotationRectOrSignEditView then works on; an off-page point returns false
		// and leaves currAnnotation unchanged.
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
		}
		float[] point;
		if (!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
			point = getInsertXY(x_cursor, y_cursor, true, 0);
		} else {
			point = getInsertXYForSinglePage(x_cursor, y_cursor, true, 0);
		}

		float position_x_top = point[0];
		float position_y_top = point[1];
		if (position_x_top == -1) {
			return false;
		}
		currAnnotation = pdfEditManager.getAnnotHandle(insertPageNo, position_x_top, position_y_top);
		return pdfEditManager.existFieldInDocument(currAnnotation);
	}

	// whether the doc has this field
	public boolean hasFieldInDocument(String fieldName) {
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
		}
		long field_handle = pdfEditManager.hasFieldInDocument(fieldName);
		return pdfEditManager.existFieldInDocument(field_handle);
	}

	// Whether the last annotation in the list was created after the given time
	public boolean hasNewAnnot(String subtype, long seconds) {
		// Date(long) reads the value as milliseconds since the epoch; create times are parsed as
		// yyyy-MM-dd HH:mm:ss, and a parse failure sets the result to false.
		Date date = new Date(seconds);
        ArrayList<Annotation> AnnotationsList = getAnnotationsForList(subtype, "");
        boolean compare = false;
        for (Annotation annot : AnnotationsList) {
        	try {
				String create_time = annot.getCreateTime();
        		SimpleDateFormat myfmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date api_date = myfmt.parse(create_time);
				compare = date.before(api_date);
        	} catch (ParseException e) {
				e.printStackTrace();
				compare = false;
			}
        }
        return compare;
    }

	// Does the page contain new comments
	public boolean hasNewAnnotInPage(int pageNo, String subType, long seconds) {
		// pageNo is one-based; an empty subType looks at all annotations on the page.
		Date date = new Date(seconds);
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
		}
		long pagegHandle = pdfEditManager.getPageHandle(pageNo - 1);
		long[] annots;
		if (subType.equals(""))
			annots = MuPdfDocument.getAllAnnotations(pagegHandle);
		else
			annots = MuPdfDocument.getAnnotations(pagegHandle, subType);
		boolean compare = false;
        for (int i = 0; i < annots.length; i++) {
        	String create_time;
			try {
				create_time = CommonMethodAndStringUtil.formatDateTime(MuPdfDocument.getAnnotCreateTime(annots[i]));
        		SimpleDateFormat myfmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date annot_date = myfmt.parse(create_time);
				compare = date.before(annot_date);
			} catch (ParseException e) {
				e.printStackTrace();
				compare = false;
			}
        }
        return compare;
    }

	protected boolean hasSignatureInField(String fieldName) {
		// True as soon as one signature annotation of the field resolves back to an annotation by
		// its own rectangle on the same page.
		MuPdfDocument muPdfDocument = (MuPdfDocument)((DecodeServiceBase) this.getController().getDecodeService()).document;
        int pagecount = muPdfDocument.getPageCount();
	    if (pdfEditManager == null) {
	        pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
	    }
        for (int i = 0; i < pagecount; i++) {
        	// 获取page的handle
            long pagegHandle = pdfEditManager.getPageHandle(i);
            long[] signs = MuPdfDocument.getAnnotSignatures(pagegHandle,fieldName);
            for (int j = 0; j < signs.length; j++) {
            	float[] leftup_point = MuPdfDocument.getAnnotRect(signs[j]);
        		float positionX = leftup_point[0];
        		float annot_top = leftup_point[1];
        		float annot_bottom = leftup_point[3];
        		float annot_right = leftup_point[2];

        		long annoHandle = pdfEditManager.getAnnotHandleByRect(i, annot_top, annot_bottom, positionX, annot_right);
        		if (annoHandle != -1){
        			return true;
        		}
            }
        }
		return false;
	}

	// remove a view from the PDF container
	public void hiddenViewFromPDF(View view) {
		container.removeView(view);
	}

	/**
	 * Order matters: the GL configuration check comes first, then the GLView is built and added,
	 * the container stored and the selection overlay added on top. Any error is only logged, which
	 * can leave view as the stub and container null. Registration and the T7 view are skipped in
	 * read-only mode.
	 */
	public void initPDFView(ViewGroup container) {
		try {
			GLConfiguration.checkConfiguration();
			this.view = new GLView(getController());
			LayoutUtils.fillInParent(container, view.getView());
			container.addView(view.getView());
			this.container = container;
			selectRectView = new SelectRectView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(//
					LinearLayout.LayoutParams.WRAP_CONTENT, //
					LinearLayout.LayoutParams.WRAP_CONTENT//
					);
			this.container.addView(selectRectView, lp);
		} catch (Throwable th) {
			Log.v("IAppPDFActivity", "initPDFView method found error");
		}
        if(!this.readOnly) {
            registerApp();
            addEbenT7HandWriteView();
        }

	}

	// Insert a handwritten signaturePad by position
	public void insertHandWriteAnnotation(int pageNo, float X, float Y, float width, float height, String fileName,
			String description, String addDate, String strOrder) {
		// Forwards with length 1 for the batch insert.
		insertHandWriteAnnotation(pageNo, X, Y, width, height, fileName, description, addDate, 1, strOrder);
	}

	/**
	 * X and Y are a top-left position in unrotated, top-down page units, and the switch maps them
	 * into the page's own space. With rotation 0, a page 800 high, Y 100 and height 50, the
	 * inserted bottom-left y is 650; 90 swaps the axes and sizes, 180 mirrors x, and 270 mirrors
	 * and swaps. Any other rotation inserts nothing. The bitmap is also passed as RGB bytes with 8
	 * bits per component.
	 */
	protected void insertHandWriteAnnotationWithPNG(int pageNo, float X, float Y, float width, float height, String imgPath, Bitmap bitmap, String info, String currtime) {
        pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
        RectF  pageBounds = pdfEditManager.getPageBounds(pageNo);
        int pageWidth = (int) pageBounds.width();
        int pageHeight = (int) pageBounds.height();

		int intPageRotate = pdfEditManager.getPageRotate(pageNo);

		switch (intPageRotate){

			case 0:
				pdfEditManager.insertImageByPosBatWithPNG(imgPath,pageNo,
						X,
						pageHeight - height - Y ,
						width,
						height,
						bitmap.getWidth(),
						bitmap.getHeight(),
						info,
						CommonMethodAndStringUtil.formatDateTimeToPDF(currtime),
						bitmapToRgbBytes(bitmap),8);
				break;
			case 90:
				pdfEditManager.insertImageByPosBatWithPNG(imgPath,pageNo,
						Y,
						X,
						height,
						width,
						bitmap.getWidth(),
						bitmap.getHeight(),
						info,
						CommonMethodAndStringUtil.formatDateTimeToPDF(currtime),
						bitmapToRgbBytes(bitmap),8);
				break;
			case 180:
				pdfEditManager.insertImageByPosBatWithPNG(imgPath,pageNo,
						pageWidth - X - width,
						Y,
						width,
						height,
						bitmap.getWidth(),
						bitmap.getHeight(),
						info,
						CommonMethodAndStringUtil.formatDateTimeToPDF(currtime),
						bitmapToRgbBytes(bitmap),8);
				break;

			case 270:
				pdfEditManager.insertImageByPosBatWithPNG(imgPath,pageNo,
						pageWidth - Y - height,
						pageHeight - X - width,
						height,
						width,
						bitmap.getWidth(),
						bitmap.getHeight(),
						info,
						CommonMethodAndStringUtil.formatDateTimeToPDF(currtime),
						bitmapToRgbBytes(bitmap),8);
				break;
		}

	}
	public void insertImageByPosWithType(int pageNo, File file, float rect_x, float rect_y, float width, float height,
			String type) {
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
		}
		pdfEditManager.insertImageByPosWithType(pageNo, file, rect_x, rect_y, width, height, type);
	}

	// Insert line  By position
	public void insertLineByPos(float startX, float startY, float stopX, float stopY) {
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
		}
		// The line goes to the current document page and is authored by userName.
		pdfEditManager.insertLineByPos(getCurrentPageNo(), startX, startY, stopX, stopY, userName);
	}

	// Insert a photo into the field
    public void insertPhotoIntoPDF(String filepath,  String fieldName) {
    	// 先看文件是否存在
    	File imgfile = new File(filepath);
    	// A missing file is logged and the call returns; while progressBarStatus is non-zero
    	// nothing is inserted.
    	if (!imgfile.exists()) {
    		Log.d("PdfDebug", "图片文件不存在！");
    		return;
    	}
    	if (progressBarStatus == 0) {
    		String fieldName_str  = null;
			try {
				fieldName_str  = new String((fieldName).getBytes(),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

            pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());

            // 查找该域是否存在
            long field_handle = pdfEditManager.hasFieldInDocument(fieldName_str);

            // The re-encoded name is used only for the lookup and the original name is passed to
            // the insert; a handle equal to 1 means no such field and shows a toast.
            if (field_handle != 1) {
            	pdfEditManager.insertImageInField(filepath, fieldName, false);
            } else {
                Toast.makeText(context, "该文档没有图片域，无法做图片插入操作！",  Toast.LENGTH_SHORT).show();
            }
    	}

    }

	// Insert rect by position
	public void insertRectByPos(float startX, float startY, float stopX, float stopY) {
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
		}
		pdfEditManager.insertRectByPos(getCurrentPageNo(), startX, startY, stopX, stopY, userName);
	}

	/**
	 * Always targets signatureField1, through a fresh editor.
	 */
	protected void insertSignatureInField(String sealImage_path, float scale) {
		pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
        pdfEditManager.insertImageInField(sealImage_path, signatureField1, scale);
	}

	/**
	 * Saves the bitmap as JPEG and inserts it next to the given text, sized as the bitmap's pixels
	 * times scale; returns the saved path, or null when the bitmap is null or could not be saved.
	 */
	protected String insertSignatureInText(Bitmap seal_bitmap, String text, float scale) {
		if (seal_bitmap != null) {
			String filePath = FileUtils.getPdfWriteImagePath();
	        boolean iscreated = FileUtils.saveImage(seal_bitmap, filePath, Bitmap.CompressFormat.JPEG, null);
	        if (iscreated) {
	        	float seal_width = seal_bitmap.getWidth() * scale;
	        	float seal_height = seal_bitmap.getHeight() * scale;
	    		if (pdfEditManager == null) {
	    			pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
	    		}
	    		pdfEditManager.insertImageInText(filePath, text, seal_width, seal_height);
	    		return filePath;
	        }
		}
        return null;
	}

	// Inserts a voice comment by location information
    protected void insertSoundAnnotation(String imgfilename, int pageNo, float touchX, float touchY, String Wavfilename,
											byte[] bytes, int nChannels, int nBlockAlign, int nAvgBytesPerSec, String AddTime) {
		// touchX and touchY are top-down page units; the fixed offsets of 10 and 9 are added
		// before the rotation mapping. With rotation 0 on a page 800 high, a touch at (100, 200)
		// is inserted at (110, 591); the other rotations swap or mirror the axes. The time is
		// converted by formatDateTimeToPDF.
		int click_X = 10;
		int click_Y = 9;
		pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
		RectF  pageBounds = pdfEditManager.getPageBounds(pageNo);
		int pageWidth = (int) pageBounds.width();
		int pageHeight = (int) pageBounds.height();

		int intPageRotate = pdfEditManager.getPageRotate(pageNo);

		switch (intPageRotate){
			case 0:
				pdfEditManager.insertSoundByPosNewBat(imgfilename,
						pageNo,
						touchX + click_X,
						pageHeight - click_Y - touchY,
						Wavfilename,
						bytes,
						nChannels,
						nBlockAlign,
						nAvgBytesPerSec,
						CommonMethodAndStringUtil.formatDateTimeToPDF(AddTime));
				break;
			case 90:
				pdfEditManager.insertSoundByPosNewBat(imgfilename,
						pageNo,
						touchY + click_Y,
						touchX + click_X,
						Wavfilename,
						bytes,
						nChannels,
						nBlockAlign,
						nAvgBytesPerSec,
						CommonMethodAndStringUtil.formatDateTimeToPDF(AddTime));
				break;
			case 180:
				pdfEditManager.insertSoundByPosNewBat(imgfilename,
						pageNo,
						pageWidth - touchX - click_X,
						touchY + click_Y,
						Wavfilename,
						bytes,
						nChannels,
						nBlockAlign,
						nAvgBytesPerSec,
						CommonMethodAndStringUtil.formatDateTimeToPDF(AddTime));
				break;
			case 270:
				pdfEditManager.insertSoundByPosNewBat(imgfilename,
						pageNo,
						pageWidth - touchY - click_X,
						pageHeight - click_Y - touchX,
						Wavfilename,
						bytes,
						nChannels,
						nBlockAlign,
						nAvgBytesPerSec,
						CommonMethodAndStringUtil.formatDateTimeToPDF(AddTime));
				break;
		}
	}

    // Inserting a comment by position
    protected void insertTextAnnotation(int pageNo, float touchX, float touchY, String sub, String title, String DhtTime, String content, String text_style) {
    	// Same offsets and rotation mapping as insertSoundAnnotation, so a text note and a sound
    	// note at the same touch land on the same spot.
    	int click_X = 10;
    	int click_Y = 9;
		pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
		RectF  pageBounds = pdfEditManager.getPageBounds(pageNo);
		int pageWidth = (int) pageBounds.width();
		int pageHeight = (int) pageBounds.height();

		int intPageRotate = pdfEditManager.getPageRotate(pageNo);

		switch (intPageRotate){
			case 0:
				pdfEditManager.insertAnnotByPosBat(title, sub, pageNo, touchX + click_X, pageHeight - click_Y - touchY,
						CommonMethodAndStringUtil.formatDateTimeToPDF(DhtTime), content, text_style);
				break;
			case 90:
				pdfEditManager.insertAnnotByPosBat(title, sub, pageNo, touchY + click_Y,touchX + click_X,
						CommonMethodAndStringUtil.formatDateTimeToPDF(DhtTime), content, text_style);
				break;
			case 180:
				pdfEditManager.insertAnnotByPosBat(title, sub, pageNo, pageWidth - touchX - click_X,touchY + click_Y,
						CommonMethodAndStringUtil.formatDateTimeToPDF(DhtTime), content, text_style);
				break;
			case 270:
				pdfEditManager.insertAnnotByPosBat(title, sub, pageNo, pageWidth - touchY - click_X,pageHeight - click_Y - touchX,
						CommonMethodAndStringUtil.formatDateTimeToPDF(DhtTime), content, text_style);
				break;
		}
    }

	/**
	 * Same rotation mapping as insertHandWriteAnnotationWithPNG, applied to vector data; the
	 * eighth argument to the editor is passed as an empty string.
	 */
	public void insertVectorAnnotation( int pageNo,
										float X,
										float Y,
										float width,
										float height,
										String fileName,
										String description,
										String addDate,
										int strOrder,
										String
										signatrueListString) {

        pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());

        RectF  pageBounds = pdfEditManager.getPageBounds(pageNo);
        int pageWidth = (int) pageBounds.width();
        int pageHeight = (int) pageBounds.height();

        int intPageRotate = pdfEditManager.getPageRotate(pageNo);

        switch (intPageRotate){

            case 0:
                pdfEditManager.insertVectorByPosBat(fileName,
						pageNo,
						X,
						pageHeight - height - Y ,
						width,
						height,
						description,
						"",
						CommonMethodAndStringUtil.formatDateTimeToPDF(addDate),
						strOrder,
						signatrueListString);
                break;
            case 90:
                pdfEditManager.insertVectorByPosBat(fileName,
						pageNo,
						Y,
						X,
						height,
						width,
						description,
						"",
						CommonMethodAndStringUtil.formatDateTimeToPDF(addDate),
						strOrder,
						signatrueListString);
                break;
            case 180:
                pdfEditManager.insertVectorByPosBat(fileName,pageNo,
						pageWidth - X - width,
						Y,
						width,
						height,
						description,
						"",
						CommonMethodAndStringUtil.formatDateTimeToPDF(addDate),
						strOrder,
						signatrueListString);
                break;

            case 270:
                pdfEditManager.insertVectorByPosBat(fileName,
						pageNo,
						pageWidth - Y - height,
						pageHeight - X - width,
						height,
						width,
						description,
						"",
						CommonMethodAndStringUtil.formatDateTimeToPDF(addDate),
						strOrder,
						signatrueListString);
                break;
        }
	}

	/**
	 * Passes the coordinates through without any rotation mapping, so callers must already give
	 * page-space values.
	 */
	protected void insertVectorAnnotationForNew(int pageNo,
												float X,
												float Y,
												float width,
												float height,
												String fileName,
												String description,
												String addTime,
												int strOrder,
												String signature_str) {
        pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
        pdfEditManager.insertVectorByPosForNew(fileName,
				pageNo,
				X,
				Y,
				width,
				height,
				description,
				"",
				CommonMethodAndStringUtil.formatDateTimeToPDF(addTime),
				strOrder,
				signature_str);
	}

	protected boolean isDocumentModified() {
		if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
		}
		// The editor's int result of 0 counts as unmodified and any other value as modified.
		return pdfEditManager.isDocumentModified() == 0 ? false : true;
	}

	// Jump to page
	public void jumpToPage(int pageNumber) {
		getController().jumpToPage(pageNumber, 0, 0, false);
	}

	public void lockScreen() {
		// Only an UNSPECIFIED rotation is pinned, to portrait when the display is taller than wide
		// and to landscape otherwise; canLockScreen records that the pin was made here so
		// unLockScreen can undo just that.
		if (getController().getBookSettings().rotation == BookRotationType.UNSPECIFIED) {
			canLockScreen = true;
		} else {
			canLockScreen = false;
			return;
		}
		Display displays = this.getWindowManager().getDefaultDisplay();
		boolean w_h = displays.getWidth() < displays.getHeight();
		if (w_h) {
			SettingsManager.setBookRotation(this.getController().getBookSettings(), BookRotationType.PORTRAIT);
		} else {
			SettingsManager.setBookRotation(this.getController().getBookSettings(), BookRotationType.LANDSCAPE);
		}
	}

	@SuppressLint("UseSparseArrays")
	@Override
	protected void onCreateImpl(Bundle savedInstanceState) {
		// Static maps are replaced, not cleared, so a new instance drops the handles a previous
		// one stored.
		pageRatotes = new HashMap<Integer, Integer>();
		docRatotes = new HashMap<Long, HashMap<Integer, Integer>>();
		pageBounds = new HashMap<Integer, RectF>();
		docBounds = new HashMap<Long, HashMap<Integer, RectF>>();
		pageHandles = new HashMap<Integer, Long>();
		docHandles = new HashMap<Long, HashMap<Integer, Long>>();
		progressBarStatus = 0;
		// Display metrics must be read before initDeleteButton, which sizes its margin with
		// densityCoefficient.
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(DM);
		screenHeight = DM.heightPixels;
		screenWidth = DM.widthPixels;
		densityCoefficient = DM.density;
		Log.v("tbz", "screen denisity is " + densityCoefficient + "screen width = " + screenWidth + ", height = "
				+ screenHeight);
		context = this;
		resources = getResources();
		packageName = getPackageName();
		// Empties the iAppPDF folder under the app files directory, then makes sure every temp
		// folder exists.
		clearDirectory(getFilesDir() + "/iAppPDF");
		createTempDirs();
		boolean creatLog = true;
		if (getIntent().hasExtra("NEEDCRASH")) {
			creatLog = !getIntent().getBooleanExtra("NEEDCRASH", false);
		}

		if (creatLog) {
			crashHandler = CrashHandler.getInstance();
			String appFolder = AlmetixConstant.FILEDIR_PATH;
			crashHandler.init(context, appFolder + "/log/", "");
		}
		// context and the density are set above, which initDeleteButton and later views need; the
		// view starts as the stub until initPDFView replaces it.
		uiHandler = new InnerHandler();
		initDeleteButton();
		view = ViewStub.STUB;
		if (getIntent().hasExtra("ONLYREAD")) {
			readOnly = getIntent().getBooleanExtra("ONLYREAD", false);
		}
	}

	@Override
	protected void onDestroyImpl(boolean isFinishing) {
		// Passes destruction on to the current view, stub or GLView.
		view.onDestroy();
	}
    
    @Override
	protected void onPauseImpl(boolean isFinishing) {
		IUIManager.instance.onPause(this);
	}
    
    @Override
	protected void onPostCreateImpl(Bundle savedInstanceState) {
		super.onPostCreateImpl(savedInstanceState);
	}
    
	@Override
	protected void onResumeImpl() {
		IUIManager.instance.onResume(this);
	}

	@Override
	protected void onStartImpl() {
		super.onStartImpl();
	}
    
	/**
	 * 打开区域批注
	 * @param mActivity 目标activity
	 * @return void<br>
	 */
	public void openAreaHandwrite(Context mActivity) {
		if (readOnly) {
			Toast.makeText(mActivity, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
			return;
		}
		// A previous frame is removed first so only one exists.
		if (areaView != null) {
			container.removeView(areaView);
		}
		int pdfViewHeight = view.getHeight();
		int pdfViewWidthg = view.getWidth();
		// With VSCROLL and a single page, the frame height is capped at the page's drawn height
		// when it is shorter than the screen.
		if (pageViewMode == PageViewMode.VSCROLL && getPageCount() == 1) { // 竖版单页
			Page page = getController().getDocumentModel().getCurrentPageObject();
			final RectF rect = ViewState.get(getController().getDocumentController()).getBounds(page);
			if(rect.height() < screenHeight){
				pdfViewHeight = (int)rect.height();
			}
		}
		areaView = new AreaView(mActivity,view.getView(), pdfViewWidthg, pdfViewHeight);
		container.addView(areaView);
	}
	
	/**
	 * 打开指纹批注功能
	 * @return void<br>
	 */
	public void openFingerAnnotation() {
		// Clears the other insert modes before arming fingerprint insertion.
		setAnnotOpeFalse();
		isFinger = true;
		
		if (!isEbenT9) {
			Toast.makeText(this, "请点击需要插入指纹批注的位置！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 打开手写批注功能
	 * @param overlay
	 * @param handwrite
	 * @return void<br>
	 */
	public void openHandwriteAnnotation(View overlay,PDFHandWriteView handwrite){
		if (readOnly) {
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
			return;
		}
		// Acts only without T7 mode and without the external SDK, and only for a non-null view; in
		// VSCROLL mode the view gets the visible page rectangles as drawing bounds.
		if(!isSupportEbenT7Mode && !isUseEbenSDK){
			if(handwrite!=null){
				handwrite.setCopyRight(this, copyRight);
				if(pageViewMode == PageViewMode.VSCROLL){
					handwrite.setHandwriteBounds(getVisiblePageRects());
				}
				container.addView(overlay);
				isLocked = true;
				// The orientation stays pinned while the overlay is open; doCloseHandwriteInfo or
				// message 2101 releases it.
				lockScreen();
				float size = handwrite.getPenWidth();
				int color = handwrite.getPenColor();
				int type = handwrite.getPenType();
				handwrite.setPenColor(color);
				handwrite.setPenSize(size);
				handwrite.setPenType(type);
			}
		}
	}
	
	/** 签章 定位签章
	 * @param bitmap : 签章图片
	 */
	public void openLocateSignature(Bitmap bitmap) {
		// Type 0 ends in a confirm popup that inserts the image; the start frame is a square a
		// quarter of the view width, from computeDisplayRect(4, bitmap).
		showLocateSignature(bitmap, 0 , false, computeDisplayRect(4, bitmap));
	}
	
	/**
	 * 签章 定位骑缝章
	 * @param bitmap 骑缝章截取bimtap
	 * @return void<br>
	 */
	public void openLocatePerforationSignature(Bitmap bitmap) {
		// Type 2 ends in the single-side/double-side menu; scale 0 starts the frame at the
		// bitmap's own pixel size, centred.
		showLocateSignatureWithMode(bitmap, 2, -1, false, computeDisplayRect(0, bitmap));
	}

	/**
	 * 签章 定位签章 根据rectF坐标点画章
	 * @param bitmap : 签章图片
	 * @param rectF : 画章的页面位置
	 * @return void<br>
	 */
	public void openPNGLocateSignature(Bitmap bitmap, RectF rectF) {
		// A null rectangle falls back to the bitmap's own size, centred.
		if (rectF == null) {
			rectF = computeDisplayRect(0, bitmap);
		}
		showLocateSignature(bitmap, 0 , true, rectF);
	}
	
	/**
	 * 打开语音批注功能
	 * @return void<br>
	 */
	public void openSoundAnnotation() {
		setAnnotOpeFalse();
		isSound = true;
		
		if (!isEbenT9) {
			Toast.makeText(this, "请点击需要插入语音批注的位置！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/** 打开文本批注功能
	 */
	public void openTextAnnotation() {
		setAnnotOpeFalse();
		isAnnotation = true;
		
		if (!isEbenT9) {
			Toast.makeText(this, "请点击需要插入注释的位置！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 将 某一页转为Bitmap
	 * @param mCurrentPage : 目标页索引
	 */
	public synchronized Bitmap pageToBitmap(int mCurrentPage){
		// Renders at the current page's zoom-1 size; returns null when the index is not below the
		// page count.
		MuPdfDocument mMuPdfDocument = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
		int pageCount = mMuPdfDocument.getPageCount();
		Page page = getController().getDocumentModel().getCurrentPageObject();
		ViewState mViewState=ViewState.get(getController().getDocumentController());
		RectF mPageSize = page.getBounds(1);
    	RectF r = new RectF(0, 0, 1f, 1f);
    	Bitmap mBitmap = null;
    	if (mCurrentPage < pageCount) {
    		MuPdfPage mu = (MuPdfPage) mMuPdfDocument.getPage(mCurrentPage);
    		final Bitmap bitmap = mu.renderBitmap(mViewState, (int)mPageSize.width(), (int)mPageSize.height(), r).toBitmap().getBitmap();
    		mBitmap = bitmap;
		}
		return mBitmap;
	}
	
	/**
	 * 将所有页转为BitmapList
	 * @return 装有所有页的Bitmap集合
	 */
	protected synchronized ArrayList<Bitmap> pagesToBitmaps(){
		// Holds every page bitmap in memory at once, each at the current page's zoom-1 size.
		MuPdfDocument mMuPdfDocument = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
		int pageCount = mMuPdfDocument.getPageCount();
		Page page = getController().getDocumentModel().getCurrentPageObject();
		ViewState mViewState=ViewState.get(getController().getDocumentController());
		RectF mPageSize = page.getBounds(1);
    	RectF r = new RectF(0, 0, 1f, 1f);
    	Bitmap bitmap = null;
    	ArrayList<Bitmap> mBitmaps = new ArrayList<Bitmap>();
    	for(int i=1; i<=pageCount; i++){
    		MuPdfPage mu = (MuPdfPage) mMuPdfDocument.getPage(i-1);
    		bitmap = mu.renderBitmap(mViewState, (int)mPageSize.width(), (int)mPageSize.height(), r).toBitmap().getBitmap();
    		mBitmaps.add(bitmap);
    	}
    	return mBitmaps;
	}
	
	/** 打印pdf 调用系统api
	 * @param firstPage:要打印的起始页数<br>
	 * @param lastPage:要打印的尾页数<br>
	 * @return void<br>
	 */
	public void printDocument(int firstPage,int lastPage) {

		// The system print service drives MyPrintDocumentAdapter, which is given the total page
		// count.
		PrintManager printManager = (PrintManager) this.getSystemService(PRINT_SERVICE);
		String jobName = "iAppPDF Document";
		int pCount = getPageCount();
		PrintAttributes printAttributes = new PrintAttributes.Builder().build();
		printManager.print(jobName, new MyPrintDocumentAdapter(this,pCount), printAttributes);
	}
	
	public void printDocumentByShare() {
		// Opens the current file as application/pdf in one specific app; startActivity throws
		// ActivityNotFoundException when that app is not installed.
		Intent mIntent = new Intent(Intent.ACTION_VIEW);
	    mIntent.setPackage("com.dynamixsoftware.printershare");
	    mIntent.setDataAndType(Uri.fromFile(new File(getIntent().getData().getPath())),"application/pdf");
	    startActivity(mIntent);
	}
	
	/**
	 * 刷新文档 
	 * 将要重新渲染PDF文档，重新加载PDF
	 * @return void<br>
	 */
	public void refreshDocument() {
		// Always replaces the shared editor with a new one before redrawing.
		pdfEditManager = new PDFEditManager(getIntent(),this, getController());
		pdfEditManager.refreshDocument();
	}
    
	/**
	 * 刷新指定页
	 * @return void<br>
	 */
	protected void refreshPage(int pageIndex) {
		pdfEditManager = new PDFEditManager(getIntent(),this, getController());
		pdfEditManager.refreshPage(pageIndex);
	}
	
	/**
	 * 移除选中框
	 * @return void<br>
	 */
	public void removeAnnotRect() {
		if (rectView != null) {
			container.removeView(rectView);
			rectView = null;
		}
	}
    
    /**
     * 移除缩略图
     * @return void<br>
     */
    public void removeThumnailsView() {
        // The strip is removed only when it is showing; a hidden strip stays attached.
        if (popupLayout != null && popupLayout.isShown()) {
        	container.removeView(popupLayout);
        	popupLayout = null;
        }
    }
    
    public void reopenDocument(IAppPDFActivity pActivity, Uri pURI, String pPassword){
		// Rebinds the controller to the new URI and decodes with the password; the Intent is not
		// changed, so methods that read getIntent().getData() still see the old file.
		getController().afterCreate(pActivity,pURI);
		getController().startDecoding(pPassword);
    }
    
    /** 另存为文档
     * 成功后发送另存为广播
	 * @return boolean<br>
	 */
	protected boolean saveAsDocument(String savePath) {
		// pdf中的另存为
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(),this, getController());
		}
		// -1 means failure and returns false; any other result broadcasts the new path, with
		// FLAG_INCLUDE_STOPPED_PACKAGES so receivers in stopped apps are reached too.
		int result = pdfEditManager.saveAsDocument(savePath);
		
		if (result == -1) {
			return false;
		} else {
			Intent localIntent = new Intent("com.almetix.iapppdf.broadcast.saveaspdf");
			localIntent.putExtra("filePath", savePath);
			localIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			sendBroadcast(localIntent);
			
			return true;
		}
	}
	
	/**
     * 保存文档，并发送保存广播
	 * @return boolean<br>
	 */
	public boolean saveDocument() {
		// Always returns true and broadcasts success with the user and file names, whatever the
		// editor's save did.
		pdfEditManager = new PDFEditManager(getIntent(),this, getController());
		pdfEditManager.saveDocument();
		Intent localIntent = new Intent("com.almetix.iapppdf.broadcast.savepdf");
		localIntent.putExtra("success", "TRUE");
		localIntent.putExtra("userName", userName);
		localIntent.putExtra("fileName", fileName);
		localIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		sendBroadcast(localIntent);
		
		return true;
	}
	
	/**
	 * 保存pdf的阅读设置
	 * @return void<br>
	 */
	public void savePDFReadSettings(){
		// Persists the current book settings, including zoom and rotation.
		SettingsManager.storeBookSettings(getController().getBookSettings());
	}
	
	/**
	 * 文档滚动接口
	 * @param pageNum:未使用，始终按0传入
	 * @param type:滚动类型<br>
	 * @return void<br>
	 */
	public void scroll(int pageNum,int type) {
		view.startPageScroll(0, type);
	}
	
	/**
	 * 文档滚动到指定位置
	 * @param x:滚动坐标<br>
	 * @param y:滚动坐标<br>
	 * @param needStop:是否先停止当前滚动<br>
	 * @return void<br>
	 */
	public void scrollTo(int x, int y,boolean needStop) {
		if(needStop){
			// Stopping first ends any running scroll before the jump.
			getController().getView().forceFinishScroll();
		}
		getController().getView().scrollTo(x, y);
	}

	public void searchText(String searchTxt)
	{
		// Clears the highlight flag first, so this search runs without highlighting, unlike the
		// three-argument overload.
		DecodeServiceBase.isNeedHighlight=false;
		getController().searchText(searchTxt,"false");

	}

	/**
	 * 截取选择滑动的文字和框
	 * @return void<br>
	 */
	public void selectText(float startX, float startY, float startX2, float startY2, LinkedList<PageText> array, LinkedList<PageText> resultsPaint, float pageH, float contentHeight) {
		// Each non-blank glyph is reduced to a 10-unit band through its vertical centre and tested
		// against the rectangle from y pageH to contentHeight across the page width. A band fully
		// inside is selected; one that only crosses the edge is selected unless it lies past the
		// end point (right of startX2 and below startY2) or before the start point (left of startX
		// and above startY). New RectF copies are used because intersect changes the rectangle it
		// is called on.
		if(selectRectView.getVisibility()!= View.VISIBLE){
			selectRectView.setVisibility(View.VISIBLE);
		}
    	for(PageText pText : array){
    		if(!TextUtils.isEmpty(pText.getCodeValue()) && !pText.getCodeValue().equals(" ")){
    			// 解析这个字的坐标点
    	        float centerY=(pText.getCodeRectF().top + pText.getCodeRectF().height()/2);
    	        RectF textRect = new RectF(pText.getCodeRectF().left, centerY-5, pText.getCodeRectF().right, centerY+5);
    	        RectF rectF = new RectF(0, pageH, actWidth, contentHeight);
    	        
    	        boolean isContain = new RectF(rectF).contains(textRect); // 区域包含
    	        boolean isIntersect = new RectF(rectF).intersect(textRect); // 区域相交
    	        if(isContain){ // 若在这个区域中,则 resultsPaint添加一个

    	        	resultsPaint.add(pText);
    	        }else if(isIntersect){ // 若未在区域中但已经相交,则开始判断坐标点
    	        	if((textRect.right>startX2&&textRect.bottom>startY2)||(textRect.left<startX&&textRect.top<startY)){
    	        	} else {
    	        		resultsPaint.add(pText);
    	        	}
    	        }
    		}
    	}
	}
	
	/**
	 * 设置所有的批注设置只读
	 * @param isOnlyRead:波尔值<br>
	 * @return void<br>
	 */
	public void setAllAnnotationsOnlyRead(boolean isOnlyRead) {
		// Sets or clears the read-only bit 128 on every annotation of every page.
		setAnnotFlagByType(isOnlyRead, "", "");
	}
	
	/**
	 * 设置所有的批注可见性，false: 不可见，true：可见
	 * @param isVisible
	 */
	protected void setAllAnnotationsVisible(boolean isVisible){
		// Uses the native per-page call for each page; no page refresh is triggered here.
		MuPdfDocument mMuPdfDocument = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
		int pageCount = mMuPdfDocument.getPageCount();
		for (int i = 0; i < pageCount; i++) {
			MuPdfDocument.setAllAnnotVisibleInPage(mMuPdfDocument.getDocumentHandle(), i, isVisible);
		}
	}
	
	/**
	 * 改变所有的指定field的可见性，false: 不可见，true：可见
	 * @param fieldName
	 * @param isVisible
	 */
	protected void setAllFieldVisibleInPage(String fieldName,boolean isVisible){
		MuPdfDocument mMuPdfDocument = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
		int pageCount = mMuPdfDocument.getPageCount();
		for (int i = 0; i < pageCount; i++) {
			MuPdfDocument.setAllFieldVisibleInPage(mMuPdfDocument.getDocumentHandle(), i, fieldName,isVisible);
		}
	}
	
	/**
	 * 关闭声音、文字、指纹批注的添加状态
	 */
	public void setAnnotOpeFalse(){
		isSound = false;      // 是否能够进行声音批注添加
		isAnnotation = false; // 是否能够进行文字添加
		isFinger= false;      // 是否能够进行指纹批注添加
	}
	
	/**
	 * 设置批注的可用性
	 * @param isOnlyRead
	 * @param excepAuthor
	 * @return void<br>
	 */
	public void setAnnotationsOnlyRead(boolean isOnlyRead, String excepAuthor) {
		setAnnotFlagByType(isOnlyRead, excepAuthor, "");
	}
	
	/**
	 * set annotation is visible
	 * @param isVisible false : invisible 
	 * 		   true : visible
	 * @param filterAuthor filter passed to getAnnotations
	 */
	protected void setAnnotationsVisible(boolean isVisible, String filterAuthor){
		// filterAuthor goes to getAnnotations, and only annotations with an author, from the
		// info's second element or the annotation itself, change. The flag is overwritten with 0
		// or with 2, the PDF Hidden bit, which also clears other bits such as the read-only 128.
		// Each page is updated after its annotations.
		MuPdfDocument mMuPdfDocument = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
		int pageCount = mMuPdfDocument.getPageCount();
		
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(),this, getController());
		}
		
		for (int i = 0; i < pageCount; i++) {
			long pageHandle = pdfEditManager.getPageHandle(i);
			
			long[] annots = MuPdfDocument.getAnnotations(pageHandle, filterAuthor);

			for (int j = 0; j < annots.length; j++) {
				String fdfXmlString = MuPdfDocument.getAnnotInfo(annots[j]);
				String author = "";
				if(!TextUtils.isEmpty(fdfXmlString)){
					// 获取fdf中的信息
					String[] info = pdfEditManager.parseAnnotInfo2String(fdfXmlString);
					author = info[1];
				}
				if(author.equals("")){ // 本地批注
					author = MuPdfDocument.getAnnotAuthor(annots[j]);
				}

				// 有作者的批注才更改flag
				if(!author.equals("")){
					if (isVisible) {
						MuPdfDocument.setAnnotFlag(annots[j], 0);
					} else {
						MuPdfDocument.setAnnotFlag(annots[j], 2);
					}
				}
			}

			pdfEditManager.updatePage(i);
		}
	}
    
	/**
	 * 为可用复选框添加指定状态
	 * @param fieldName:复选框名称<br>
	 * @param state:要设置的状态<br>
	 */
	protected void setCheckFieldState(String fieldName, int state) {
		// Same not-found rule as the other field helpers: a handle of 1 is logged and skipped.
		String fieldNameUTF8 = null;
		try {
			fieldNameUTF8 = new String(fieldName.getBytes(),"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		pdfEditManager = new PDFEditManager(getIntent(),this, getController());
		long field = pdfEditManager.hasFieldInDocument(fieldNameUTF8);
		if (field != 1) {
			pdfEditManager.setCheckFieldState(state,field);
		}else{
			Log.d("Kevin", "checkbox field : "+fieldName +" not found ");
		}
	}
	
	/**
	 * 设置签章域名称
	 * @param field
	 * @return void<br>
	 */
	public void setField(String field) {
		// Names the field that message 40 signs into.
		this.field = field;
	}
	
	/**
	 * 设置form 文字表单的内容
	 * @param fieldName form域的名称
	 * @param newContent 需要覆盖的新内容
	 */
	protected void setFieldContent(String fieldName, String newContent) {
		String fieldNameUTF8 = null;
		try {
			fieldNameUTF8 = new String(fieldName.getBytes(),"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		pdfEditManager = new PDFEditManager(getIntent(),this, getController());
		long field = pdfEditManager.hasFieldInDocument(fieldNameUTF8);
		if (field != 1) {
			pdfEditManager.setFieldContent(field,newContent);
		}else{
			Log.d("Kevin", "text field : "+fieldName +" not found ");
		}
	}
	
	/**
	 * 设置字体要求
	 * @param strings
	 * @return void<br>
	 */
	public void setFont(String[] strings) {
		// fonts is static, so this sets the fonts for every instance.
		this.fonts = strings;
	}
	
	/** 设置加载中弹窗的自定义文字
	 * @param resId 文字的字符串资源id<br>
	 * @return void<br>
	 */
    public void setLoadingText(int resId) {
    	this.msgLoadingStringId = resId;
    }
	
	/**
	 * 长按批注/空白 批注的点
	 * @param listener
	 * @return void<br>
	 */
	public void setLongTouchAnnotListener(LongTouchAnnotListener listener) {
		onLongTouchAnnotListener = listener;
	}
	
	/**
	 * 用作长按后的处理
	 * @param state
	 * @return void<br>
	 */
	public void setLongTouchAnnotState(LongTouchAnnotState state) {
		this.longTouchAnnotState = state;
	}
	
	/**
	 * 设置长按时间
	 * @param time
	 * @return void<br>
	 */
	public void setLongTouchTime(float time){
		longTouchTime = time;
	}
	
	/**
	 * 删除不同用户批注的接口
	 * @param listener
	 * @return void<br>
	 */
	public void setOnDelDifUserListener(DelDifUserListener listener) {
		this.delDifUserListener = listener;
	}
    
    /**
     * 本地电子印章监听接口
     * @param listener
     * @return void<br>
     */
    public void setOnLocalSignatureListener(OnLocalSignatureListener listener) {
    	this.onLocalSignatureListener = listener;
    }
    
    public void setOnMuPdfExceptionListener(OnMuPdfExceptionListener listener) {
    	this.mupdfExceptionListener = listener;
    }

	/**
	 * 监听pdf文档页码变化的接口
	 * @param listener
	 * @return void<br>
	 */
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}
	
	/**
	 * 长按PDF页空白处接口
	 * @param listener
	 * @return void<br>
	 */
	public void setOnPageLongPressListener(OnPageLongPressListener listener) {
		this.onPageLongPressListener = listener;
	}
	
	/**
	 * 滚动到文档顶部/底部的监听
	 * @param listener
	 * @return void<br>
	 */
	public void setOnScrollChangeListener(OnScrollChangeListener listener) {
		this.scrollChangeListener = listener;
	}
	
	/**
	 * 长按选择的接口
	 * @param listener
	 * @return void<br>
	 */
	public void setOnSelectStateListener(SelectStateListener listener) {
		// Registering a selection listener also turns on long-press selection.
		isLongTouchSelectState = true;
		this.onSelectStateListener = listener;
	}
	
	/**
	 * 印章接口
	 * @param listener
	 * @return void<br>
	 */
	public void setOnSignatureListener(OnSignatureListener listener) {
		this.signatureListener = listener;
	}
	
	/**
	 * 同步批注操作接口
	 * @param listener
	 * @return void<br>
	 */
	public void setOnSynchronizationOptionListener(OnSynchronizationOptionListener listener) {
		this.synchronizationOptionListener = listener;
	}
	
	/**
	 * 点击KG印章接口
	 * @param listener
	 * @return void<br>
	 */
	public void setOnTouchKGSignatureListener(OnTouchKGSignatureListener listener) {
		this.touchKGSignatureListener = listener;
	}
	
	/**
	 * 只读模式下点击pdf的接口
	 * @param listener
	 * @return void<br>
	 */
	public void setOnTouchReadOnlyListener(TouchReadOnlyListener listener) {
		this.touchReadOnlyListener = listener;
	}
	
	/**
	 * 验证KG印章接口
	 * @param listener
	 * @return void<br>
	 */
	public void setOnVerifyKGSignatureCompleteListener(OnVerifyKGSignatureCompleteListener listener) {
		this.verifyKGSignatureCompleteListener = listener;
	}
	
	/**
	 * 监听点击屏幕空白处的接口
	 * @param listener
	 * @return void<br>
	 */
	public void setOnViewTouchAddAnnotListener(OnViewTouchAddAnnotListener listener) {
		this.viewTouchAddAnnotListener = listener;
	}
	
	/**
	 * 显示批注接口									<br>
	 * 点击声音批注或文字批注时回调
	 * @param listener
	 * @return void<br>
	 */
	public void setOnViewTouchShowAnnotListener(OnViewTouchShowAnnotListener listener) {
		this.viewTouchShowAnnotListener = listener;
	}
	
	/**
	 * 设置页码监听标志
	 * @return void
	 */
	public void setPageListenerFlag() {
		// Only ever sets the flag to true; nothing here clears it.
		if (!isZooming) {
			isZooming = true;
		}
	}
	
	/**
	 * 设置页面缩放
	 * @param zoomFactor:缩放倍数
	 * @return void<br>
	 */
	public void setPageZoom(float zoomFactor) {
		// commit applies the new zoom to the view.
		getController().getZoomModel().setZoom(zoomFactor);
		getController().getZoomModel().commit();
	}
	
	/**
	 * radio表单赋值
	 * @param groupField :group radio名称
	 * @param selectIndex :需要选中第几个索引
	 * @param pageIndex :需要选中是给pdf的第几页
	 */
	protected void setRadioFieldState(String groupField,int selectIndex, int pageIndex) {

		String fieldNameUTF8 = null;
		try {
			fieldNameUTF8 = new String(groupField.getBytes(),"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// pageIndex is zero-based and selectIndex must be a valid index into the page's list for
		// the group; the chosen handle goes through the same two-argument call handleFormField
		// uses for check boxes.
		pdfEditManager = new PDFEditManager(getIntent(),this, getController());
		long pageHandle = pdfEditManager.getPageHandle(pageIndex);
		long[] fields = MuPdfDocument.getFieldsInPage(pageHandle, groupField);
		if (fields != null) {
			pdfEditManager.setCheckFieldState(pageIndex, fields[selectIndex]);
		}else{
			Log.d("Kevin", "radio field : "+groupField +" not found ");
		}
	}
    /**
     * Full-screen layer holding the delete button, built once by initDeleteButton; the move
     * methods add it to the container and it is removed after a gesture or a delete.
     */
    private RelativeLayout deleteLayout;
    private LinkedList<PageText> selectedTexts;

    public void setScreenLand() {
        // Fixes the rotation, after which lockScreen sees a value other than UNSPECIFIED and does
        // nothing.
        SettingsManager.setBookRotation(getController().getBookSettings(), BookRotationType.LANDSCAPE);
    }

    public void setScreenPort() {
        SettingsManager.setBookRotation(getController().getBookSettings(), BookRotationType.PORTRAIT);
    }

    public void setSelectText(LinkedList<PageText> list) {
        selectedPageTexts = list;
    }

    public void showToastText(int duration, int resId, Object... formatArgs) {
        // Formats the string resource with the given arguments and shows it through the
        // application context.
        String text = getResources().getString(resId, formatArgs);
        Toast.makeText(getApplicationContext(), text, duration).show();
    }

    public void showVectorDialog() {
        // Builds the overlay only once; a second call while it exists does nothing, so overlapping
        // erase operations share one overlay.
        if (overlayLayout == null) {
            overlayLayout = new RelativeLayout(context);
            android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            overlayLayout.setLayoutParams(lp);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            insert_progress = new ProgressBar(context);
            insert_progress.setLayoutParams(layoutParams);
            overlayLayout.addView(insert_progress);
            container.addView(overlayLayout);
        }
    }

    public void showViewToPDF(View view) {
        container.addView(view);
    }

    public void showVerifyOrDeleteBtn(final int pageIndex, final long annotHandle) {
        // Returns while the menu is showing so taps do not stack menus.
        if (secondPopupWindow != null && secondPopupWindow.isShowing()) {
            return;
        }

        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(params);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The negative margins of -3 dp pull the stacked buttons closer
        // together.
        params.gravity = Gravity.CENTER;
        params.bottomMargin = (int) (-3 * densityCoefficient);
        params.topMargin = (int) (-3 * densityCoefficient);
        Button btnVerify = new Button(context);
        btnVerify.setLayoutParams(params);
        btnVerify.setTextSize(18f);
        btnVerify.setTextColor(Color.BLACK);
        btnVerify.setText("验证签章");
        btnVerify.setPadding((int) (16 * densityCoefficient), (int) (8 * densityCoefficient),
                (int) (16 * densityCoefficient), (int) (8 * densityCoefficient));
        btnVerify.setOnClickListener(new View.OnClickListener() {
            /**
             * 验证签章
             */
            @Override
            public void onClick(View v) {
                if (secondPopupWindow.isShowing()) {
                    secondPopupWindow.dismiss();
                }
                // Verification runs through the editor, which reports through its own path.
                pdfEditManager.verifyKGSignature(pageIndex, annotHandle);
            }
        });
        linearLayout.addView(btnVerify);

        String annotKeySN = pdfEditManager.getKeySN(annotHandle);
        Log.d("tbz", "annotKeySN = " + annotKeySN);

        // 添加删除按钮
        if (keySN != null && annotKeySN != null && keySN.equals(annotKeySN)) {
            // The revoke button is offered only when the current key serial equals the one stored
            // on the annotation, and it deletes only when the editor reports this is the last KG
            // signature.
            final Button btnDel = new Button(context);
            btnDel.setLayoutParams(params);
            btnDel.setTextSize(18f);
            btnDel.setTextColor(Color.BLACK);
            btnDel.setText("撤销签章");
            btnDel.setPadding((int) (16 * densityCoefficient), (int) (8 * densityCoefficient),
                    (int) (16 * densityCoefficient), (int) (8 * densityCoefficient));
            btnDel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (secondPopupWindow.isShowing()) {
                        secondPopupWindow.dismiss();
                    }
                    // 判断控件是否允许被删除
                    if (pdfEditManager.isLastKGSignature(annotHandle)) {
                        pdfEditManager.deleteOneSignature(annotHandle);
                        refreshPage(pageIndex);
                    }

                }
            });
            linearLayout.addView(btnDel);
        }

        // 显示popupWindow
        float[] xy = convertToViewRect(pageIndex, pdfEditManager.getAnnotRect(annotHandle));
        // The menu is placed at the annotation's bottom-right corner in view pixels.
        secondPopupWindow = new PopupWindow(linearLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        secondPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        secondPopupWindow.setOutsideTouchable(true);
        secondPopupWindow.setFocusable(true);
        secondPopupWindow.showAtLocation(container, Gravity.TOP | Gravity.LEFT, (int) xy[2], (int) xy[3]);
    }

    public void showSignatureRect(KGSignature annot) {
        removeAnnotRect();

        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        // The frame is the field rectangle in view pixels, padded by 5 and clamped at 0 on the
        // left and top; in HEIGHT alignment the centring offset is taken off x. w and h are the
        // right and bottom edges, not sizes.
        float[] signRect = pdfEditManager.getFieldRect(annot.getFieldHandle());
        signRect = convertToViewRect(annot.getPageNo() - 1, signRect);

        float x;
        float y;
        float w;
        float h;
        if (!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
            x = (signRect[0] - 5) >= 0 ? (signRect[0] - 5) : 0;
        } else {
            x = (signRect[0] - 5 - getCenterOffset()) >= 0 ? (signRect[0] - 5 - getCenterOffset()) : 0;
        }
        y = (signRect[1] - 5) >= 0 ? (signRect[1] - 5) : 0;
        w = signRect[2] + 5;
        h = signRect[3] + 5;

        rectView = new MyRectView(this, x, y, w, h, false, view.getWidth(), view.getHeight());
        container.addView(rectView);
    }

    public void showAnnotRect(Annotation annot) {
        removeAnnotRect();

        // Text and sound notes get the same 5-pixel padding as signatures; other types are framed
        // at their exact view rectangle.
        float[] annotRect = MuPdfDocument.getAnnotRect(annot.getAnnotHandle());
        annotRect = convertToViewRect(Integer.valueOf(annot.getPageNo()) - 1, annotRect);

        float x = annotRect[0];
        float y = annotRect[1];
        float w = annotRect[2];
        float h = annotRect[3];
        String type = MuPdfDocument.getAnnotSubType(annot.getAnnotHandle());

        if (type.equals("Text") || type.equals("Sound")) {
            if (!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
                x = (annotRect[0] - 5) >= 0 ? (annotRect[0] - 5) : 0;
            } else {
                x = (annotRect[0] - 5 - getCenterOffset()) >= 0 ? (annotRect[0] - 5 - getCenterOffset()) : 0;
            }
            y = (annotRect[1] - 5) >= 0 ? (annotRect[1] - 5) : 0;
            w = annotRect[2] + 5;
            h = annotRect[3] + 5;
        }

        rectView = new MyRectView(this, x, y, w, h, false, ((GLView) view).getWidth(),
                ((GLView) view).getHeight());
        container.addView(rectView);
    }

    private float getCenterOffset() {
        // Width of the empty margin on each side when a page is fitted to the view height: (view
        // width − view height × aspect) / 2. For a 1600 by 1000 view and aspect 0.75 that is (1600
        // − 750) / 2 = 425.
        float pageHeight = getController().getDocumentModel().getCurrentPageObject().getAspectRatio();

        return (view.getWidth() - view.getHeight() * pageHeight) / 2;
    }

    private void hideDeleteLayout() {
        // Needs initDeleteButton to have run; it only hides the layer, and callers remove it from
        // the container separately.
        if (deleteLayout.getVisibility() == View.VISIBLE) {
            deleteLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void initDeleteButton() {
        // The layer starts GONE and the button sits 88 dp from the top. A click on a pending
        // signature hands the key serial and stored handle to onClickDelBtn and clears the pending
        // flag; otherwise it deletes currAnnotation through the shared editor and redraws the
        // document. The layer and both frames are removed afterwards.
        deleteLayout = new RelativeLayout(context);
        android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        deleteLayout.setLayoutParams(lp);
        deleteLayout.setVisibility(View.GONE);

        actionButton = new Button(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) (88 * densityCoefficient);
        actionButton.setLayoutParams(params);
        actionButton.setBackgroundColor(Color.BLUE);
        actionButton.setText("删除");
        actionButton.setTextColor(Color.WHITE);
        deleteLayout.addView(actionButton);
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 如果是可以撤销的
                if (isPendingInsert) {
                    if (signatureListener != null) {
                        signatureListener.onClickDelBtn(keySN, lastTouchTime);
                    }
                    isPendingInsert = false;
                } else {
                    pdfEditManager.deleteOneSignature(currAnnotation);
                    pdfEditManager.refreshDocument();
                }

                container.removeView(deleteLayout);
                if (firstRectView != null) {
                    container.removeView(firstRectView);
                }
                if (annotRectView != null) {
                    container.removeView(annotRectView);
                }
            }

        });
    }

    private void createTempDirs() {
        // Creates the root and six subfolders under FILEDIR_PATH when missing; mkdirs results are
        // not checked.
        String path = AlmetixConstant.FILEDIR_PATH;
        // 1. root
        File fileDirDir = new File(path);
        if (!fileDirDir.exists())
            fileDirDir.mkdirs();
        // 2. temppdf
        File tempFileDir = new File(path + "/temppdf");
        if (!tempFileDir.exists())
            tempFileDir.mkdirs();
        // 3. tempsignatures
        File signaturesDir = new File(path + "/tempsignatures");
        if (!signaturesDir.exists())
            signaturesDir.mkdirs();
        // 4. tempsounds
        File soundsDir = new File(path + "/tempsounds");
        if (!soundsDir.exists())
            soundsDir.mkdirs();
        // 5. tempphotos
        File photosDir = new File(path + "/tempphotos");
        if (!photosDir.exists())
            photosDir.mkdirs();
        // 6. log
        File logDir = new File(path + "/log");
        if (!logDir.exists())
            logDir.mkdirs();
        // 7. commonsigns
        File commonSignsDir = new File(path + "/commonsigns");
        if (!commonSignsDir.exists())
            commonSignsDir.mkdirs();
    }

    public void unLockScreen() {
        // Only undoes a pin made by lockScreen, then clears the flag so a second call does
        // nothing.
        if (canLockScreen) {
            SettingsManager.setBookRotation(getController().getBookSettings(),
                    com.almetix.iapppdf.common.settings.types.BookRotationType.UNSPECIFIED);
            canLockScreen = false;
        }
    }

    public void zoomChanged(final float newZoom) {
        AppSettings appSettings = AppSettings.current();
        ToastPosition pos = appSettings.getZoomToastPosition();
        if (pos == ToastPosition.Invisible) {
            return;
        }

        if (!isEbenT9) {
            // Two decimals with an x suffix, so 1.5 shows as "1.50x".
            String text = String.format("%.2f", newZoom) + "x";
            if (this.toast != null) {
                this.toast.setText(text);
            } else {
                this.toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
            }

            this.toast.setGravity(pos.position, 0, 0);
            this.toast.show();
        }
    }

    private void updatePageInfo() {
        // Reads the current page with a one-based key, so pageBounds and pageRatotes must already
        // hold that page or the lookup fails; it also copies the stored book zoom into imagezoom.
        BookSettings bs = getController().getBookSettings();

        int page = bs.getCurrentPage().docIndex + 1;

        RectF rect = pageBounds.get(page);
        actWidth = rect.right - rect.left;
        actHeight = rect.bottom - rect.top;
        rotate = pageRatotes.get(page);
        imagezoom = bs.getZoom();
    }

    /**
     * Moves every annotation with this id on any page; i is passed through as the editor's page
     * argument.
     */
    public void updateAnnotRect(String annotId, int i, float offsetX, float offsetY) {
        int pageCount = ((MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document)
                .getPageCount();
        PDFEditManager manager = new PDFEditManager(getIntent(), this, getController());
        for (int p = 0; p < pageCount; p++) {
            long page = manager.getPageHandle(p);

            long[] annots = MuPdfDocument.getAllAnnotations(page);
            for (int m = 0; m < annots.length; m++) {
                String annotid = manager.getAnnotId(annots[m]);
                if (annotId.equals(annotid)) {
                    manager.updateSignatureRect(annots[m], i, offsetX, offsetY);
                }
            }
        }
    }

    public void verifySignature(int page) {
        // Only marks invalid ones: a PDF signature with sub-filter adbe.pkcs7.detached that fails
        // verification on both the raw ByteRange bytes and their digest is flagged, and its page,
        // or the whole document for -1, is redrawn.
        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        long[] sigs = pdfEditManager.getSignatureFieldInPage(page);
        if (sigs == null || sigs.length == 0) {
            return;
        }

        // 验证PDF数字签章
        for (int m = 0; m < sigs.length; m++) {
            long sig = 0;

            sig = MuPdfDocument.getSignature(sigs[m]);

            if (sig == 0) {
                continue;
            }
            String filter = pdfEditManager.getSignatureSubfilter(sig);

            if (!filter.equals("adbe.pkcs7.detached")) {
                continue;
            }
            int[] byteRange = pdfEditManager.getSignatureByteRange(sig);
            byte[] signature;
            signature = pdfEditManager.getSignatureContent(sig);

            byte[] source = getByteFromRange(byteRange);
            byte[] digest = SignatureTask.getInstance().digest(source, source.length);

            int error = verifySignature(source, signature);
            int error1 = verifySignature(digest, signature);
            if (error != 0 && error1 != 0) {

                pdfEditManager.setSignatureInvalid(sigs[m], 1);
                if (page == -1) {
                    pdfEditManager.refreshDocument();
                } else {
                    pdfEditManager.refreshPage(page);
                }
            }
        }

    }

    public void update() {
        // Always replaces the shared editor before updating its state.
        pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
        pdfEditManager.updateState();
    }

    public void updateTextAnnotContent(String annotId, String content) {
        // Updates the content of every annotation with this id across all pages.
        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        int pageCount = ((MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document)
                .getPageCount();

        for (int p = 0; p < pageCount; p++) {
            long page = pdfEditManager.getPageHandle(p);

            long[] annots = MuPdfDocument.getAllAnnotations(page);
            for (int m = 0; m < annots.length; m++) {
                String id = pdfEditManager.getAnnotId(annots[m]);
                if (annotId.equals(id)) {
                    pdfEditManager.updateAnnotContent(annots[m], content);
                }
            }
        }
    }

    private void showSignProgress() {
        // A new non-cancelable dialog each time; message 46 dismisses the latest one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("签名需要一小会儿，请稍候...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void removeVectorDialog() {
        if (overlayLayout != null) {
            container.removeView(overlayLayout);
            overlayLayout = null;
        }

    }

    public void stopSearchText() {
        getController().closeSearch();
    }

    public void showThumnailsView(final int zoom, final View progressView, View btnDelThumnails,
                                  final int itemSpacing, final int btnId, final boolean isShow) {
        if (popupLayout != null && popupLayout.isShown()) {
            return;
        }

        // count is how many thumbnails of width zoom fit across the screen, plus 2, and the window
        // covers count × 3 pages starting half a screen before the current page. With a 1080-pixel
        // screen and zoom 200, count is 7; from page 10 the window is 7 to 28, in a 20-page file
        // it becomes 7 to 19, and since that is shorter than 21 pages it then starts at 0.
        int count = (int) (screenWidth / zoom) + 2;
        Log.d("tbz", "count = " + count);
        firstThumnailIndex = getController().getDocumentModel().getCurrentDocPageIndex() - count / 2;
        if (firstThumnailIndex < 0) {
            firstThumnailIndex = 0;
        }
        lastThumnailIndex = firstThumnailIndex + count * 3;
        if (lastThumnailIndex > getPageCount() - 1) {
            lastThumnailIndex = getPageCount() - 1;
            if (lastThumnailIndex - firstThumnailIndex < count * 3) {
                firstThumnailIndex = 0;
            }
        }

        // The first batch is rendered off the UI thread and message 48 then builds the adapter;
        // btnId goes in arg1, which the handler applies as text size.
        new Thread(new Runnable() {

            @Override
            public void run() {
                thumnails = renderThumbnails(zoom, firstThumnailIndex, lastThumnailIndex);
                Message message = new Message();
                message.what = 48;
                message.arg1 = btnId;
                handler.sendMessage(message);
            }
        }).start();

        RectF mediaBox = getController().getDocumentModel().getCurrentPageObject().getBounds(1.0f);
        // Item height keeps the current page's aspect ratio at the given thumbnail width.
        int itemHeight = (int) ((float) zoom * mediaBox.height() / mediaBox.width());
        thumnailView = new MyHorizontalScrollView(IAppPDFActivity.this, firstThumnailIndex, itemHeight, itemSpacing);
        thumnailView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {

            @Override
            public void onClick(View view, int position) {
                jumpToPage(position);
                // With isShow true the strip closes after a thumbnail is tapped.
                if (isShow) {
                    removeThumnailsView();
                }
            }
        });
        thumnailView.setOnCurrentItemChangeListener(new MyHorizontalScrollView.OnCurrentItemChangeListener() {

            @Override
            public void onCurrentItemChanged(boolean isLeft) {
                // at the right
                if (isLeft) {
                    if ((lastThumnailIndex) < (getPageCount() - 1)) {
                        (lastThumnailIndex) = (lastThumnailIndex) + 1;
                    }

                }
                // at the left
                else {
                    if ((firstThumnailIndex) > 0) {
                        (firstThumnailIndex) = (firstThumnailIndex) - 1;
                    }
                }
                Log.d("tbz", "firstThumnailIndex = " + firstThumnailIndex + ", lastThumnailIndex = "
                        + lastThumnailIndex);

                // Only pages missing from the cache are rendered, each on its own thread. While
                // progressBarStatus is 1 the scan stops at the first missing page. Nothing is
                // rendered until the first pages are shown (message 48 makes the adapter), and
                // each page is put into the cache on the UI thread, which reads it.
                if (horizontalAdapter == null) {
                    return;
                }
                for (int i = firstThumnailIndex; i <= lastThumnailIndex; i++) {
                    if (thumnails.get(i) == null) {
                        if (progressBarStatus == 1) {
                            return;
                        }
                        final int pageIndex = i;
                        new Thread(new Runnable() {
                            public void run() {
                                final ByteBufferBitmap bitmap = renderPageBitmap(zoom, pageIndex);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        thumnails.put(pageIndex, bitmap);
                                        horizontalAdapter.updateData(thumnails);
                                    }
                                });
                            }
                        }).start();
                    }

                }
            }
        });
        thumnailView.showProgressView(progressView);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        popupLayout = new LinearLayout(context);
        popupLayout.setOrientation(LinearLayout.VERTICAL);
        layoutParams.gravity = android.view.Gravity.BOTTOM;
        popupLayout.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams2.gravity = android.view.Gravity.RIGHT;
        btnDelThumnails.setLayoutParams(layoutParams2);
        popupLayout.addView(btnDelThumnails);
        popupLayout.addView(thumnailView);

        container.addView(popupLayout);

    }  //请填写为服务器地址，如 203.0.113.10

    /**
     * Second handler on this activity; the bitmap-based TF signing posts its messages here.
     */
    ActivityHandler hand = new ActivityHandler(this);

    /**
     * Builds the drawable regions for handwriting in VSCROLL mode. The current page's screen
     * rectangle, clamped to 0 and the real display height, goes first in the list. Pages above are
     * added while fully visible and the first one cut by the top edge is added clipped, then the
     * scan stops; pages below are added the same way down to the display bottom. All rectangles
     * span the full display width.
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
                if (bottom1 > height) {
                    rests.add(new Rect(0, (int)bounds1.top - scrollY, (int) width, (int) height));
                    break;
                }
                rests.add(new Rect(0, (int)bounds1.top - scrollY, (int) width, bottom1));
            }
        }else{
            bottom = (int) height;
        }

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
        // Concatenates x, y, width and height of every annotation, plus the note text of Text
        // annotations, and returns the MD5 of that, or an empty string for a document with no
        // annotations.
        String hashValue = new String();
        MuPdfDocument muPdfDocument = ((MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document);
        ArrayList<Annotation> annotationsList = new ArrayList<Annotation>();
        int pageCount = muPdfDocument.getPageCount();
        if (null == pdfEditManager)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        for (int j = 0; j < pageCount; j++) {
            long pageHandler = pdfEditManager.getPageHandle(j);
            long[] annots = MuPdfDocument.getAllAnnotations(pageHandler);
            for (int i = 0; i < annots.length; i++) {
                String subType = MuPdfDocument.getAnnotSubType(annots[i]);
                Annotation annotation = new Annotation();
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
     * UseType 1 to 4 pick Stamp, Text, Sign or Sound as the subtype and anything else means all;
     * the first argument is the filter passed to getAnnotations.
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
        return getAnnotationsForList(anotations, anotionsForList);
    }

    /**
     * Builds the same list as getAnnotationList; both go through getAnnotationsForList.
     */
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
     * xxx and yyy are the page width and height; the rotation cases map the top-down position
     * exactly as insertHandWriteAnnotationWithPNG does, and other rotation values insert nothing.
     */
    protected void insertHandWriteAnnotation(int pageNum, float x, float y, float viewWidth, float viewHeight, String handWriteImageDir, String sign_name, String signTime, int length, String strAnnot) {
        pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        RectF pageBounds = pdfEditManager.getPageBounds(pageNum);
        int xxx = (int) pageBounds.width();    //像素
        int yyy = (int) pageBounds.height(); //像素

        int rotate = pdfEditManager.getPageRotate(pageNum);
        switch (rotate) {
            case 0:
                pdfEditManager.insertImageByPosBat(handWriteImageDir, pageNum, x, yyy - viewHeight - y, viewWidth, viewHeight,
                        sign_name, CommonMethodAndStringUtil.formatDateTimeToPDF(signTime), length, strAnnot);
                break;
            case 90:
                pdfEditManager.insertImageByPosBat(handWriteImageDir, pageNum, y, x, viewHeight, viewWidth,
                        sign_name, CommonMethodAndStringUtil.formatDateTimeToPDF(signTime), length, strAnnot);
                break;
            case 180:
                pdfEditManager.insertImageByPosBat(handWriteImageDir, pageNum, xxx - x - viewWidth, y,
                        viewWidth, viewHeight, sign_name, CommonMethodAndStringUtil.formatDateTimeToPDF(signTime), length, strAnnot);
                break;
            case 270:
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
     * Two upper-case hex digits per byte with a leading zero when needed, so {0x0A, 0xFF} gives
     * "0AFF".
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

    /**
     * Returns the result code of verifyP7SignData; callers treat 0 as verified.
     */
    public int verifySignature(byte[] src, byte[] eSource) {

        return SignatureTask.getInstance().verifyP7SignData(eSource, src);
    }

    public void openLocateSignature(Bitmap imgSignature, float width) {
        int pageIndex = 0;
        boolean lazyInit = false;
        showLocateSignature(imgSignature, pageIndex, lazyInit, computeDisplayRect(width, imgSignature));
    }


    /**
     * Locked on this activity, so the per-page thumbnail threads render one at a time; the height
     * keeps the page aspect, so a 600 by 800 page at width 200 renders 266 pixels high.
     */
    private synchronized ByteBufferBitmap renderPageBitmap(int pageW, int pageNo) {
        MuPdfDocument document = ((MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document);
        Page page = getController().getDocumentModel().getPageObject(pageNo);
        ViewState viewState = ViewState.get(getController().getDocumentController());
        RectF bounds = page.getBounds(1);
        int pageH = (int) (pageW * bounds.height() / bounds.width());
        RectF rect = new RectF(0, 0, 1, 1);
        return ((MuPdfPage) document.getPage(pageNo)).renderBitmap(viewState, pageW, pageH, rect);
    }

    /**
     * Same UseType mapping as getAnnotationList, applied as a subtype filter to the read-only bit.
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
        // Stores the name for message 40 and calls getCertificate, which has no body in this
        // class.
        annotInfo = name;
        getCertificate();
    }

    protected void insertSignatureInText(String path, String name, float scale) {
        // The first decode reads only the image size without pixels; that size times scale sets
        // the inserted box.
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, op); //获取尺寸信息
        op.inJustDecodeBounds = false;
        float xLength = op.outWidth * scale;
        float yLength = op.outHeight * scale;
        if (null == pdfEditManager)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());

        pdfEditManager.insertImageInText(path, name, xLength, yLength);
    }

    private void registerApp() {
        String ext = "\u7528\u6237\u540d:" + userName;
        // The reply's first value is split by commas into type, company and time, and shorter
        // replies leave the missing parts empty; the dialog listener closes the registration
        // dialog on exit.
        final AppRegister appRegister = new AppRegister(context, copyRight, "1", "", ext, "http://" + offLineAuthUrl + "/WebAppServer/server.do") {
            @Override
            protected void onPostExecute(SparseArray<String> sparseArray) {
                super.onPostExecute(sparseArray);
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

    public void doSaveTFDigitallySign(final Bitmap signBitmap, final String fieldName, final String keyCode, final String keyPassword) {
        if (null == pdfEditManager)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        // Runs only when the field exists; the TF probe must succeed before the bitmap is saved
        // and inserted, and message 46 and the unlock always follow.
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
        // An empty text is only logged; otherwise highlighting is turned on and the result number
        // goes to the controller before searching.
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
        // Type 1 ends in a confirm popup whose result goes to onLocalSignatureListener.
        int locateType = 1;
        boolean isAdjustAnnot = false;
        showLocateSignature(imgSignature, locateType, isAdjustAnnot, computeDisplayRect(width, imgSignature));
    }

    public void openLocateSignature(Bitmap imgSignature, float width, int locateType) {
        int pageIndex = 0;
        boolean isAdjustAnnot = false;
        showLocateSignatureWithMode(imgSignature, pageIndex, locateType, isAdjustAnnot, computeDisplayRect(width, imgSignature));

    }

    private void clearDirectory(String filePath) {
        // Deletes only the direct children; File.delete fails on a non-empty folder, so nested
        // content stays.
        File file = new File(filePath);
        if (file.exists()) {
            File[] zipFiles = file.listFiles();
            for (int i = 0; i < zipFiles.length; i++) {
                zipFiles[i].delete();
            }
        }
    }

    public void closeAreaHandwrite(PDFHandWriteView handWriteView, boolean isSaveImage) {
        // Saves the drawing unless it is empty, with isSaveImage choosing the signature form, then
        // removes the frame.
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
        // Saves only when both the drawing and the comment are non-empty; the comment text is
        // drawn with the ink.
        if (!handWriteView.isEmpty() && comment != null && comment.getText().length() != 0) {
            saveAreaHandwrite(handWriteView, isSaveImage, true, comment);
        }
        container.removeView(areaView);
    }

    /**
     * Turns a page-unit rectangle on targetPageIndex into view pixels as left, top, right, bottom.
     * The scale is the drawn page height over actHeight, y adds the page top and subtracts the
     * scroll, and x follows the same HEIGHT-alignment rules as getInsertXYForSinglePage. Example:
     * actHeight 800, page drawn 1600 high from top 1700, scroll 1500 and y 50 give 50 × 2 − 1500 +
     * 1700 = 300. All four values are -1 when the page has no page object.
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
            ptView[2] = (ptDoc[2] - ptDoc[0]) * (pageBottom - pageTop) / actHeight + ptView[0];
            ptView[3] = (ptDoc[3] - ptDoc[1]) * (pageBottom - pageTop) / actHeight + ptView[1];
            Log.d("rect","result : "+ptView[0]+","+ptView[1]+","+ptView[2]+","+ptView[3]);
        }
        return ptView;
    }

    /**
     * Offers cancel, single-side and double-side; both seal choices dismiss the menu and pass the
     * placed frame to savePerforationSeal.
     */
    private void showPopupMenu(View clickView, final RectF rect) {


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
        popupWindow = new PopupWindow(linearLayout, -2, -2);//包裹内容
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(clickView);
    }

    /**
     * 移动批注
     */
    private void moveAnnotRect(final PDFEditManager pdfEditManager, final int pageNo, float[] vertexs) {

        // Frame and panel follow the annotation's view rectangle with 5 pixels of padding; the
        // delete panel goes 64 pixels left of the right edge, kept within the view, and 144 pixels
        // above, or below the frame when there is no room above.
        final float annotWidth = vertexs[2] - vertexs[0];
        final float annotHeight = vertexs[3] - vertexs[1];

        //确定批注位置及大小
        float[] outVertexs2 = convertToViewRect(pageNo, vertexs);
        float left2;
        if (!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
            if (outVertexs2[0] - 5 >= 0) {
                left2 = outVertexs2[0] - 5;
            } else {
                left2 = 0;
            }
        } else {
            if ((outVertexs2[0] - 5 - getCenterOffset()) >= 0) {
                left2 = outVertexs2[0] - 5 - getCenterOffset();
            } else {
                left2 = 0;
            }
        }


        float top2;
        if (outVertexs2[1] - 5 >= 0) {
            top2 = outVertexs2[1] - 5;
        } else {
            top2 = 0;
        }

        float right2 = outVertexs2[2] + 5;
        float bottom2 = outVertexs2[3] + 5;


        final float backupleft2 = left2;
        final float backuptop2 = top2;
        final float backupright2 = right2;
        final float backupbottom2 = bottom2;


        annotRectView = new MyRectView(this, left2, top2, right2, bottom2, false, ((GLView)view).getWidth(), ((GLView)view).getHeight());
        container.addView(annotRectView);

        //删除面板
        container.addView(deleteLayout);
        deleteLayout.setVisibility(View.VISIBLE);

        float x, y;
        if (backupright2 - 64 < 0) {
            x = 2;
        } else {
            if (backupright2 > view.getWidth()) {
                x = view.getWidth() - 64;
            } else {
                x = backupright2 - 64;
            }
        }
        if (backuptop2 - 144 < 0) {
            y = backupbottom2 - 96 + 10;
        } else {
            y = backuptop2 - 144;
        }
        setFloatLayoutPosition(false, x, y);

        annotRectView.setClickable(true);
        actionButton.bringToFront();

        View.OnTouchListener listener2 = new View.OnTouchListener() {

            private int lastX;
            private int lastY = 0;

            int top = 0;
            int bottom = 0;
            int left = 0;
            int right = 0;

            //批注移动信息
            private int downX;
            private int downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On move the frame follows the finger by raw deltas; on up the frame and panel
                // are removed and the original top-left plus the total drag is converted to page
                // units.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();

                        downX = lastX;
                        downY = lastY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        top = v.getTop() + dy;
                        bottom = v.getBottom() + dy;
                        left = v.getLeft() + dx;
                        right = v.getRight() + dx;
                        v.layout(left, top, right, bottom);
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        container.removeView(annotRectView);
                        container.removeView(deleteLayout);
                        hideDeleteLayout();

                        //将移动后的批注位置 修改
                        float[] outVertexs = getInsertXY((lastX + backupleft2) - downX,
                                (lastY + backuptop2) - downY, true, pageNo);
                        // The move is applied only when the drop lands on the same page, clamped
                        // so the note stays inside it; with actWidth 600, a 40-wide note dropped
                        // at x 580 is placed at 560.
                        if (insertPageNo == pageNo) {
                            if (outVertexs[0] > 0) {
                                if (outVertexs[0] + annotWidth > actWidth) {
                                    float left = actWidth - annotWidth;
                                    outVertexs[0] = left;
                                }
                            } else {
                                outVertexs[0] = 0;
                            }

                            if (outVertexs[1] > 0) {
                                if (outVertexs[1] + annotHeight > actHeight) {
                                    float top = actHeight - annotHeight;
                                    outVertexs[1] = top;
                                }
                            } else {
                                outVertexs[1] = 0;
                            }

                            pdfEditManager.updateAnnotRect(currAnnotation, pageNo, outVertexs[0], outVertexs[1]);//移动后生成的新批注
                        } else {
                            Toast.makeText(IAppPDFActivity.this, "批注只能在它所在页内移动！", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                return false;
            }
        };
        annotRectView.setOnTouchListener(listener2);
    }

    /**
     * 设置浮动面板位置
     * @param move
     * @param x
     * @param y
     */
    @SuppressLint("NewApi")
    private void setFloatLayoutPosition(boolean move , float x , float y){
        // Positions and shows the panel only when move is false.
        if(!move){
            deleteLayout.setVisibility(View.VISIBLE);
            deleteLayout.setX(x);
            deleteLayout.setY(y);
        }
    }

    /**
     * 移动签名
     */
    private void moveSignatureRect(final PDFEditManager pdfEditManager, final int pageNo, float[] vertexs, final boolean movable) {

        // Same frame and panel layout as moveAnnotRect without padding; when movable is false the
        // frame does not follow the finger and no position is written.
        final float rectWidth = vertexs[2] - vertexs[0];
        final float rectHeight = vertexs[3] - vertexs[1];

        final float[] outVertexs = convertToViewRect(pageNo, vertexs);
        float left1 = outVertexs[0];
        float top1 = outVertexs[1];
        float right1 = outVertexs[2];
        float bottom1 = outVertexs[3];

        final float backupleft1 = left1;
        final float backuptop1 = top1;
        final float backupright1 = right1;
        final float backupbottom1 = bottom1;


        firstRectView = new MyRectView(this, left1, top1, right1, bottom1, true, ((GLView)view).getWidth(), ((GLView)view).getHeight());
        container.addView(firstRectView);
        //删除面板
        container.addView(deleteLayout);
        deleteLayout.setVisibility(View.VISIBLE);

        float x, y;
        if (backupright1 - 64 < 0) {
            x = 2;
        } else {
            if (backupright1 > view.getWidth()) {
                x = view.getWidth() - 64;
            } else {
                x = backupright1 - 64;
            }
        }
        if (backuptop1 - 144 < 0) {
            y = backupbottom1 - 96 + 10;
        } else {
            y = backuptop1 - 144;
        }
        setFloatLayoutPosition(false, x, y);

        firstRectView.setClickable(true);
        actionButton.bringToFront();

        View.OnTouchListener listener1 = new View.OnTouchListener() {
            private int downX;
            private int downY;

            private int lastX;
            private int lastY = 0;

            private int upX;
            private int upY = 0;

            int top = 0;
            int bottom = 0;
            int left = 0;
            int right = 0;
            boolean currentNeedMove = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        Log.d("rect", "lastX : " + lastX + ", lastY : " + lastY);

                        downX = lastX;
                        downY = lastY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (movable) {
                            int dx = (int) event.getRawX() - lastX;
                            int dy = (int) event.getRawY() - lastY;
                            top = v.getTop() + dy;
                            bottom = v.getBottom() + dy;
                            left = v.getLeft() + dx;
                            right = v.getRight() + dx;
                            //同步移动更新区域
                            v.layout(left, top, right, bottom);
                            lastX = (int) event.getRawX();
                            lastY = (int) event.getRawY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = (int) event.getRawX();
                        upY = (int) event.getRawY();
                        Log.d("rect", "lastX1 : " + upX + ", lastY1 : " + upY);
                        // The drag counts only when down and up are at least 3 pixels apart, so a
                        // tap does not move the signature; from (100, 100) to (101, 102) the
                        // distance is about 2.24 and nothing is written.
                        float d = (float) Math.sqrt(Math.abs((upX - downX)) * Math.abs((upX - downX)) + Math.abs((upY - downY)) * Math.abs((upY - downY)));
                        currentNeedMove = d >= 3;
                        Log.d("rect", "d : " + d);
                        firstRectView.setVisibility(View.GONE);
                        hideDeleteLayout();

                        //可移动时才进行坐标更改
                        if (movable) {
                            //将移动后的签名 的位置 进行修改
                            float[] outVertexs = getInsertXY((lastX + backupleft1) - downX,
                                    (lastY + backuptop1) - downY, true, pageNo);
                            if (insertPageNo == pageNo) {
                                if (currentNeedMove) {
                                    if (outVertexs[0] > 0) {
                                        if (outVertexs[0] + rectWidth > actWidth) {
                                            float left = actWidth - rectWidth;
                                            outVertexs[0] = left;
                                        }
                                    } else {
                                        outVertexs[0] = 0;
                                    }

                                    if (outVertexs[1] > 0) {
                                        if (outVertexs[1] + rectHeight > actHeight) {
                                            float top = actHeight - rectHeight;
                                            outVertexs[1] = top;
                                        }
                                    } else {
                                        outVertexs[1] = 0;
                                    }
                                    pdfEditManager.updateSignatureRect(currAnnotation, pageNo, outVertexs[0], outVertexs[1]);//移动后生成的新位置签名
                                }
                                currentNeedMove = false;
                            } else {
                                Toast.makeText(IAppPDFActivity.this, "批注只能在它所在页内移动！", Toast.LENGTH_SHORT).show();
                            }
                        }

                        container.removeView(deleteLayout);
                        container.removeView(firstRectView);
                        break;
                }
                return false;
            }
        };
        firstRectView.setOnTouchListener(listener1);//生成虚线框坐标框移动监听
    }

    /**
     * 按类型设置或清除所有页中批注的标志位 128
     */
    private synchronized void setAnnotFlagByType(boolean noView, String annotype,
                                                 String subtype) {

        // Bit 128 is the PDF Locked annotation flag; it is added with OR and removed with XOR only
        // when set, so other flag bits are kept, and a page is updated only when one of its
        // annotations changed. A non-empty annotype goes to getAnnotations; otherwise an empty
        // subtype means all annotations.
        MuPdfDocument document = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
        int pageCount = getController().getDocumentModel().getPageCount();
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        for (int i = 0; i < pageCount; i++) {
            long currentPageHandle = pdfEditManager.getPageHandle(i);
            long[] annots;
            if (annotype.equals("")) {
                if (subtype.equals("")) {
                    annots = MuPdfDocument.getAllAnnotations(currentPageHandle);
                } else {
                    annots = MuPdfDocument.getAllAnnotationsBySubType(currentPageHandle, subtype);
                }
            } else {
                annots = MuPdfDocument.getAnnotations(currentPageHandle, annotype);
            }
            for (int j = 0; j < annots.length; j++) {
                long annot = annots[j];
                int flag = MuPdfDocument.getAnnotFlag(annot);
                if (noView) {
                    if ((flag & 128) == 0) {
                        MuPdfDocument.setAnnotFlag(annot, flag | 128);
                        MuPdfDocument.updatePage(document.getDocumentHandle(), i);
                    }
                } else {
                    if ((flag & 128) == 128) {
                        MuPdfDocument.setAnnotFlag(annot, flag ^ 128);
                        MuPdfDocument.updatePage(document.getDocumentHandle(), i);
                    }
                }

            }
        }
    }

    /**
     * Converts the frame's top-left minus 4, which cancels the 4-pixel nudge inside getInsertXY;
     * updatePageInfo runs first for imagezoom, and the conversion then resets actWidth for
     * insertPageNo.
     */
    private void saveAreaHandwrite(PDFHandWriteView pdfHandwriteView, boolean addSeal, boolean hasName, EditText edittest) {
        RectF areaViewRect = areaView.getFloatFrameRect();
        RectF adjustiveCoordinatesRect = pdfHandwriteView.getAdjustiveCoordinatesRect(1);

        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        updatePageInfo();
        float[] outVertexs = getInsertXY((areaViewRect.left) - 4, (areaViewRect.top) - 4, true, 0);

        // Frame size in page units is actWidth / view width times pixels on both axes, and the
        // insert divides it by imagezoom.
        float realFrameWidth = actWidth / view.getWidth() * areaViewRect.width();
        float realFrameHeight = actWidth / view.getWidth()
                * areaViewRect.height();
        Log.d("tbz", "doSaveAreaHandwrite insertXY = " + outVertexs[0] + ", " + outVertexs[1]);
        boolean isSaveByVector;
        // Vector storage needs no name, no seal, pen type 0 and vector or T7 mode; every other
        // case saves an image.
        if (hasName) {
            isSaveByVector = false;
        } else {
            isSaveByVector = addSeal ? false : true;
        }

        if (pdfHandwriteView.getPenType() != 0) {
            isSaveByVector = false;
        }
        if (isVectorSign || isSupportEbenT7Mode) {
        } else {
            isSaveByVector = false;
        }
        if (isSaveByVector) {
            Log.d("tbz", "doSaveAreaHandwrite isSaveByVector");
            Log.d("tbz", "doSaveAreaHandwrite rotate = " + rotate);
            float signWidth = actWidth / view.getWidth() * adjustiveCoordinatesRect.width();
            float signHeight = actWidth / view.getWidth() * adjustiveCoordinatesRect.height();
            // The larger ratio of ink size to frame size scales the strokes so they fit the frame
            // on both axes.
            float scaleSize = Math.max(signWidth / realFrameWidth, signHeight / realFrameHeight);
            String vertorInfo = pdfHandwriteView.getVertorInfo(view.getWidth(), densityCoefficient, imagezoom, actWidth, adjustiveCoordinatesRect.left, adjustiveCoordinatesRect.bottom, 0, 0, scaleSize, 0);
            pdfEditManager.insertVectorByPos(vertorInfo, insertPageNo, outVertexs[0], outVertexs[1], realFrameWidth / imagezoom, realFrameHeight / imagezoom, userName, "");
            pdfEditManager.refreshPage(insertPageNo);
        } else {
            String pdfPath = FileUtils.getPdfWriteImagePath();
            Bitmap savebitmap = pdfHandwriteView.exportToBitmapArea(adjustiveCoordinatesRect);

            boolean isSuccess = false;
            // With a name, the ink gets a watermark and the comment bitmap joined to it, and the
            // comment box is cleared after saving.
            if (hasName && edittest != null) {
                Bitmap bwwMessageBitmap = BitmapUtil.getTextBitmap(edittest);
                Bitmap n1 = BitmapUtil.addWaterMark(savebitmap);
                n1 = BitmapUtil.groupBitmap(n1, bwwMessageBitmap);
                isSuccess = FileUtils.saveImage(n1, pdfPath, Bitmap.CompressFormat.JPEG, null);
                BitmapUtil.recycle(n1);
                edittest.setText("");
            } else {
                isSuccess = FileUtils.saveImage(savebitmap, pdfPath, Bitmap.CompressFormat.JPEG, null);
            }

            if (isSuccess) {
                if (addSeal) {
                    pdfEditManager.insertImageToSignature(pdfPath, insertPageNo, outVertexs[0], outVertexs[1], realFrameWidth / imagezoom, realFrameHeight / imagezoom, userName);
                } else {
                    pdfEditManager.insertImageByPos(pdfPath, insertPageNo, outVertexs[0], outVertexs[1], realFrameWidth / imagezoom, realFrameHeight / imagezoom, userName);
                }
            }
        }
        // The drawing is cleared on every path, even when saving the image failed.
        pdfHandwriteView.doClearHandwriteInfo();
    }

    private void insertHandwriteImageInField(PDFHandWriteView pdfHandwriteView, String fieldName) {
        String pdfPath = FileUtils.getPdfWriteImagePath();
        if (FileUtils.savePdfWriteImage(pdfHandwriteView, pdfPath)) {
            pdfEditManager.insertImageInField(pdfPath, fieldName, false);
        }
    }


    /**
     * The field size and the ink size in page units give scaleSize, the larger of the two ratios;
     * ink 300 pixels wide with actWidth 600 and a 1200-pixel view is 150 units, so a 100-unit
     * field gives 1.5. The vector is then written into the field and the document redrawn.
     */
    private void insertHandwriteVectorInField(PDFHandWriteView pdfHandwriteView, long fieldHandle, String fieldName) {
        float[] outVertexs = pdfEditManager.getFieldRect(fieldHandle);
        //获取域大小
        float fieldRealFrameWidth = outVertexs[2] - outVertexs[0];
        float fieldRealFrameHeight = outVertexs[3] - outVertexs[1];
        RectF adjustiveCoordinatesRect = pdfHandwriteView.getAdjustiveCoordinatesRect(1);
        float zoomX = adjustiveCoordinatesRect.width() * actWidth / view.getWidth() / fieldRealFrameWidth;
        float zoomY = adjustiveCoordinatesRect.height() * actHeight / view.getHeight() / fieldRealFrameHeight;
        float scaleSize = Math.max(zoomX, zoomY);
        String vertorInfo = pdfHandwriteView.getVertorInfo(view.getWidth(), densityCoefficient, getController().getZoomModel().getZoom(), actWidth, adjustiveCoordinatesRect.left, adjustiveCoordinatesRect.bottom, 0, 0, scaleSize, 0);

        //交给pdfedit写入矢量数据
        pdfEditManager.insertVector(fieldName, vertorInfo);
        pdfEditManager.refreshDocument();
    }

    /**
     * Same scaling as insertHandwriteVectorInField, writing into the field on the given page only.
     */
    private void insertHandwriteVectorInFieldPage(PDFHandWriteView pdfHandwriteView, long fieldHandle, String fieldName, int pageNo) {
        float[] outVertexs = pdfEditManager.getFieldRect(fieldHandle);
        //获取域大小
        float fieldRealFrameWidth = outVertexs[2] - outVertexs[0];
        float fieldRealFrameHeight = outVertexs[3] - outVertexs[1];
        RectF adjustiveCoordinatesRect = pdfHandwriteView.getAdjustiveCoordinatesRect(1);
        float zoomX = adjustiveCoordinatesRect.width() * actWidth / view.getWidth() / fieldRealFrameWidth;
        float zoomY = adjustiveCoordinatesRect.height() * actHeight / view.getHeight() / fieldRealFrameHeight;
        float scaleSize = Math.max(zoomX, zoomY);
        String vertorInfo = pdfHandwriteView.getVertorInfo(view.getWidth(), densityCoefficient, getController().getZoomModel().getZoom(), actWidth, adjustiveCoordinatesRect.left, adjustiveCoordinatesRect.bottom, 0, 0, scaleSize, 0);

        //交给pdfedit写入矢量数据
        pdfEditManager.insertVectorInPage(fieldName, vertorInfo, pageNo);
        pdfEditManager.refreshDocument();
    }

    private void insertHandwriteImageInFieldPage(PDFHandWriteView pdfHandwriteView, String fieldName, int pageNo) {
        String pdfPath = FileUtils.getPdfWriteImagePath();
        if (FileUtils.savePdfWriteImage(pdfHandwriteView, pdfPath)) {
            pdfEditManager.insertImageByFieldInPage(pdfPath, fieldName, false, pageNo);
        }
    }

    /**
     * Hashes the first size bytes of data with SHA-1.
     */
    private static byte[] sha1Digest(byte[] data, int size)
    {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA1");
        } catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        messageDigest.update(data, 0, size);

        return messageDigest.digest();
    }
	
	/**
	 * 收集批注信息
	 */
	private synchronized ArrayList<Annotation> collectAnnotations(String userName, String subType) {
		// Gathers full annotation records: an empty userName selects all or one subtype, a
		// non-empty one goes to getAnnotations, and the subtype is checked again per annotation.
		// Sound entries carry the raw sample data, Text entries the note text, and others their
		// vector data or, without it, a path in signaturePath named by the annotation type. The
		// author comes from the info when present.
		MuPdfDocument muPdfDocument = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
		ArrayList<Annotation> annots = new ArrayList<Annotation>();
		int pageCount = muPdfDocument.getPageCount();
		// 添加空值判断，防止出现空值错误
		if(pdfEditManager == null){
			pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
		}
		for (int i = 0; i < pageCount; i++) {
			long pageHandle = pdfEditManager.getPageHandle(i);

			long[] annotHandles;
			if (userName.equals("")) { // 获取所有批注列表（包括用户名为空字符串的）
				if (subType.equals("")) {
					annotHandles = muPdfDocument.getAllAnnotations(pageHandle);
				} else {
					annotHandles = muPdfDocument.getAllAnnotationsBySubType(pageHandle, subType);
				}
			} else {
				annotHandles = muPdfDocument.getAnnotations(pageHandle, userName);
			}
			Log.v("IAppPDFActivity", "length = " + annotHandles.length);
			for (int j = 0; j < annotHandles.length; j++) {
				String tempAnnotSubType = muPdfDocument.getAnnotSubType(annotHandles[j]);
				if (subType.equals("") || tempAnnotSubType.equals(subType)) {
					String infoStr = muPdfDocument.getAnnotInfo(annotHandles[j]);
					Log.d("Kevin", "getAnnotInfo : " + infoStr + " , " + tempAnnotSubType);
					String UserName;
					if (TextUtils.isEmpty(infoStr)) {
						UserName = "";
					} else {
						// 添加空值判断，防止出现空值错误
						if(pdfEditManager==null){
							pdfEditManager = new PDFEditManager(getIntent(), this, getController());
						}
						String[] objs = pdfEditManager.parseAnnotInfo2String(infoStr);
						UserName = objs[1];
					}

					if (tempAnnotSubType.equals("Postil")
							|| tempAnnotSubType.equals("Text")
							|| tempAnnotSubType.equals("Sign")
							|| tempAnnotSubType.equals("Stamp")
							|| tempAnnotSubType.equals("Sound")) {

						Annotation annot = new Annotation();
						
						if (tempAnnotSubType.equals("Text")) {
								annot.setAnnoContent(muPdfDocument.getAnnotText(annotHandles[j]));
						} else if (tempAnnotSubType.equals("Sound")) {
							annot.setSoundRate(muPdfDocument.getAnnotSoundRate(annotHandles[j]));
							annot.setSoundChannels(muPdfDocument.getAnnotSoundChannels(annotHandles[j]));
							annot.setSoundBitspersample(muPdfDocument.getAnnotSoundBitspersample(annotHandles[j]));
							annot.setSoundData(muPdfDocument.getAnnotSoundRaw(annotHandles[j]));
						} else {
							String vector = muPdfDocument.getAnnotVerctorData(annotHandles[j]);
							Log.v("Kevin", "vector = " + vector);
							if (!TextUtils.isEmpty(vector)) {
								annot.setAnnoContent(vector);
							} else {
								String UnType = muPdfDocument.getAnnotType(annotHandles[j]);
								annot.setAnnoContent(signaturePath + UnType);
								annot.annotSignature = null;
							}
						}
						if (!UserName.equals("")) {
							annot.setAuthorName(UserName);
						} else {
							annot.setAuthorName(muPdfDocument.getAnnotAuthor(annotHandles[j]));
						}
						annot.setCurDateTime(CommonMethodAndStringUtil.formatDateTime(muPdfDocument.getAnnotModifyTime(annotHandles[j])));
						annot.setPageNo(String.valueOf(i + 1));
						annot.setStyleName(tempAnnotSubType);
						annot.setUnType(muPdfDocument.getAnnotType(annotHandles[j]));
						Log.d("Kevin", "getAnnotType : " + muPdfDocument.getAnnotType(annotHandles[j]));

						float[] annotRect = muPdfDocument.getAnnotRectToUser(pageHandle, annotHandles[j]);
						annot.setX(String.valueOf(annotRect[0]));
						annot.setY(String.valueOf(annotRect[1]));
						annot.setWidth(String.valueOf(annotRect[2] - annotRect[0]));
						annot.setHeight(String.valueOf(annotRect[3] - annotRect[1]));
						
						annot.setAnnotHandle(annotHandles[j]);
						annot.setAnnotId(muPdfDocument.getAnnotId(annotHandles[j]));
						annot.setAuthorId("");
						annot.setCreateTime(CommonMethodAndStringUtil.formatDateTime(muPdfDocument.getAnnotCreateTime(annotHandles[j])));
						annots.add(annot);
					}
				}
			}
		}
		return annots;
	}

	/**
	 * 插入批注笔迹信息
	 * 
	 * @param isSetSignatureName
	 *            是否设置签章名称
	 * @param isBitmapType
	 *            是否保存为PNG位图
	 */
	private void insertHandwriteImage(boolean isSetSignatureName, boolean isBitmapType, PDFHandWriteView postilView) {
		// 1.获取插入笔迹图片的rect,保存为一张图片
		// 添加空值判断，防止出现空值错误
		if(pdfEditManager==null){
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		// PNG keeps transparency and also sends raw RGB bytes to the editor; JPEG sends only the
		// file.
		Bitmap.CompressFormat isPNG = null;
		if (isBitmapType) {
			isPNG = Bitmap.CompressFormat.PNG;
		} else {
			isPNG = Bitmap.CompressFormat.JPEG;
		}
		RectF pdfSize = postilView.getAdjustiveCoordinatesRect(1);
		Bitmap saveBitmap = postilView.exportToBitmapArea(pdfSize);
		Message msg = new Message();
		String imgPath = FileUtils.getPdfWriteImagePath();
		// A failed save posts 2102, which removes the overlay and shows a failure toast.
		if (!FileUtils.saveImage(saveBitmap, imgPath, isPNG, null)) {
			msg.what = 2102;
			handler.sendMessage(msg);
			return;
		}
		
		float width = 0;
		float height = 0;
		float pdf2ImageWidth = 0;
		float pdf2ImageHeight = 0;
		float[] drawPoint = null;
		float zoom = ((GLView)view).getBase().getZoomModel().getZoom();
		
		// The conversion runs before the size math so actWidth belongs to insertPageNo; the size
		// is ink pixels × actWidth / base width / zoom, where the base is the view width, less
		// both side margins in HEIGHT alignment. With actWidth 600, a 1200 base, zoom 1 and 300
		// pixels of ink the image is 150 units wide.
		if (!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
			drawPoint = getInsertXY(pdfSize.left, pdfSize.top, true, 0);
			pdf2ImageWidth = view.getWidth();
			width = pdfSize.width() * actWidth / pdf2ImageWidth / zoom;
			pdf2ImageHeight = view.getWidth();
			height = pdfSize.height() * actWidth / pdf2ImageHeight / zoom;
		} else {
			drawPoint = getInsertXYForSinglePage(pdfSize.left, pdfSize.top, true, 0);
			pdf2ImageWidth = view.getWidth() - getCenterOffset() * 2;
			width = pdfSize.width() * actWidth / pdf2ImageWidth / zoom;
			pdf2ImageHeight = view.getWidth() - getCenterOffset() * 2;
			height = pdfSize.height() * actWidth / pdf2ImageHeight / zoom;
		}
		
		// An off-page start also posts 2102, after the image was already written to disk.
		if (drawPoint[0] == -1) { // 笔迹插入区域有问题
			msg.what = 2102;
			handler.sendMessage(msg);
			return;
		}
		byte[] imgData = null;
		if (isBitmapType) {
			imgData = bitmapToRgbBytes(saveBitmap);
		}
		// 调用Library库方法 . 保存到临时文件的全路径 . 页数 . Rect:ltwh
		if (isBitmapType) {
			pdfEditManager.insertImageByPosWithPNG(imgPath, insertPageNo, drawPoint[0], drawPoint[1], width, height, (int) pdfSize.width(), (int) pdfSize.height(), userName, imgData, 8);
		} else {
			Log.v("tbz", "insertXY = " + drawPoint[0] + "," + drawPoint[1]); 
			pdfEditManager.insertImageByPos(imgPath, insertPageNo, drawPoint[0], drawPoint[1], width, height, userName);
		}
	}

	// 插入矢量笔迹
	private void insertVectorHandwrite(boolean isSetSignatureName, PDFHandWriteView postilView) {
		// 添加空值判断，防止出现空值错误
		if(pdfEditManager==null){
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		// Same conversion and size rules as insertHandwriteImage; the vector text is built from
		// the ink bounds and the page rotation that the conversion just stored.
		Message msg = new Message();
		float[] drawPoint = null;
		float width = 0;
		float height = 0;
		float pdf2ImageWidth = 0;
		String vectorXML = "";
		float zoom = ((GLView)view).getBase().getZoomModel().getZoom();
		
		RectF pdfSize = postilView.getAdjustiveCoordinatesRect(1);
		
		if (!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
			drawPoint = getInsertXY(pdfSize.left, pdfSize.top, true, 0);
			pdf2ImageWidth = view.getWidth();
			width = pdfSize.width() * actWidth / pdf2ImageWidth / zoom;
			height = pdfSize.height() * actWidth / pdf2ImageWidth / zoom;
			vectorXML = postilView.getVertorInfo(view.getView().getWidth(), DM.density, getController().getZoomModel().getZoom(), actWidth, pdfSize.left, pdfSize.bottom, pdfSize.right, pdfSize.top, 1f, rotate);
		} else {
			drawPoint = getInsertXYForSinglePage(pdfSize.left, pdfSize.top, true, 0);
			pdf2ImageWidth = view.getWidth() - getCenterOffset() * 2;
			width = pdfSize.width() * actWidth / pdf2ImageWidth / zoom;
			height = pdfSize.height() * actWidth / pdf2ImageWidth / zoom;
			vectorXML = postilView.getVertorInfo((int)(view.getView().getWidth() - getCenterOffset() * 2), DM.density, getController().getZoomModel().getZoom(), actWidth, pdfSize.left, pdfSize.bottom, pdfSize.right, pdfSize.top, 1f, rotate);
		}
		Log.d("tbz", "vector_info = " + vectorXML);

		Log.d("tbz", "doSaveVectorHandwriteInfo insertXY = " + drawPoint[0] + ", " + drawPoint[1]);
		// An off-page start posts 2102 and writes nothing.
		if (drawPoint[0] == -1) { // 笔迹插入区域有问题
			msg.what = 2102;
			handler.sendMessage(msg);
			return;
		}
		pdfEditManager.insertVectorByPos(vectorXML, insertPageNo, drawPoint[0], drawPoint[1], width, height, userName, "");
	}

	// 将位图转为RGB字节数组，透明像素按白色处理
	private byte[] bitmapToRgbBytes(Bitmap bitmap) {
		// Only a pixel value of exactly 0, fully transparent black, turns white; other pixels keep
		// their RGB and lose alpha. Pixels go row by row at 3 bytes each, so a 2 by 1 bitmap gives
		// 6 bytes.
		int bW = bitmap.getWidth();
		int bH = bitmap.getHeight();
		byte[] bitmapData = new byte[bW * bH * 3];
		int j = 0;
		for (int i = 0; i < bH; i++) {
			for (int k = 0; k < bW; k++) {
				int p = bitmap.getPixel(k, i);
				if (p == 0) {
					p = Color.rgb(255, 255, 255);
				}
				bitmapData[j + 0] = (byte) (p >> 16);
				bitmapData[j + 1] = (byte) (p >> 8);
				bitmapData[j + 2] = (byte) (p >> 0);
				j += 3;
			}
		}
		return bitmapData;
	}

	// pageNo为-1时处理所有页
	private void deleteAnnotations(String deleteSubType, String userName, int pageNo) {
		// 移除批注
		MuPdfDocument muPdfDocument = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;

		// pageNo is one-based or -1; each matching page is opened again and its handle cached in
		// pageHandles under i + 1, with the same map put into docHandles, which closeDocument
		// later frees.
		int pageCount = muPdfDocument.getPageCount();
		PDFEditManager pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		MuPdfDocument document = (MuPdfDocument) ((DecodeServiceBase) getController().getDocumentModel().decodeService).document;
		for (int i = 0; i < pageCount; i++) {
			if (pageNo == -1 || pageNo == (i + 1)) {
				
				long pageHandle = MuPdfPage.open(document.getDocumentHandle(), i + 1);
				pageHandles.put(i + 1, pageHandle);
				docHandles.put(document.getDocumentHandle(), pageHandles);
				
				long[] annotHandles;
				// A non-empty userName lists annotations by that filter; otherwise "Sign" lists
				// Stamp annotations and other subtypes list themselves.
				if (userName.equals("")) {
					if (deleteSubType.equals("")) {
						annotHandles = muPdfDocument.getAllAnnotations(pageHandle);
					} else if (deleteSubType.equals("Sign")) {
						annotHandles = muPdfDocument.getAllAnnotationsBySubType(pageHandle, "Stamp");
					} else {
						annotHandles = muPdfDocument.getAllAnnotationsBySubType(pageHandle, deleteSubType);
					}
				} else {
					annotHandles = muPdfDocument.getAnnotations(pageHandle, userName);
				}
				for (int j = 0; j < annotHandles.length; j++) {
					String tmpSubtype = muPdfDocument.getAnnotSubType(annotHandles[j]);
					String annotInfo = muPdfDocument.getAnnotInfo(annotHandles[j]);
					Log.d("Kevin", "getAnnotInfo : " + annotInfo + " , " + tmpSubtype);
					// An empty subtype deletes everything listed. Otherwise an exact subtype match
					// deletes, Stamp also removes Postil, and failing both, the first element of
					// the parsed info deletes when it equals the subtype, Convert2Signature or
					// Widget.
					if (deleteSubType.equals("")) { // 删除所有
						pdfEditManager.deleteOneSignature(annotHandles[j]);
					} else { // 根据批注类型删除对应的批注
						if (!deleteSubType.equals("Stamp") && deleteSubType.equals(tmpSubtype)) {
							pdfEditManager.deleteOneSignature(annotHandles[j]);
						} else if (deleteSubType.equals("Stamp") && tmpSubtype.equals("Postil")) {
							pdfEditManager.deleteOneSignature(annotHandles[j]);
						} else if (!TextUtils.isEmpty(annotInfo)) {
							String infoName = pdfEditManager.parseAnnotInfo2String(annotInfo)[0];
							if (infoName != null) {
								if (infoName.equals(deleteSubType) || infoName.equals("Convert2Signature") || infoName.equals("Widget")) {
									pdfEditManager.deleteOneSignature(annotHandles[j]);
								}
							}
						}
					}
				}
			}
		}
	}

	// type:1为Stamp;2为Text;3为Sign;4为Sound;其他为删除所有批注
	private void deleteAnnotationsOfType(int type, int pageNumber) {
		String subType = "";
		switch (type) {
		case 1:
			subType = "Stamp";
			break;
		case 2:
			subType = "Text";
			break;
		case 3:
			subType = "Sign";
			break;
		case 4:
			subType = "Sound";
			break;
		default:
			subType = "";
			break;
		}
		// With a non-empty userName only that author's annotations are listed; nothing happens
		// while progressBarStatus is non-zero.
		if (progressBarStatus == 0) {
			deleteAnnotations(subType, userName, pageNumber);
		}

	}


	/**
	 * Field types 1 and 2 toggle and redraw; 3 opens an inline editor sized from the field's view
	 * rectangle plus 8 pixels with text half that height, tagged with the handle, focused and with
	 * the soft keyboard shown; 4 opens a choice box whose pick writes the chosen entry and
	 * redraws. Other types are ignored.
	 */
	private void handleFormField(final PDFEditManager pdfEditManager, int clickheight, float[] bounds, final long fieldHandle) {
		float[] view_rt = convertToViewRect(insertPageNo, bounds); // PDF字段 实际坐标转换为View坐标
		int height = (int) (view_rt[3] - view_rt[1]); // 控件的高
		int width = (int) (view_rt[2] - view_rt[0]); // 控件的宽

		bounds[1] = clickheight - bounds[3]; // 将翻阅后实际坐标转换为翻阅前的坐标
		bounds[3] = clickheight - bounds[1];
		float[] viewrect2 = convertToViewRect(insertPageNo, bounds); // PDF字段 实际坐标转换为View坐标
		float left = viewrect2[0];
		float top = viewrect2[1];
		int nType = pdfEditManager.getFieldType(fieldHandle); // 获取当前控件的类型
		switch (nType) {
		case 1: // button
		case 2: // checkbox
			pdfEditManager.setCheckFieldState(insertPageNo, fieldHandle); // 设置checkbox状态
			pdfEditManager.refreshDocument(); // 刷新界面
			
			break;
		case 3: // textview
			editText = new AdjustableSizeEditText(this);
			editText.setWidth(width + 8); // view的宽度，视具体情况而定。
			editText.setHeight(height + 8); // view的高度，视具体情况而定。
			editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (height + 8) / 2);
			editText.init();
			String temp = pdfEditManager.getFieldContent(fieldHandle); // 控件获取content
			fieldText = TextUtils.isEmpty(temp) ? "" : pdfEditManager.getFieldContent(fieldHandle); // 判断是否有content或不为空
			if (!TextUtils.isEmpty(fieldText)) {
				editText.setText(fieldText); // 设置content

			}
			editText.setX(left - 4); // 设置x轴位置
			editText.setY(top - 4); // 设置y轴位置
			editText.setTag(fieldHandle); // 当前textview标记为fieldhandle
			container.addView(editText); // 将当前控件添加到界面
			
			editText.setVisibility(View.VISIBLE); // 设置可见
			editText.requestFocus();
			if (editText.getVisibility() == View.VISIBLE) {
				InputMethodManager m = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				m.showSoftInput(this.getCurrentFocus(), InputMethodManager.SHOW_FORCED); // 弹出软键盘
			}
			break;
		case 4: // combox
			final String[] cbArr = pdfEditManager.getDataNameArr(fieldHandle);
			comboBox = new MyCombox(this);
			comboBox.setWidth(width + 8);
			comboBox.setHeight(height + 8);
			comboBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (height + 8) / 2);
			comboBox.setTag(cbArr.length);
			comboBox.init(context, cbArr);
			comboBox.setX(left - 4);
			comboBox.setY(top - 4);
			container.addView(comboBox);
			comboBox.setListViewOnClickListener(new MyCombox.ListViewItemClickListener() {
				
				@Override
				public void onItemClick(int which) {
					pdfEditManager.setFieldEditContent(fieldHandle, cbArr[which], insertPageNo); // 设置comboBox的选项
					pdfEditManager.refreshDocument(); // 刷新界面
				}
			});
			break;
		default:
			break;
		}
		
	}
	
	
	// 根据屏幕调整库内PDF的RECT，使得签章等显示尺寸正确
		private RectF computeDisplayRect(float scale, Bitmap bm) {
			// For a scale above 0 the frame is a square of side view width / scale, centred
			// horizontally and within the top two thirds of the view; a 1200 by 1800 view with
			// scale 4 gives a 300 square at (450, 450). Scale 0 divides to infinity here, and the
			// values are then replaced by the bitmap's own size centred the same way.
			final float pdf2ImageWidth = view.getWidth() / scale;
			final float pdf2ImageHeight = view.getWidth() / scale;

			float offsetX = (view.getWidth() - pdf2ImageWidth) / 2;
			float offsetY = ((view.getHeight()*2/3) - pdf2ImageHeight)/2;
			float offsetXx = offsetX + pdf2ImageWidth;
			float offsetYy = offsetY + pdf2ImageHeight;
			if (scale == 0) {
				offsetX = (view.getWidth() - bm.getWidth()) / 2;
				offsetY = (view.getHeight()*2/3 - bm.getHeight()) / 2;
				offsetXx = offsetX + bm.getWidth();
				offsetYy = offsetY + bm.getHeight();
			}
			RectF rectf = new RectF(offsetX, offsetY, offsetXx, offsetYy);
			
			return rectf;
		}

		private void showLocateSignature(final Bitmap bm, final int type, boolean isNeedConfirm, final RectF rect) {
			// Forwards with editType -1.
			showLocateSignatureWithMode(bm, type, -1, isNeedConfirm, rect);
		}

		private void showLocateSignatureWithMode(final Bitmap bm, final int type, final int editType, boolean isNeedConfirm, RectF rect) {
			// Read-only copies get a toast; otherwise any previous frame and preview are removed
			// so only one placement is active.
			if (readOnly) {
				Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
				return;
			}

			if (locateSignatureView != null)
				container.removeView(locateSignatureView); // 移除当前签章位置层

			if (drawingImageView != null)
				container.removeView(drawingImageView); // 移除当前签章图片层

			int viewHeight = view.getHeight();
			int viewWidth = view.getWidth();
			
			// Same single-page VSCROLL height cap as openAreaHandwrite.
			if (pageViewMode == PageViewMode.VSCROLL && getPageCount() == 1) {
				Page page = getController().getDocumentModel().getCurrentPageObject();
				RectF viewRect = ViewState.get(getController().getDocumentController()).getBounds(page);
				if (viewRect.height() < screenHeight) {
					viewHeight = (int) viewRect.height();
				}
			}
			locateSignatureView = new LocateSignatureView(this, view.getView(), viewWidth, viewHeight, rect);

			final RectF cropRectF = rect;

			drawingImageView = new ImageView(context); // 新建可拖拽签章图片View
			drawingImageView.setScaleType(ImageView.ScaleType.FIT_CENTER); // 设置基本比例为原始比例，后期调整
			drawingImageView.setImageBitmap(bm); // 设置bitmap

			FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams((int) cropRectF.width(), (int) cropRectF.height());
			imageLayoutParams.leftMargin = (int) cropRectF.left;
			imageLayoutParams.topMargin = (int) cropRectF.top;
			container.addView(drawingImageView, imageLayoutParams);

			container.addView(locateSignatureView); // 将定位视图添加到主容器中
			locateSignatureView.setLocatePosition(new LocateSignatureView.ILocatePosition() { // 定位view接口实现

						@Override
						public void setLocatePosition(RectF rectf, int actionUp) { // 定位成功回调此方法
							// While dragging, value 2 makes the preview follow the frame; on
							// release, value 1 opens the confirm popup for type 0, the
							// single/double-side menu for type 2 and the listener-based confirm
							// otherwise.
							if (actionUp == 2) { // 不离开屏幕时
								FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) drawingImageView.getLayoutParams();
								params.leftMargin = (int) rectf.left;
								params.topMargin = (int) rectf.top;
								params.height = (int) rectf.height();
								params.width = (int) rectf.width();
								drawingImageView.setLayoutParams(params);
							} else if (actionUp == 1) { // 离开屏幕时
								if (type == 0) {
									placeView(drawingImageView, rectf);
								} else if (type == 2) {
									showPopupMenu(drawingImageView, rectf);
								} else {
									showConfirmPopup(drawingImageView, rectf, type);
								}
							}
						}
					});
		}
		
		private void placeView(final View view, RectF rectF) {
			
			// Type 0 makes the confirm button insert the image itself.
			showConfirmPopup(view, rectF, 0);
			
		}
	
	public static int getPDFSignatureLengthMix() {
		return 4096;
	}
	
	/**
	 * Body is empty here; setPDFSignatureRangeMix hands it the JSON digest message.
	 */
	protected static void sendDataToServer(String info) {

	}
	
	/**
	 * Body is empty here; doSaveBDESign and insertSignatureInField(String) call it after storing
	 * annotInfo.
	 */
	protected void getCertificate(){

	}

    
    /**
     * Converts the frame's top-left minus 4 to cancel the nudge in getInsertXY and uses only its y
     * as the seal's vertical position on every page; the bitmap comes from the preview's drawing
     * cache.
     */
    private void savePerforationSeal(RectF area, boolean isSide) {
	
				if (pdfEditManager == null) {
					pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
				}
				updatePageInfo();
    	
	    	
	    	float[] insertPos = getInsertXY(area.left - 4, area.top - 4, true, 0);
	    	drawingImageView.setDrawingCacheEnabled(true);
	    	Bitmap bitmap = drawingImageView.getDrawingCache();
	    	if(bitmap!=null){
	    		if(isSide){
	    			doSavePerforationSideSeal(bitmap,insertPos[1]);
	    		}else{
	    			doSavePerforationDivSeal(bitmap,insertPos[1]);
	    		}
	    	}
    	
    }
    
    /**
     * Confirm converts the frame to page units with actWidth / view width and no zoom, resizes the
     * preview to that size, saves it as JPEG and then either inserts it with the key serial (type
     * 0) or hands it to onLocalSignatureListener, which must be set. Both buttons remove the frame
     * and the preview.
     */
    private void showConfirmPopup(View plugin, final RectF area, final int type){
    	if(popupWindow!=null){
    		popupWindow.dismiss();
    	}
    	int padding = (int)(densityCoefficient * 8);
    	
    	 GradientDrawable bgdDrawable = new GradientDrawable();
         // 设置圆角弧度
         bgdDrawable.setCornerRadius(2);
         // 设置边框线的大小和颜色
         bgdDrawable.setStroke(2, Color.BLUE);
         // 设置填充色
         bgdDrawable.setColor(Color.WHITE);
    	
    	TextView tvCancel = new TextView(context);
    	tvCancel.setText("取消");
    	tvCancel.setTextColor(Color.BLACK);
    	tvCancel.setTextSize(18);
    	tvCancel.setPadding(padding, padding, padding, padding);
    	tvCancel.setBackground(bgdDrawable);
    	tvCancel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				container.removeView(locateSignatureView);
	    		container.removeView(drawingImageView);
			}
    		
    	});
    	
    	TextView tvConfirm = new TextView(context);
    	tvConfirm.setText("确定");
    	tvConfirm.setTextColor(Color.BLACK);
    	tvConfirm.setTextSize(18);
    	tvConfirm.setPadding(padding, padding, padding, padding);
    	tvConfirm.setBackground(bgdDrawable);
    	tvConfirm.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(popupWindow!=null){
					popupWindow.dismiss();
				}
				if (pdfEditManager == null) {
					pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
				}
				updatePageInfo();
				float[] insertPos = getInsertXY(area.left-4, area.top- 4, true, 0);
				// With actWidth 600 and a 1200-pixel view, a 300-pixel frame becomes a 150-unit
				// image; the insert then divides that by imagezoom.
				float scale = actWidth / view.getWidth();
		    	float area_rect_width = area.width() * scale;
		    	float area_rect_height = area.height() * scale;
		    	Log.d("tbz","actWidth = "+actWidth + ", view width = "+view.getWidth());
        		Log.d("tbz","scale = "+scale);
        		Log.d("tbz","area_rect_width = "+area_rect_width + ", area_rect_height = "+area_rect_height);
		    	String path = FileUtils.getPdfWriteImagePath();
		    	drawingImageView.setDrawingCacheEnabled(true);
		    	Bitmap writeBitmap = drawingImageView.getDrawingCache();
		    	if(writeBitmap!=null){
		    		Bitmap bp = com.almetix.signature.commen.BitmapUtil.getSizedBitmap(writeBitmap, (int)(area_rect_width), (int)(area_rect_height));
		    		boolean flag = FileUtils.saveImage(bp, path, CompressFormat.JPEG, null);
		    		drawingImageView.setDrawingCacheEnabled(false);
		    		if(flag){
		    			if(type==0){
		    				pdfEditManager.insertImageByPos(path, insertPageNo, insertPos[0], insertPos[1], area_rect_width/imagezoom , area_rect_height/imagezoom, userName, keySN);
		    			}else{
		    				onLocalSignatureListener.onLocalSingatureFinish(path,area_rect_width,area_rect_height,insertPos[0],insertPos[1],insertPageNo);
		    			}
		    			
		    		}
		    	}
		    	container.removeView(locateSignatureView);
	    		container.removeView(drawingImageView);
			}
    		
    	});
    	
    	LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(Color.TRANSPARENT);
		ll.addView(tvConfirm);
		ll.addView(tvCancel);
    	
		popupWindow = new PopupWindow(ll, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(plugin); 
    }
    
    /**
     * Renders pages from through to inclusive at width targetW with aspect-kept heights, keyed by
     * page index.
     */
    private SparseArray<ByteBufferBitmap> renderThumbnails(int targetW,
	    int from, int to) {
	SparseArray<ByteBufferBitmap> thumbnails;
	DecodeServiceBase base = (DecodeServiceBase) getController()
		.getDecodeService();

	MuPdfDocument doc = ((MuPdfDocument) base.document);

	thumbnails = new SparseArray<ByteBufferBitmap>();
	ViewState vs = ViewState.get(getController().getDocumentController());
	RectF tempEvNormalizedRectF = new RectF(0, 0, 1, 1);

	for (int i = from; i <= to; i++) {
	    RectF bounds = getController().getDocumentModel()
		    .getPageObject(i).getBounds(1);

	    int targetH = (int) (targetW * bounds.height() / bounds.width());
	    MuPdfPage mupdfPage = (MuPdfPage) doc.getPage(i);
	    ByteBufferBitmap ret = mupdfPage.renderBitmap(vs, targetW, targetH,
		    tempEvNormalizedRectF);

	    thumbnails.put(i, ret);
	}
	return thumbnails;
    }

    /**
     * Pages at or past the page count are skipped. The image is scaled by actWidth / view width /
     * zoom and placed flush with the right edge; the first float is used as the vertical position,
     * the second and third are the bitmap's pixel width and height, and the last string is passed
     * through as the editor's final text argument.
     */
    private void insertImageBatch(String signatureId,int insertPageNo,File writeFile,float signature_x,float marginLeft,float marginBottom,String keySN){
    	if(insertPageNo<getPageCount()){
	    	RectF pageRectF = pdfEditManager.getPageBounds(insertPageNo);
	    	actWidth = pageRectF.width();
	    	actHeight= pageRectF.height();
	    	float zoom = ((GLView)view).getBase().getZoomModel().getZoom();
	    	float scale = actWidth / view.getWidth() / zoom;
	        float rect_width = marginLeft * scale;
	        float rect_height = marginBottom * scale;
	        float left = actWidth - rect_width;
	        if(writeFile.exists()){
	        	pdfEditManager.insertImageByPosBat(writeFile.getAbsolutePath(), insertPageNo, left, signature_x, rect_width , rect_height, signatureId,keySN,null);
	        }else{
	        	 Log.e("IAppPDFActivity", writeFile.getAbsolutePath()+"不存在");
	        }
    	}
    	
    }

    public void showAnnotInfo(String[] message_array, String id) {

    }


    public void windowToFullScreen()
    {

	}


protected void loadFieldTemplates() {

}
	
	public void showCertificateInfo(String[] message_array){

	}

	public void movePennable(final float mMoveX, final float mMoveY, final float mMoveZ, final boolean isTime){
		
	}

		/**
		 * Handles the signing steps that arrive with certificate data and signed values; 40 must
		 * come before 41 because it sets savePath.
		 */
		class InnerHandler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int msgFlag = msg.what;
				String value = null;
				Bundle b = null;
				switch (msgFlag)
				{
					case 40:// 传证书
						b = msg.getData();
						byte[] cert = b.getByteArray("cert");
						if (pdfEditManager == null) {
							pdfEditManager = new PDFEditManager(getIntent(),  IAppPDFActivity.this, getController());
						}
						// The output name carries the time in milliseconds, so each signing writes
						// a new file.
						savePath = "mnt/sdcard/test" + System.currentTimeMillis() + ".pdf";
						pdfEditManager.insertSignature(annotInfo ,field,savePath,
								"123456", cert,2,keySN);
						pdfEditManager.refreshDocument();


						break;
					case 41:// 传签名值
						b = msg.getData();
						value = b.getString("sign");
						// Writes the signed value into that file at the stored offset.
						CommonMethodAndStringUtil.replace(savePath, value, offset);
						break;
				}
			}
		}

    /**
     * Holds the activity weakly so a pending message does not keep a finished activity alive.
     */
    static class ActivityHandler extends Handler {
	    /* UI消息常量 */
	    private static final int MSG_REFRESHPAGE = 44;
	    private static final int MSG_SAVEDOCUMENT = 45;
	    private static final int MSG_INSERTVECTORFAIL = 46;
	    private static final int MSG_INSERTVECTORINREADONLY = 47;
	    private static final int MSG_SHOWSIGNATUREMENU = 48;
	    private static final int MSG_MUPDFUPDATESIGNATUREFAIL = 2001;
	    private static final int MSG_ENHANCESECURITYOPENFAIL = 43;
		private static final int MSG_DELVERTORFAIL = 2004;
		private static final int  MSG_ANNOTISVECTOR =2101;
		private static final int  MSG_MUPDFGETANNOT=2102;


	WeakReference<IAppPDFActivity> activityRef;

	ActivityHandler(IAppPDFActivity activity) {
	    this.activityRef = new WeakReference<IAppPDFActivity>(activity);
	}

		@Override
	public void handleMessage(Message msg) {
	    IAppPDFActivity activity = activityRef.get();    
	    switch (msg.what)
	    {
		    // Reopens the file given in msg.obj and replaces the Intent, so later calls that read
		    // getIntent().getData() use this file.
		    case MSG_ENHANCESECURITYOPENFAIL:// 加密文件打开失败统一处理
			String fileTemp = (String) msg.obj;
			Uri fileUriTemp = Uri.fromFile(new File(fileTemp));
			activity.getController().afterCreate(activity, fileUriTemp);
			activity.getController().startDecoding("");
			activity.setIntent(new Intent(Intent.ACTION_VIEW, fileUriTemp));
			break;

		    case MSG_REFRESHPAGE:
			activity.refreshDocument();
			break;

		    // Removes the overlay, saves and then broadcasts the save-sign-finish action.
		    case MSG_SAVEDOCUMENT:
			    activity.removeVectorDialog();

				activity.saveDocument();
				activity.sendBroadcast(new Intent("com.almetix.iapppdf.broadcast.savesignfinish"));
				break;

		    case MSG_INSERTVECTORFAIL:
			activity.dismissProgressDialog();
			break;

		    case MSG_INSERTVECTORINREADONLY:

			activity.showToastText(Toast.LENGTH_SHORT,"当前版本为只读版本...");
			break;

		    case MSG_SHOWSIGNATUREMENU:
			// arg1 carries the value showThumnailsView put there and is applied as text size; the
			// adapter is built from the first thumbnail batch.
			int textSize = msg.arg1;

			activity.horizontalAdapter=new HorizontalScrollViewAdapter(activity.context,activity.thumnails);
			activity.horizontalAdapter.setTextSize(textSize);
			activity.thumnailView.hideProgressView();
			activity.thumnailView.initData(activity.horizontalAdapter);
			break;
		    case MSG_MUPDFUPDATESIGNATUREFAIL:
				// Sent after an erase that changed at least one own annotation: unlocks the view,
				// redraws the page from the bundle, resets the flag and removes the overlay.
				PDFHandWriteView view = (PDFHandWriteView) msg.obj;
				if(view!=null){
					view.unLockView();
				}

				int index = msg.getData().getInt("pageNo");
			    PDFEditManager edtManager = new PDFEditManager(activity.getIntent(), activity, activity.getController());
			    edtManager.refreshPage(index);
			    
			    delVertorFlag = 0;
			   
			    activity.removeVectorDialog();
			    break;
			case MSG_DELVERTORFAIL:
				// Sent when the erased area held only annotations of other users.
				if(msg.obj!=null){
					view = (PDFHandWriteView) msg.obj;
					view.unLockView();
				}

				delVertorFlag = 0;
			    activity.removeVectorDialog();
			    if(activity.delDifUserListener!=null){
			    	activity.delDifUserListener.onDel();
			    }else{
				    Toast.makeText(activity.context,
				    		"你无权编辑其他用户添加的批注信息！",
					    0).show();
			    }
				break;

			//收到是批注 恢复原有状态
		case MSG_ANNOTISVECTOR:

			// Unlocks and clears the drawing, releases the orientation pin outside T7 mode,
			// redraws the page unless a SINGLEH jump is pending, and then performs that jump.
			PDFHandWriteView writeView = (PDFHandWriteView)msg.obj;
			writeView.unLockView();
			writeView.doClearHandwriteInfo();

			activity.isLocked = false;

			if(!activity.isSupportEbenT7Mode){
				activity.unLockScreen();
			}

			int pageNo = msg.getData().getInt("pageNo");
			boolean isCurrentPage = msg.getData().getBoolean("isRefresh");

			boolean hasJump =  pageViewMode == PageViewMode.SINGLEH &&  goToPageDirection!=0;

			if(isCurrentPage&&!hasJump){
				if(activity.pdfEditManager==null){
					activity.pdfEditManager = new PDFEditManager(activity.getIntent(), activity, activity.getController());
				}

				activity.pdfEditManager.refreshPage(pageNo);

			}

			activity.removeVectorDialog();

			//刷新本页 或 跳转 到下一页或上一页
			if(hasJump){
				activity.getController().jumpToPage(activity.getCurrentPageNo()+goToPageDirection,0,0,false);
				goToPageDirection = 0;
			}

			break;
			case  MSG_MUPDFGETANNOT:{
				// Failed handwriting insert: removes the overlay, resets the flag and shows a
				// failure toast.
				activity.removeVectorDialog();
				insertVertorFlag = 0;
				activity.showToastText(Toast.LENGTH_SHORT,"插入手写批注失败！");
				break;
			}
		}
	}
    }


	/**
	 * Erases within an area off the UI thread: each annotation found there that belongs to
	 * userName is trimmed when it holds vector data, then updated if anything remains or deleted
	 * if not, and deleted outright when it has no vector data. num counts the own annotations
	 * changed and decides between message 2001 and 2004.
	 */
	public class  ClearVectorThread implements Runnable{

		private float left ;
		private float top ;
		private float right ;
		private float bottom ;

		public ClearVectorThread(float left,float top,float right,float bottom){
			this.left= left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}
		@Override
		public void run() {

			synchronized (this){
				long[] del_list = getAnnotHandleListByRect(left, top, right, bottom);
				Log.d("Kevin", "del_list currAnnotation : ");
				if (handWriteView != null) {
					handWriteView.lockView();
				}
				int num = 0;
				for (int i = 0; i < del_list.length; i++) {
					long currAnnotation = del_list[i];
					if (currAnnotation != -1) {
						delVertorFlag = 1;
						if (pdfEditManager.getAnnotAuthor(currAnnotation)
								.equals(userName)) {

							String vector_data = pdfEditManager
									.getAnnotVerctorData(del_list[i]);

							if (!TextUtils.isEmpty(vector_data)) {
								float[] annoRect = pdfEditManager.getAnnotRect(del_list[i]);
								Log.d("Kevin", "del_list currAnnotation : " + del_list[i]);

								if(TextUtils.isEmpty(vector_data)){
									continue;
								}
								Log.d("Kevin", "del_list vector_data : " + vector_data.length());


								float[] rtPos;
								float[] ldPos;
								if(!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)){
									rtPos = getInsertXY(right,top,true,0);
									ldPos = getInsertXY(bottom,left,true,0);

								}else{
									rtPos = getInsertXYForSinglePage(right,top,true,0);
									ldPos = getInsertXYForSinglePage(bottom,left,true,0);
								}
								// The erase rectangle is passed relative to the annotation, with x
								// measured from its left edge and y measured downward from its top
								// edge value.
								vector_data = cutVertorInfo(vector_data, rtPos[0] - annoRect[0], annoRect[3] - rtPos[1], ldPos[0] - annoRect[0], annoRect[3] - ldPos[1]);


								if(!TextUtils.isEmpty(vector_data)){
									// While progressBarStatus is non-zero a trimmed vector is not
									// written back and the annotation is not counted.
									if (progressBarStatus != 0)
										continue;
									pdfEditManager.updateVector("", vector_data, insertPageNo, del_list[i]);
								}else{
									pdfEditManager.deleteOneSignature(del_list[i]);										}

							}else{
								pdfEditManager.deleteOneSignature(del_list[i]);
							}
							num++;
						}
					}
				}
				if (num != 0) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("pageNo", insertPageNo);
					message.setData(bundle);
					message.obj = handWriteView;

					message.what = ActivityHandler.MSG_MUPDFUPDATESIGNATUREFAIL;
					handler.sendMessage(message);
				}else if (del_list.length != 0) {
					Message message = new Message();
					message.what = ActivityHandler.MSG_DELVERTORFAIL;

					message.obj = handWriteView;

					handler.sendMessage(message);

				}
			}
		}

	}
}

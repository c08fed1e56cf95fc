package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.almetix.iapppdf.common.bitmaps.ByteBufferBitmap;
import com.almetix.iapppdf.common.settings.AppSettings;
import com.almetix.iapppdf.common.settings.SettingsManager;
import com.almetix.iapppdf.common.settings.books.BookSettings;
import com.almetix.iapppdf.common.settings.types.BookRotationType;
import com.almetix.iapppdf.common.settings.types.PageAlign;
import com.almetix.iapppdf.common.settings.types.ToastPosition;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.droids.mupdf.codec.PageText;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iapppdf.ui.viewer.viewers.GLView;
import com.almetix.iapppdf.ui.viewer.views.HorizontalScrollViewAdapter;
import com.almetix.iapppdf.ui.viewer.views.MyHorizontalScrollView;
import com.almetix.iapppdf.ui.viewer.views.MyRectView;
import com.almetix.iappsignature.SignatureTask;
import com.almetix.pdfservice.Annotation;
import com.almetix.pdfservice.KGSignature;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Viewer activity that shows a PDF and overlays signature and annotation controls on top of the
 * document view. The static fields are shared by every instance, so a second viewer overwrites the
 * page metrics of the first.
 */
@SuppressLint("NewApi")
public class IAppPDFActivity extends AbstractActionActivity<IAppPDFActivity, ViewerActivityController> {

    public IView view;

    protected String keySN;
    private boolean isPendingInsert;
    private String annotInfo;
    public long currAnnotation;
    private RelativeLayout deleteLayout;
    private Button actionButton;
    public PDFEditManager pdfEditManager;
    private ProgressDialog progressDialog;
    private RelativeLayout overlayLayout;
    public static float densityCoefficient;
    private ViewGroup container; // 容器布局，控件添加入此View中
    private Context context;
    private long lastTouchTime;
    private Toast toast;
    public ProgressBar insert_progress;
    public static float actWidth = 0;
    public static float actHeight = 0;
    public static int rotate = 0;
    public static float imagezoom = 0;
    public static int progressBarStatus = 0;
    public boolean canLockScreen = false;
    public float screenWidth;
    private LinkedList<PageText> selectedTexts;

    public MyRectView rectView;
    MyRectView firstRectView = null;
    MyRectView annotRectView = null;

    ActivityHandler handler = new ActivityHandler(IAppPDFActivity.this);
    /**
     * Keyed by 1-based page number, not by document index.
     */
    public static HashMap<Integer, RectF> pageBounds;
    public static HashMap<Integer, Integer> pageRatotes;
    public boolean isEbenT9 = false;

    public void setScreenLand() {
        SettingsManager.setBookRotation(getController().getBookSettings(), BookRotationType.LANDSCAPE);
    }

    public void setScreenPort() {
        SettingsManager.setBookRotation(getController().getBookSettings(), BookRotationType.PORTRAIT);
    }

    public void setSelectText(LinkedList<PageText> list) {
        selectedTexts = list;
    }

    public interface OnSignatureListener {
        /**
         * 签章控件点击删除按钮
         */
        public void onClickDelBtn(String keySN, long t);

        /**
         * 判断签章控件是否能被删除
         */
        void onDelete(boolean isCanDel, int page);
    }

    public void showToastText(int duration, int resId, Object... formatArgs) {
        String text = getResources().getString(resId, formatArgs);
        Toast.makeText(getApplicationContext(), text, duration).show();
    }

    public void showVectorDialog() {
        if (overlayLayout == null) {
            overlayLayout = new RelativeLayout(context);
            android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            overlayLayout.setLayoutParams(lp);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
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
        // Only one verify/delete popup can be shown at a time. A second request while it is open
        // is dropped.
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
        // 17 is Gravity.CENTER. The negative margins of -3 dp pull the stacked buttons closer
        // together.
        params.gravity = 17;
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
                pdfEditManager.verifyKGSignature(pageIndex, annotHandle);
            }
        });
        linearLayout.addView(btnVerify);

        String annotKeySN = pdfEditManager.getKeySN(annotHandle);
        Log.d("tbz", "annotKeySN = " + annotKeySN);

        // 添加删除按钮
        if (keySN != null && annotKeySN != null && keySN.equals(annotKeySN)) {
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
        secondPopupWindow = new PopupWindow(linearLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that setOutsideTouchable can dismiss the popup on a tap
        // outside it.
        secondPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        secondPopupWindow.setOutsideTouchable(true);
        secondPopupWindow.setFocusable(true);
        secondPopupWindow.showAtLocation(container, Gravity.TOP | Gravity.LEFT, (int) xy[2], (int) xy[3]);
    }

    public void showSignatureRect(KGSignature annot) {
        removeAnnotRect();

        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        float[] signRect = pdfEditManager.getFieldRect(annot.getFieldHandle());
        // PageNo is 1-based and convertToViewRect takes a 0-based index.
        signRect = convertToViewRect(annot.getPageNo() - 1, signRect);

        float x;
        float y;
        float w;
        float h;
        // The box is padded by 5 px on the left and top, and the origin is clamped at 0. Width and
        // height grow by only 5, not 10. With PageAlign.HEIGHT the centring offset is subtracted
        // so the box lines up with the centred page.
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

        float[] annotRect = MuPdfDocument.getAnnotRect(annot.getAnnotHandle());
        annotRect = convertToViewRect(Integer.valueOf(annot.getPageNo()) - 1, annotRect);

        float x = annotRect[0];
        float y = annotRect[1];
        float w = annotRect[2];
        float h = annotRect[3];
        String type = MuPdfDocument.getAnnotSubType(annot.getAnnotHandle());

        // Only Text and Sound annotations get the 5 px padding. Every other subtype uses the
        // converted rect unchanged.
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

    /**
     * Computes the horizontal gap beside a page centred in the view: (viewWidth - viewHeight *
     * ratio) / 2. For example, a 1920x1080 view and a ratio of 0.75 give (1920 - 810) / 2 = 555.
     */
    private float getCenterOffset() {
        float pageHeight = getController().getDocumentModel().getCurrentPageObject().getAspectRatio();

        return (view.getWidth() - view.getHeight() * pageHeight) / 2;
    }

    private void hideDeleteLayout() {
        // A GONE layout stays GONE. Only a VISIBLE one is switched, and it becomes INVISIBLE
        // rather than GONE.
        if (deleteLayout.getVisibility() == View.VISIBLE) {
            deleteLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void initDeleteButton() {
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

                // The layout and both highlight rects are removed after either branch.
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
        String path = AlmetixConstant.FILEDIR_PATH;
        // 1. root
        File fileDirDir = new File(path);
        // The root is created first. Each subdirectory is created only if missing, and mkdirs
        // results are not checked.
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
        // This is a no-op unless a lock was taken. Clearing the flag makes repeated calls
        // harmless.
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

        // The toast is reused, so rapid zoom steps update one toast instead of queueing several.
        // The format uses the default locale, so 1.5 shows as "1.50x" or "1,50x".
        if (!isEbenT9) {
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
        BookSettings bs = getController().getBookSettings();

        // The maps are keyed by docIndex + 1. Both pageBounds and pageRatotes must hold an entry
        // for the current page, or the lookup and the unboxing of the rotation throw.
        int page = bs.getCurrentPage().docIndex + 1;

        RectF rect = pageBounds.get(page);
        actWidth = rect.right - rect.left;
        actHeight = rect.bottom - rect.top;
        rotate = pageRatotes.get(page);
        imagezoom = bs.getZoom();
    }

    public void updateAnnotRect(String annotId, int i, float offsetX, float offsetY) {
        // Every page is scanned and every annotation whose id matches is updated, so duplicate ids
        // are all moved. A fresh manager is used here, not the pdfEditManager field.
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
        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        long[] sigs = pdfEditManager.getSignatureFieldInPage(page);
        // A null or empty field list leaves the document untouched.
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

            // Only adbe.pkcs7.detached signatures are checked. Other subfilters and fields without
            // a signature are skipped.
            if (!filter.equals("adbe.pkcs7.detached")) {
                continue;
            }
            int[] byteRange = pdfEditManager.getSignatureByteRange(sig);
            byte[] signature;
            signature = pdfEditManager.getSignatureContent(sig);

            byte[] source = getByteFromRange(byteRange);
            byte[] digest = SignatureTask.getInstance().digest(source, source.length);

            // Verification is tried against both the raw signed bytes and their digest. The
            // signature is marked invalid only when both attempts fail.
            int error = verifySignature(source, signature);
            int error1 = verifySignature(digest, signature);
            if (error != 0 && error1 != 0) {

                pdfEditManager.setSignatureInvalid(sigs[m], 1);
                // A page of -1 means all pages, so the whole document is refreshed.
                if (page == -1) {
                    pdfEditManager.refreshDocument();
                } else {
                    pdfEditManager.refreshPage(page);
                }
            }
        }

    }

    public void update() {
        // This always replaces the manager, unlike the lazy creation elsewhere.
        pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
        pdfEditManager.updateState();
    }

    public void updateTextAnnotContent(String annotId, String content) {
        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        int pageCount = ((MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document)
                .getPageCount();

        // Same full scan as updateAnnotRect. Every annotation with a matching id gets the new
        // content.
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

    private OnSignatureListener signatureListener;
    private LinearLayout popupLayout;
    public SparseArray<ByteBufferBitmap> thumnails;
    public MyHorizontalScrollView thumnailView;
    private HorizontalScrollViewAdapter horizontalAdapter;
    private PopupWindow secondPopupWindow;
    private int firstThumnailIndex;
    private int lastThumnailIndex;

    private void showSignProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("签名需要一小会儿，请稍候...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void removeVectorDialog() {
        // Clearing the field lets showVectorDialog build a new overlay the next time it is called.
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
        // A second call while the strip is on screen does nothing.
        if (popupLayout != null && popupLayout.isShown()) {
            return;
        }

        // The window covers the pages on screen plus two, centred on the current page, and then
        // extends three screens to the right. For example, screenWidth 1080 and zoom 200 give
        // count 7. Page 10 then gives first 7 and last 28. If the document has 20 pages, last is
        // clamped to 19, and since 19 - 7 < 21 the window restarts at 0.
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

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Rendering runs off the UI thread. The result is reported through handler with
                // what 48 and the button id in arg1.
                thumnails = renderThumbnails(zoom, firstThumnailIndex, lastThumnailIndex);
                Message message = new Message();
                message.what = 48;
                message.arg1 = btnId;
                handler.sendMessage(message);
            }
        }).start();

        RectF mediaBox = getController().getDocumentModel().getCurrentPageObject().getBounds(1.0f);
        // The item height keeps the current page's proportions. For example, zoom 200 and a
        // 600x800 box give 266.
        int itemHeight = (int) ((float) zoom * mediaBox.height() / mediaBox.width());
        thumnailView = new MyHorizontalScrollView(IAppPDFActivity.this, firstThumnailIndex, itemHeight, itemSpacing);
        thumnailView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {

            @Override
            public void onClick(View view, int position) {
                jumpToPage(position);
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
                // progressBarStatus is 1 the scan stops at the first missing page.
                for (int i = firstThumnailIndex; i <= lastThumnailIndex; i++) {
                    if (thumnails.get(i) == null) {
                        if (progressBarStatus == 1) {
                            return;
                        }
                        final int pageIndex = i;
                        new Thread(new Runnable() {
                            public void run() {
                                ByteBufferBitmap bitmap = renderPageBitmap(zoom, pageIndex);
                                thumnails.put(pageIndex, bitmap);
                                horizontalAdapter.updateData(thumnails);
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

    }
}

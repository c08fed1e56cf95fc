package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import com.almetix.iapppdf.common.settings.types.PageAlign;
import com.almetix.iapppdf.company.common.CommonMethodAndStringUtil;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.company.cut.ImagePiece;
import com.almetix.iapppdf.company.cut.ImageSplitter;
import com.almetix.iapppdf.company.imagecontrol.KGBase64;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.company.signature.DigSignCallBack;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfPage;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iapppdf.ui.viewer.viewers.GLView;
import com.almetix.iapppdf.ui.viewer.views.AdjustableSizeEditText;
import com.almetix.iapppdf.ui.viewer.views.MyCombox;
import com.almetix.iapppdf.ui.viewer.views.MyRectView;
import com.almetix.iappsignature.PFXUtil;
import com.almetix.iappsignature.SignatureTask;
import com.almetix.pdfservice.Annotation;
import com.almetix.signature.commen.FileUtils;
import com.almetix.signatureserver.SignatureInfo;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class IAppPDFActivity extends AbstractActionActivity<IAppPDFActivity, ViewerActivityController> {

    /* ── Static fields ──────────────────────────────────────────────────────────── */
    public static String userName        = "admin";
    public static String signaturePath   = AlmetixConstant.FILEDIR_PATH + "/tempsignatures/";
    public static float  actWidth        = 0f;
    public static float  actHeight       = 0f;
    public static int    insertVertorFlag = 0;

    public static HashMap<Integer, RectF> pageBounds = null;

    /* ── Instance fields ────────────────────────────────────────────────────────── */
    private Context   context;
    protected String  keySN;
    public  PDFEditManager pdfEditManager;
    public  IView     view;
    public  int       insertPageNo;
    public  boolean   isVectorSign  = false;
    public  boolean   isLocked      = false;

    ActivityHandler handler = new ActivityHandler(IAppPDFActivity.this);

    public boolean isSupportEbenT7Mode = false;
    private boolean isPendingInsert;
    private long lastTouchTime;
    private String fieldText = "";

    private AdjustableSizeEditText editText;
    private MyCombox comboBox;
    private ViewGroup container;
    MyRectView rectView = null;

    private String annotInfo;

    /* ── Action handlers ────────────────────────────────────────────────────────── */

    /**
     * Selects the signature at the given point for editing if it belongs to the current key.
     *
     * @return true if a signature was found at the point
     */
    public boolean doAddSignatureRect(float x, float y) {
        // Screen-to-page mapping depends on alignment: HEIGHT alignment uses the single-page
        // variant. A first value of -1 means the point missed every page.
        float[] pt = getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)
                ? getInsertXYForSinglePage(x, y, true, 0)
                : getInsertXY(x, y, true, 0);
        if (pt[0] == -1) return false;

        // Page coordinates grow upward, so the touch y is flipped against the page height. For
        // example, y 100 on an 842-unit page becomes 742.
        long[] sig = pdfEditManager.getSignatureInRect(
                insertPageNo,
                pt[0],
                pdfEditManager.getPageBounds(insertPageNo).height() - pt[1]);
        Log.d("tbz", "signaturhandle = " + sig[1]);

        // sig[1] of -1 means no signature under the point. Otherwise sig[0] is used both for the
        // field lookup and as the stored lastTouchTime.
        if (sig[1] != -1) {
            long    handle  = pdfEditManager.getAnnotInField(sig[0], insertPageNo);
            String  info    = pdfEditManager.getAnnotInfo(handle);
            String  keySn   = null;
            String  contact = "";

            // The key serial is element 3 of the parsed info. It is only read when info is
            // non-empty.
            if (!TextUtils.isEmpty(info)) {
                keySn = pdfEditManager.parseAnnotInfo2String(info)[3];
            }
            Log.d("tbz", "key_sn = " + keySn);

            // With no key serial recorded, the Base64 contact info is decoded with the standard
            // alphabet and matched instead.
            if (TextUtils.isEmpty(keySn)) {
                KGBase64 b64 = new KGBase64();
                b64.setBase64Table(
                        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=");
                contact = new String(b64.decode(pdfEditManager.getAnnotContactInfo(handle)));
            }
            Log.d("tbz", "contact_info = " + contact);

            // Editing is allowed only when this activity has a keySN that equals the stored key
            // serial or appears in the decoded contact info. A null keySN always rejects.
            if (keySN != null && (keySN.equals(keySn) || contact.contains(keySN))) {
                moveSignatureRect(pdfEditManager, insertPageNo,
                        pdfEditManager.getAnnotRect(handle), false);
                isPendingInsert = true;
                lastTouchTime   = sig[0];
            } else {
                Toast.makeText(context, "\u4f60\u65e0\u6743\u7f16\u8f91\u5176\u4ed6\u7528\u6237\u6dfb\u52a0\u7684\u6279\u6ce8\u4fe1\u606f\uff01", Toast.LENGTH_SHORT).show();
            }
            // Returns true whenever a signature was hit, even when editing was refused, so the tap
            // still counts as handled.
            return true;
        }
        return false;
    }

    /** Commits (or removes) any pending inline-edit or combo-box views. */
    public void doAddTextToPDFAndRemoveView() {
        if (editText != null && editText.getVisibility() == View.VISIBLE) {
            String text = editText.getText().toString();
            // Writes back only when the text differs from fieldText, so an untouched field is not
            // rewritten.
            if (!text.equals(fieldText)) {
                PDFEditManager mgr = new PDFEditManager(getIntent(), this, getController());
                // The edit view's tag must hold the field handle as a Long.
                mgr.setFieldEditContent((Long) editText.getTag(), text, insertPageNo);
            }
            container.removeView(editText);
        }
        // The combo box is removed without writing anything back.
        if (comboBox != null && comboBox.getVisibility() == View.VISIBLE) {
            container.removeView(comboBox);
        }
    }

    /** Closes the handwrite panel without saving. */
    public void doCloseHandwriteInfo(View panelView, PDFHandWriteView handWriteView) {
        isLocked = false;
        unLockScreen();
        if (handWriteView != null) handWriteView.doClearHandwriteInfo();
        // In T7 mode the panel is left in the container.
        if (!isSupportEbenT7Mode) container.removeView(panelView);
    }

    public void doCloseSoundAnnot(String path) {
        // An empty path means there is no recording file to delete.
        if (!path.equals("")) {
            File f = new File(path);
            if (f.exists()) f.delete();
        }
    }

    public void doDeletePostilByErase(float x, float y, float width, float height) {
        ClearVectorThread t = new ClearVectorThread(x, y, width, height);
        // The dialog is shown before the clearing thread starts, so it is visible while erasing
        // runs.
        showVectorDialog();
        new Thread(t).start();
    }

    public void doDeleteSoundAnnot(Annotation annot, String path) {
        if (annot == null) return;
        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());

        // Page number and position come as strings and must parse as numbers.
        long handle = pdfEditManager.getAnnotHandle(
                Integer.parseInt(annot.getPageNo()),
                Float.parseFloat(annot.getX()),
                Float.parseFloat(annot.getY()));

        // The backing file is deleted only after the annotation is found and removed.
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
        PDFEditManager mgr = new PDFEditManager(getIntent(), this, getController());
        // The screen is locked before the lookup and stays locked whether or not a field is found.
        lockScreen();
        MuPdfPage page = (MuPdfPage) ((MuPdfDocument) ((DecodeServiceBase) getController()
                .getDecodeService()).document).getPage(insertPageNo);
        int height = page.getHeight();

        // Field lookup uses bottom-up page y, so the touch y is flipped against the page height. A
        // handle of -1 means no field.
        long fieldHandle = mgr.getFieldInRect(insertPageNo, x, height - y);
        if (fieldHandle != -1) {
            handleFormField(mgr, height, mgr.getFieldRect(fieldHandle), fieldHandle);
            return true;
        }
        return false;
    }

    /** Saves the drawn signature as an image and then requests the certificate. */
    public void doSaveBDESign(PDFHandWriteView handWriteView) {
        if (handWriteView.isEmpty()) return;
        if (FileUtils.savePdfWriteImage(handWriteView, FileUtils.getPdfWriteImagePath())) {
            // annotInfo is set, and the certificate requested, only when the image save succeeds.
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
        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());

        // The field is checked synchronously, so a missing field reports failure through the
        // callback before any progress UI or thread starts.
        long fieldHandle = pdfEditManager.hasFieldInDocument(fieldName);
        if (!pdfEditManager.existFieldInDocument(fieldHandle)) {
            callback.onFinish(false, "\u8be5\u6587\u6863\u6ca1\u6709\u7b7e\u540d\u57df");
            return;
        }

        // Progress is shown on the calling thread. The worker thread always sends 46 after any 44
        // and then unlocks, on success and failure alike.
        showSignProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                lockScreen();
                // Mode and PFX info are set on shared singletons before sign() reads them, so this
                // order matters. Overlapping sign calls would share that state.
                SignatureTask.getInstance().setMode(SignatureTask.SignMode.SOF);
                PFXUtil.getInstance(context).setPFXInfo(pfxPath, password);
                byte[] stamp = SignatureTask.getInstance().sign("123".getBytes());
                if (stamp != null) {
                    String docPath = getIntent().getData().getPath();
                    Message msg = new Message();
                    msg.what = 44;
                    String stampPath = FileUtils.getPdfWriteImagePath();
                    // The stamp bitmap is written to a JPEG first because insertSignature takes a
                    // file path.
                    if (FileUtils.saveImage(signature, stampPath, Bitmap.CompressFormat.JPEG, null)) {
                        pdfEditManager.insertSignature(stampPath, fieldName, docPath,
                                "123456", null, 1, keySN);
                        // The callback runs on the worker thread, not the UI thread, and before
                        // message 44 is queued.
                        callback.onFinish(true, null);
                        handler.sendMessage(msg);
                    } else {
                        callback.onFinish(false, "\u76d6\u7ae0\u56fe\u7247\u4fdd\u5b58\u5931\u8d25");
                    }
                } else {
                    callback.onFinish(false, "\u7b7e\u540d\u5931\u8d25");
                }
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
        // Unlike the by-field variant, no field check is made here. The signature is placed at the
        // given page position.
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

        // A missing field or image file returns silently: no progress, no callback.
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
        // Empty or null handwriting returns before the static flag is touched.
        if (handWriteView == null || handWriteView.isEmpty()) return;

        insertVertorFlag = 1;
        // The vector path is taken only for pen type 0 with either T7 mode or vector signing on.
        // Every other case inserts an image.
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
        // Message 2101 carries the view plus the page number and refresh flag, and is sent after
        // insertion.
        msg.what = 2101;
        handler.sendMessage(msg);
    }

    /** Saves the bitmap as an image and inserts it into the named field. */
    public void doSaveImageSignByHandle(Bitmap bitmap, String fieldName) {
        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        // Page size values are refreshed before the field lookup and insert.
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
                    if (info != null) {
                        props.put("actWidth",  String.valueOf(info.getWidth()));
                        props.put("actHeight", String.valueOf(info.getHeight()));
                        props.put("CompName",  info.getCompName());
                        props.put("KeySerial", info.getKeySN());
                        props.put("SealSerial", info.getSignSN());
                        props.put("KeyName",   info.getFileName());
                    } else {
                        // With no info, the same keys are still present but hold null values,
                        // which HashMap permits.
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
                    // The pattern puts underscores between every date and time field, for 14
                    // digits in all.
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
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(46);
                unLockScreen();
            }
        }).start();
    }

    /** Saves the PDFHandWriteView canvas to an image at {@code path}. */
    public boolean doSavePDFHandWriteViewImage(PDFHandWriteView handWriteView, String path) {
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

        int pageCount = getPageCount();
        // Fewer than two pages cannot take a straddling seal, so a message is shown and nothing is
        // inserted.
        if (pageCount < 2) {
            Toast.makeText(context,
                    "\u9875\u6570\u4e0d\u591f\uff0c\u65e0\u6cd5\u76d6\u9a91\u7f1d\u7ae0\uff0c\u8bf7\u5728\u4e24\u9875\u4ee5\u4e0a\u7684\u6587\u6863\u91cd\u8bd5",
                    Toast.LENGTH_LONG).show();
            return;
        }

        List<ImagePiece> pieces = ImageSplitter.split(seal, 2, 1,
                signaturePath + userName + "_");

        Bitmap left  = pieces.get(0).getBitmap();
        Bitmap right = pieces.get(1).getBitmap();
        // Insertion reads the halves from their saved files, so both files must exist before
        // anything is placed.
        boolean ok = new File(pieces.get(0).getFilePath()).exists()
                && new File(pieces.get(1).getFilePath()).exists();

        if (!ok) {
            Log.e("IAppPDFActivity", "\u4fdd\u5b58\u5931\u8d25");
        } else {
            // One timestamp is computed before the loop, so all pieces share the same time.
            String ts = CommonMethodAndStringUtil.formatDateTimeToPDF(
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            .format(new Date()));
            // The cast requires view to be a GLView. The zoom is read once, so every page uses the
            // same scale.
            float scale = ((GLView) view).getBase().getZoomModel().getZoom();

            // Page indices here start at 0. Only the first page gets the left half at its right
            // edge, only the last page gets the right half at x 0, and middle pages get both
            // halves.
            for (int i = 0; i < pageCount; i++) {
                RectF b = pdfEditManager.getPageBounds(i);
                // These static fields are overwritten for each page, so after the loop they hold
                // the last page's bounds.
                actWidth  = b.width();
                actHeight = b.height();

                // Converts screen pixels to page units: page width over view width, divided by
                // zoom. For example, a 595-unit page in a 1190 px view at zoom 1 gives 0.5, so a
                // 200 px half becomes 100 units wide and the left half starts at x 495.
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

        // The halves are recycled whether or not insertion ran, so they cannot be used after this
        // point.
        left.recycle();
        right.recycle();
        refreshDocument();
    }

}

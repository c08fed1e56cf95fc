/*
 * Decides what a tap on the current page shows. showAnnotationOrField asks a PDFEditManager, built
 * on first use, for the annotation at the point. With none found, it looks for a signature,
 * verifies detached PKCS#7 ones and then shows the certificate or marks the signature invalid, or
 * hands the tap to form-field handling. A found annotation is refused if it is read-only; Text and
 * Sound annotations are packed into an Annotation for the activity's listener, Stamp info is shown
 * through the activity, and a seal subtype gets verify and delete buttons. The result is false for
 * those four subtypes and for a handled field, true otherwise.
 */
package com.almetix.iapppdf.company.annotations;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.almetix.iapppdf.company.common.CommonMethodAndStringUtil;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.ui.viewer.IActivityController;
import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;
import com.almetix.iappsignature.SignatureTask;
import com.almetix.pdfservice.Annotation;

import java.io.File;

/**
 * 描述：批注的控制层
 */
public class AnnotController implements AlmetixConstant {
    /**
     * Source of the activity; each use casts it to IAppPDFActivity, so any other activity type
     * fails with a ClassCastException.
     */
    protected final IActivityController base;
    protected float touchX;
    protected float touchY;
    protected float touchX1;
    protected float touchY1;
    private float[] touchPoints = null;
    /**
     * Built on the first call to showAnnotationOrField from the activity's intent and controller,
     * then reused for every later tap.
     */
    private PDFEditManager editManager;

    public AnnotController(IActivityController base) {
        super();
        this.base = base;
    }

    /**
     * Handle of the annotation under the last tap, or -1 when none was found; the later steps of
     * the same call read it.
     */
    protected long currAnnotation = -1;

    /**
     * 获取不同注释或域的内容
     *
     * @param x
     * @param y
     * @return
     */
    public boolean showAnnotationOrField(float x, float y) {
        IAppPDFActivity currentActivity = (IAppPDFActivity) base.getActivity();
        if (editManager == null) {
            editManager = new PDFEditManager(currentActivity.getIntent(), currentActivity, currentActivity.getController());
        }
        if (editManager != null) {
            // The lookup uses the activity's insertPageNo as the page, with x and y as passed in.
            currAnnotation = editManager.getAnnotHandle(currentActivity.insertPageNo, x, y);
        }
        if (currAnnotation == -1) {
            // No annotation was hit, so the tap is tried against signatures, and y is passed as
            // 842 minus y, unlike in the annotation lookup. info[1] is the signature handle (-1
            // for none), and info[0] is the value given to setSignatureInvalid.
            long[] info = editManager.getSignatureInRect(currentActivity.insertPageNo, x, 842 - y);
            long signature = info[1];
            if (signature != -1) {
                String subfilter = editManager.getSignatureSubfilter(signature);
                currentActivity.getResources();
                currentActivity.getPackageName();
                if (subfilter.equals("adbe.pkcs7.detached")) {//如果是P7格式的签名
                    int[] tempInt = editManager.getSignatureByteRange(info[1]);
                    byte[] content = editManager.getSignatureContent(info[1]);
                    Log.d("bb", "a1=" + tempInt[0] + ", a2=" + tempInt[1] + ", a3=" + tempInt[2] + ", a4=" + tempInt[3]);
                    Log.d("bb", "data len=" + content.length);
                    // The bytes named by the four-value byte range are read from the document and
                    // checked against the signature content twice, once raw and once as a digest.
                    // If either check returns 0, the signature counts as valid and its certificate
                    // details are shown.
                    byte[] byteBuffer = ((IAppPDFActivity) base.getActivity()).getByteFromRange(tempInt);    //获取byte1数据
                    byte[] digestData = SignatureTask.getInstance().digest(byteBuffer, byteBuffer.length);
                    int result = ((IAppPDFActivity) base.getActivity()).verifySignature(byteBuffer, content);
                    int verifyResult = ((IAppPDFActivity) base.getActivity()).verifySignature(digestData, content);
                    if (result == 0 || verifyResult == 0) {
                        String[] info2 = SignatureTask.getSignatureCertficateInfo(content);
                        currentActivity.showCertificateInfo(info2);
                    } else {
                        // 将状态设置为1，表示该电子签名无效
                        editManager.setSignatureInvalid(info[0], 1);
                        // 刷新当前的这一页
                        editManager.refreshPage(currentActivity.insertPageNo);
                    }
                } else {
                    // Signatures with any other subfilter are not checked; only a toast is shown,
                    // and the method returns true.
                    Toast.makeText(currentActivity,
                            "iAppPDF目前只能验证P7格式的签名！当前的格式为：" + subfilter, Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.d("Tester", "此处没有注释！");
                // With field editing on, a tap that doFormField handles returns false; in every
                // other no-annotation case the method returns true.
                if (IAppPDFActivity.isFieldEdit) {
                    // 处理域
                    boolean flag = ((IAppPDFActivity) base.getActivity()).doFormField(x, y);
                    if (flag)
                        return false;
                }
            }
            return true;
        }

        // Bit 0x80 of the annotation flags stops all subtype handling below: the activity's
        // listener is told, or a toast is shown when no listener is set, and true is returned.
        if ((MuPdfDocument.getAnnotFlag(currAnnotation) & 0x80) == 0x80) { //当前如果为只读的对象则提示用户，不允许用户移动
            if (currentActivity.touchReadOnlyListener != null) {
                currentActivity.touchReadOnlyListener.onTouchBack();
            } else
                currentActivity.showToastText(Toast.LENGTH_SHORT, "该对象为只读状态，无法移动或删除！");

            return true;
        }

        String annotSubType = editManager.getAnnotSubType(currAnnotation);
        Log.d("tbz", "annotSubType = " + annotSubType);
        String annotInfo = editManager.getAnnotInfo(currAnnotation);
        String authorName = "";
        String unType = "";
        // The parsed info supplies the author (index 1) and the sound file name (index 2); a blank
        // author falls back to getAnnotAuthor.
        if (!TextUtils.isEmpty(annotInfo)) {
            String[] infos = editManager.parseAnnotInfo2String(annotInfo);
            authorName = infos[1];
            unType = infos[2];
        }
        if (authorName == null || authorName.equals(""))
            authorName = editManager.getAnnotAuthor(currAnnotation);
        if (annotSubType.equals("Text")) { //弹出批注内容
            // The content, formatted creation time, page and tap position go into an Annotation,
            // which is passed on only when a listener is set.
            String dateRaw = editManager.getAnnotContent(currAnnotation);
            String curDate = editManager.getAnnotCreateTime(currAnnotation);
            if (!curDate.equals(""))
                curDate = CommonMethodAndStringUtil.formatDateTime(curDate);
            Annotation annotation = new Annotation();
            annotation.setAnnotHandle(currAnnotation);
            annotation.setAuthorName(authorName);
            annotation.setAnnoContent(dateRaw);
            annotation.setCurDateTime(curDate);
            annotation.setPageNo(currentActivity.insertPageNo + "");
            annotation.setX(x + "");
            annotation.setY(y + "");
            if (((IAppPDFActivity) base.getActivity()).viewTouchShowAnnotListener != null)
                ((IAppPDFActivity) base.getActivity()).viewTouchShowAnnotListener.onTouchTextAnnot(annotation);
        } else if (annotSubType.equals("Sound")) { //播放音频批注
            String curDate = editManager.getAnnotCreateTime(currAnnotation);
            // The sound file name comes from the annotation info, then from getAnnotUnType, then
            // from the author plus the current time in milliseconds; for example, author "A" at
            // 1700 gives "A1700.raw".
            if (unType.equals("")) {
                unType = editManager.getAnnotUnType(currAnnotation);
                if (unType.equals("")) {
                    unType = authorName + System.currentTimeMillis() + ".raw";
                }
            }
            if (!curDate.equals(""))
                curDate = CommonMethodAndStringUtil.formatDateTime(curDate);
            Annotation annotation = new Annotation();
            annotation.setUnType(unType);
            annotation.setAnnotHandle(currAnnotation);
            annotation.setAuthorName(authorName);
            annotation.setAnnoContent("");
            annotation.setCurDateTime(curDate);
            String preUnType = AlmetixConstant.FILEDIR_PATH + "/tempsounds/" + unType;
            File check = new File(preUnType);
            // When no file of that name exists under tempsounds, the sample size, channels, rate
            // and raw data are read from the annotation and attached; otherwise only the name is
            // set.
            if (!(check.exists())) {
                annotation.setSoundBitspersample(editManager.getAnnotSoundBitspersample(currAnnotation));
                annotation.setSoundChannels(editManager.getAnnotSoundChannels(currAnnotation));
                annotation.setSoundRate(editManager.getAnnotSoundRate(currAnnotation));
                annotation.setSoundData(editManager.getAnnotSoundDataRaw(currAnnotation));
            }
            annotation.setPageNo(currentActivity.insertPageNo + "");
            annotation.setX(x + "");
            annotation.setY(y + "");
            if (((IAppPDFActivity) base.getActivity()).viewTouchShowAnnotListener != null)
                ((IAppPDFActivity) base.getActivity()).viewTouchShowAnnotListener.onTouchSoundAnnot(annotation);
        }
        // This is false for Text, Sound and Stamp and true for any other subtype; for example, an
        // Ink annotation leaves it true.
        boolean doCreatemDlg = true;
        if (!(annotSubType.equals("Text") ||
                annotSubType.equals("Sound") ||
                annotSubType.equals("Stamp"))) {
            doCreatemDlg = true;
        } else {
            doCreatemDlg = false;
        }
        if (annotSubType.equals("Stamp")) {
            String dateRaw = editManager.getAnnotCreateTime(currAnnotation);
            if (!dateRaw.equals(""))
                dateRaw = CommonMethodAndStringUtil.formatDateTime(dateRaw);
            // The Stamp info is parsed again from annotInfo and shown with its formatted creation
            // time.
            currentActivity.showAnnotInfo(editManager.parseAnnotInfo2String(annotInfo), dateRaw);
        } else if (annotSubType.equals("GoldGrid:AddSeal")) {
            currentActivity.showVerifyOrDeleteBtn(currentActivity.insertPageNo, currAnnotation);
        }

        // The four handled subtypes return false; every other subtype reaches the final return
        // with true.
        if (annotSubType.equals("Text") ||
                annotSubType.equals("Sound") ||
                annotSubType.equals("Stamp") ||
                annotSubType.equals("GoldGrid:AddSeal")) {
            return false;
        }
        return doCreatemDlg;
    }
}

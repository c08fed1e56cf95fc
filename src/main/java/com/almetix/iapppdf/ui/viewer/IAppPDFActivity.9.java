package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.almetix.iapppdf.common.settings.types.PageAlign;
import com.almetix.iapppdf.company.common.BitmapUtil;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iapppdf.ui.viewer.viewers.GLView;
import com.almetix.iapppdf.ui.viewer.views.AreaView;
import com.almetix.iapppdf.ui.viewer.views.MyRectView;
import com.almetix.signature.commen.FileUtils;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@SuppressLint("NewApi")
public class IAppPDFActivity extends AbstractActionActivity<IAppPDFActivity, ViewerActivityController> {
	/**
	 * These statics are shared by all instances. actWidth and actHeight serve below as the page
	 * bounds for clamping moved items.
	 */
	public static String userName = "admin";
    public static float actWidth = 0;
    public static float actHeight = 0;
    public static float densityCoefficient;
    public static int rotate = 0;
	public boolean isSupportEbenT7Mode = false;
    public boolean isVectorSign = false;

    private AreaView areaView;

    private Button actionButton;
    private ViewGroup container;
    private RelativeLayout deleteLayout;
    private Context context;

    public PDFEditManager pdfEditManager;
    public long currAnnotation;
    public int insertPageNo;
    public IView view;

    private Toast toast;

    private PDFHandWriteView handWriteView;

    public static float imagezoom = 0f;

    ActivityHandler handler = new ActivityHandler(this);
    MyRectView firstRectView = null;
    MyRectView annotRectView = null;

    /**
     * 移动批注
     */
    private void moveAnnotRect(final PDFEditManager pdfEditManager, final int pageNo, float[] vertexs) {

        final float annotWidth = vertexs[2] - vertexs[0];
        final float annotHeight = vertexs[3] - vertexs[1];

        //确定批注位置及大小
        float[] outVertexs2 = convertToViewRect(pageNo, vertexs);
        float left2;
        // The frame is padded 5 px beyond the annotation on every side. Left and top are clamped
        // at 0 so the frame never starts off-screen. With HEIGHT alignment the page is centred, so
        // the centre offset is also removed.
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

        // Place the delete panel 64 px left of the frame's right edge, kept inside the view: a
        // right edge of 300 gives x 236. It sits 144 px above the frame, or near the frame's
        // bottom when there is no room above.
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
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are used because the view's own coordinates shift
                        // while layout() moves it under the finger.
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
                        float[] outVertexs = getInsertXY((float) (lastX + backupleft2) - downX,
                                (float) (lastY + backuptop2) - downY, true, pageNo);
                        // Annotations may only move within their own page; a drop elsewhere only
                        // shows a message.
                        if (insertPageNo == pageNo) {
                            // Keep the annotation fully inside the page: x in
                            // 0..actWidth-annotWidth, y in 0..actHeight-annotHeight.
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
                // Returning false leaves the event for other handlers as well.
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
        // Only the non-moving case positions the panel; with move set to true nothing happens.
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
                        // When not movable the frame still takes touches and closes on release but
                        // never follows the finger.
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
                        // Drag distance from press to release in raw screen pixels. Below 3 the
                        // gesture counts as a tap and the signature is not moved; a 2 by 2 pixel
                        // slip gives about 2.83.
                        float d = (float) Math.sqrt(Math.abs((upX - downX)) * Math.abs((upX - downX)) + Math.abs((upY - downY)) * Math.abs((upY - downY)));
                        currentNeedMove = d >= 3;
                        Log.d("rect", "d : " + d);
                        firstRectView.setVisibility(View.GONE);
                        hideDeleteLayout();

                        //可移动时才进行坐标更改
                        if (movable) {
                            //将移动后的签名 的位置 进行修改
                            float[] outVertexs = getInsertXY((float) (lastX + backupleft1) - downX,
                                    (float) (lastY + backuptop1) - downY, true, pageNo);
                            // insertPageNo is read right after getInsertXY. A drop that lands on
                            // another page is rejected with a message instead of moving the
                            // signature across pages.
                            if (insertPageNo == pageNo) {
                                if (currentNeedMove) {
                                    // Clamp so the whole signature stays on the page: x is kept in
                                    // 0..actWidth-rectWidth. For example, with actWidth 600, width
                                    // 100 and x 550, x becomes 500.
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
                                // Reset so the next gesture starts undecided.
                                currentNeedMove = false;
                            } else {
                                Toast.makeText(IAppPDFActivity.this, "批注只能在它所在页内移动！", Toast.LENGTH_SHORT).show();
                            }
                        }

                        // The delete panel and dashed frame are removed on every release, moved or
                        // not, so each call adds them only once per gesture.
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
                        // XOR is only reached when the bit is set, so it always clears it.
                        MuPdfDocument.setAnnotFlag(annot, flag ^ 128);
                        MuPdfDocument.updatePage(document.getDocumentHandle(), i);
                    }
                }

            }
        }
    }

    /**
     * Saves the handwriting drawn in the area frame onto the page, as vector data or as a JPEG
     * image.
     */
    private void saveAreaHandwrite(PDFHandWriteView pdfHandwriteView, boolean addSeal, boolean hasName, EditText edittest) {
        RectF areaViewRect = areaView.getFloatFrameRect();
        RectF adjustiveCoordinatesRect = pdfHandwriteView.getAdjustiveCoordinatesRect(1);

        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        updatePageInfo();
        // Insert point is the frame's top-left minus 4 px, mapped to page coordinates.
        float[] outVertexs = getInsertXY((areaViewRect.left) - 4, (areaViewRect.top) - 4, true, 0);

        // actWidth / view width converts view pixels to page units. With a page width of 600 and a
        // view width of 1200, a 400 px frame becomes 200 wide. Both sizes are later divided by
        // imagezoom, so imagezoom must be non-zero here.
        float realFrameWidth = actWidth / view.getWidth() * areaViewRect.width();
        float realFrameHeight = actWidth / view.getWidth()
                * areaViewRect.height();
        Log.d("tbz", "doSaveAreaHandwrite insertXY = " + outVertexs[0] + ", " + outVertexs[1]);
        // Vector output is used only with no name, no seal, pen type 0, and isVectorSign or
        // isSupportEbenT7Mode on. Every other case falls back to an image.
        boolean isSaveByVector;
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
            // The larger of the two ratios is used so the strokes fit the frame in both
            // directions.
            float scaleSize = Math.max(signWidth / realFrameWidth, signHeight / realFrameHeight);
            String vertorInfo = pdfHandwriteView.getVertorInfo(view.getWidth(), densityCoefficient, imagezoom, actWidth, adjustiveCoordinatesRect.left, adjustiveCoordinatesRect.bottom, 0, 0, scaleSize, 0);
            pdfEditManager.insertVectorByPos(vertorInfo, insertPageNo, outVertexs[0], outVertexs[1], realFrameWidth / imagezoom, realFrameHeight / imagezoom, userName, "");
            pdfEditManager.refreshPage(insertPageNo);
        } else {
            String pdfPath = FileUtils.getPdfWriteImagePath();
            Bitmap savebitmap = pdfHandwriteView.exportToBitmapArea(adjustiveCoordinatesRect);

            boolean isSuccess = false;
            // With a name, the text bitmap is joined under the watermarked handwriting and the
            // text box is emptied afterwards.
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

            // Nothing is inserted if the image file could not be written.
            if (isSuccess) {
                if (addSeal) {
                    pdfEditManager.insertImageToSignature(pdfPath, insertPageNo, outVertexs[0], outVertexs[1], realFrameWidth / imagezoom, realFrameHeight / imagezoom, userName);
                } else {
                    pdfEditManager.insertImageByPos(pdfPath, insertPageNo, outVertexs[0], outVertexs[1], realFrameWidth / imagezoom, realFrameHeight / imagezoom, userName);
                }
            }
        }
        // The handwriting is cleared whatever path was taken and whether or not the insert
        // succeeded.
        pdfHandwriteView.doClearHandwriteInfo();
    }

    private void insertHandwriteImageInField(PDFHandWriteView pdfHandwriteView, String fieldName) {
        String pdfPath = FileUtils.getPdfWriteImagePath();
        if (FileUtils.savePdfWriteImage(pdfHandwriteView, pdfPath)) {
            pdfEditManager.insertImageInField(pdfPath, fieldName, false);
        }
    }


    private void insertHandwriteVectorInField(PDFHandWriteView pdfHandwriteView, long fieldHandle, String fieldName) {
        float[] outVertexs = pdfEditManager.getFieldRect(fieldHandle);
        //获取域大小
        float fieldRealFrameWidth = outVertexs[2] - outVertexs[0];
        float fieldRealFrameHeight = outVertexs[3] - outVertexs[1];
        RectF adjustiveCoordinatesRect = pdfHandwriteView.getAdjustiveCoordinatesRect(1);
        // Handwriting size in page units divided by field size. Handwriting 300 units wide in a
        // 100-wide field gives zoomX 3. The max of both axes makes the strokes fit the field, and
        // a field with zero width or height cannot be scaled.
        float zoomX = adjustiveCoordinatesRect.width() * actWidth / view.getWidth() / fieldRealFrameWidth;
        float zoomY = adjustiveCoordinatesRect.height() * actHeight / view.getHeight() / fieldRealFrameHeight;
        float scaleSize = Math.max(zoomX, zoomY);
        String vertorInfo = pdfHandwriteView.getVertorInfo(view.getWidth(), densityCoefficient, getController().getZoomModel().getZoom(), actWidth, adjustiveCoordinatesRect.left, adjustiveCoordinatesRect.bottom, 0, 0, scaleSize, 0);

        //交给pdfedit写入矢量数据
        pdfEditManager.insertVector(fieldName, vertorInfo);
        // The whole document is refreshed because the field may sit on any page.
        pdfEditManager.refreshDocument();
    }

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
     * Hashes only the first size bytes of data, so size must not exceed data.length.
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
}

package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import com.almetix.iapppdf.common.settings.types.PageAlign;
import com.almetix.iapppdf.company.common.CommonMethodAndStringUtil;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.Page;
import com.almetix.iapppdf.core.ViewState;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfPage;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iapppdf.ui.viewer.viewers.GLView;
import com.almetix.iapppdf.ui.viewer.views.AdjustableSizeEditText;
import com.almetix.iapppdf.ui.viewer.views.LocateSignatureView;
import com.almetix.iapppdf.ui.viewer.views.MyCombox;
import com.almetix.pdfservice.Annotation;
import com.almetix.pdfservice.PageViewMode;
import com.almetix.signature.commen.FileUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class IAppPDFActivity extends AbstractActionActivity<IAppPDFActivity, ViewerActivityController>
{
	
	/**
	 * This maps a document handle to its page-number-to-page-handle map and is filled by
	 * deleteAnnotations.
	 */
	public static Map<Long, HashMap<Integer, Long>> docHandles;
	public static HashMap<Integer, Long> pageHandles;

	public IView view;

	public PDFEditManager pdfEditManager;

	public static final DisplayMetrics DM = new DisplayMetrics();
	
	public static PageViewMode pageViewMode = PageViewMode.VSCROLL;

	public static String userName = "admin";
	public static String signaturePath = AlmetixConstant.FILEDIR_PATH + "/tempsignatures/";
	
	public static float actWidth = 0;
	public int insertPageNo;
	public float screenHeight;
	
	public static int rotate = 0;

	private LocateSignatureView locateSignatureView;

	private ImageView drawingImageView;

	public static int progressBarStatus = 0;

	private Context context;

	private AdjustableSizeEditText editText;

	private MyCombox comboBox;

	private String tempText;

	private ViewGroup container;

	private String fieldText = "";

	ActivityHandler handler = new ActivityHandler(this);

	private boolean readOnly = false;
	
	/**
	 * 收集批注信息
	 */
	private synchronized ArrayList<Annotation> collectAnnotations(String userName, String subType) {
		MuPdfDocument muPdfDocument = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
		ArrayList<Annotation> annots = new ArrayList<Annotation>();
		int pageCount = muPdfDocument.getPageCount();
		// 添加空值判断，防止出现空值错误
		if(pdfEditManager == null){
			pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
		}
		for (int i = 0; i < pageCount; i++) {
			// The page index is 0-based here, while the stored page number below is 1-based.
			long pageHandle = pdfEditManager.getPageHandle(i);

			long[] annotHandles;
			// A non-empty user name fetches all of that user's annotations. The subType filter is
			// then applied in the inner loop.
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

					// Only these five subtypes produce an Annotation; all others are skipped.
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
								// With no vector data, the content becomes a file path made of
								// signaturePath plus the annotation type.
								String UnType = muPdfDocument.getAnnotType(annotHandles[j]);
								annot.setAnnoContent(signaturePath + UnType);
								annot.annotSignature = null;
							}
						}
						// The author comes from the second field of the info string, falling back
						// to the document's author entry when that is empty.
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
		
		if (!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
			drawPoint = getInsertXY(pdfSize.left, pdfSize.top, true, 0);
			pdf2ImageWidth = view.getWidth();
			// The view width maps to actWidth page units at zoom 1. For example, a 400 px
			// selection in a 1080 px view with actWidth 540 and zoom 2 gives 400*540/1080/2 = 100.
			// The width is 0 while actWidth is still 0.
			width = pdfSize.width() * actWidth / pdf2ImageWidth / zoom;
			// Height is also divided by the view width, so both sides use one scale factor and the
			// aspect ratio is kept.
			pdf2ImageHeight = view.getWidth();
			height = pdfSize.height() * actWidth / pdf2ImageHeight / zoom;
		} else {
			drawPoint = getInsertXYForSinglePage(pdfSize.left, pdfSize.top, true, 0);
			// In height-aligned mode the page is centred, so the blank margin on both sides is
			// taken off before scaling.
			pdf2ImageWidth = view.getWidth() - getCenterOffset() * 2;
			width = pdfSize.width() * actWidth / pdf2ImageWidth / zoom;
			pdf2ImageHeight = view.getWidth() - getCenterOffset() * 2;
			height = pdfSize.height() * actWidth / pdf2ImageHeight / zoom;
		}
		
		// -1 in the first coordinate marks an unusable insert area. The image file has already
		// been written by now. Message 2102 covers both this case and a failed save.
		if (drawPoint[0] == -1) { // 笔迹插入区域有问题
			msg.what = 2102;
			handler.sendMessage(msg);
			return;
		}
		byte[] imgData = null;
		// Raw RGB bytes are only built for PNG output. The JPEG path passes just the file path.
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
			// The vector XML is built before the insert point is checked, so it is discarded when
			// the area is rejected.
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
		if (drawPoint[0] == -1) { // 笔迹插入区域有问题
			msg.what = 2102;
			handler.sendMessage(msg);
			return;
		}
		pdfEditManager.insertVectorByPos(vectorXML, insertPageNo, drawPoint[0], drawPoint[1], width, height, userName, "");
	}

	// 将位图转为RGB字节数组，透明像素按白色处理
	private byte[] bitmapToRgbBytes(Bitmap bitmap) {
		int bW = bitmap.getWidth();
		int bH = bitmap.getHeight();
		byte[] bitmapData = new byte[bW * bH * 3];
		int j = 0;
		for (int i = 0; i < bH; i++) {
			for (int k = 0; k < bW; k++) {
				int p = bitmap.getPixel(k, i);
				// Only the all-zero pixel, fully transparent black, becomes white. A partly
				// transparent pixel keeps its own colour bytes.
				if (p == 0) {
					p = Color.rgb(255, 255, 255);
				}
				// Each pixel is written as three bytes, R, G, B, row by row from the top, and
				// alpha is dropped. A 100x50 bitmap gives 15000 bytes.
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

		int pageCount = muPdfDocument.getPageCount();
		// This is a fresh local instance, separate from the pdfEditManager field.
		PDFEditManager pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		MuPdfDocument document = (MuPdfDocument) ((DecodeServiceBase) getController().getDocumentModel().decodeService).document;
		for (int i = 0; i < pageCount; i++) {
			// pageNo is 1-based here; -1 selects every page.
			if (pageNo == -1 || pageNo == (i + 1)) {
				
				long pageHandle = MuPdfPage.open(document.getDocumentHandle(), i + 1);
				// These static maps must already be assigned before this call. Page keys are
				// 1-based, matching the page number passed to open.
				pageHandles.put(i + 1, pageHandle);
				docHandles.put(document.getDocumentHandle(), pageHandles);
				
				long[] annotHandles;
				if (userName.equals("")) {
					if (deleteSubType.equals("")) {
						annotHandles = muPdfDocument.getAllAnnotations(pageHandle);
					} else if (deleteSubType.equals("Sign")) {
						// Deleting "Sign" scans Stamp-subtype annotations. They are then removed
						// only when their info name matches below.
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
					if (deleteSubType.equals("")) { // 删除所有
						pdfEditManager.deleteOneSignature(annotHandles[j]);
					} else { // 根据批注类型删除对应的批注
						// For "Stamp", Postil-subtype annotations are deleted. Otherwise an
						// annotation is deleted when the first field of its info string is the
						// requested type, "Convert2Signature" or "Widget".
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
		// While progressBarStatus is non-zero, the call does nothing and gives no feedback.
		if (progressBarStatus == 0) {
			deleteAnnotations(subType, userName, pageNumber);
		}

	}


	private void handleFormField(final PDFEditManager pdfEditManager, int clickheight, float[] bounds, final long fieldHandle) {
		float[] view_rt = convertToViewRect(insertPageNo, bounds); // PDF字段 实际坐标转换为View坐标
		int height = (int) (view_rt[3] - view_rt[1]); // 控件的高
		int width = (int) (view_rt[2] - view_rt[0]); // 控件的宽

		// The bounds array is overwritten in place, so the caller's copy changes too. Width and
		// height above come from the rect before this step, while left and top below come from the
		// rect after it.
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
			// Four pixels of padding are added on each side, which is why the position below is
			// shifted by 4.
			editText.setWidth(width + 8); // view的宽度，视具体情况而定。
			editText.setHeight(height + 8); // view的高度，视具体情况而定。
			// The text size is half the padded height in dip, using integer division. A 32 px
			// field gives 40 / 2 = 20.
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
			// The tag holds the number of options.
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
			// This gives a square whose side is the view width divided by scale. It is centred
			// horizontally and inside the upper two thirds of the view. For width 1080, height
			// 1800 and scale 2, the rect is 270,330,810,870.
			final float pdf2ImageWidth = view.getWidth() / scale;
			final float pdf2ImageHeight = view.getWidth() / scale;

			float offsetX = (view.getWidth() - pdf2ImageWidth) / 2;
			float offsetY = ((view.getHeight()*2/3) - pdf2ImageHeight)/2;
			float offsetXx = offsetX + pdf2ImageWidth;
			float offsetYy = offsetY + pdf2ImageHeight;
			// With scale 0 the float divisions above give Infinity without throwing. Those values
			// are then replaced by the bitmap's own size, so bm must be non-null in that case.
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
			showLocateSignatureWithMode(bm, type, -1, isNeedConfirm, rect);
		}

		private void showLocateSignatureWithMode(final Bitmap bm, final int type, final int editType, boolean isNeedConfirm, RectF rect) {
			if (readOnly) {
				Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
				return;
			}

			// Earlier overlays are removed first, so only one image and locator pair is ever
			// shown.
			if (locateSignatureView != null)
				container.removeView(locateSignatureView); // 移除当前签章位置层

			if (drawingImageView != null)
				container.removeView(drawingImageView); // 移除当前签章图片层

			int viewHeight = view.getHeight();
			int viewWidth = view.getWidth();
			
			// For a single page in vertical scroll, the locator height is limited to the page's
			// on-screen height when the page is shorter than the screen.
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
			// The image is added before the locator, so the locator sits above it and receives the
			// touches.
			container.addView(drawingImageView, imageLayoutParams);

			container.addView(locateSignatureView); // 将定位视图添加到主容器中
			locateSignatureView.setLocatePosition(new LocateSignatureView.ILocatePosition() { // 定位view接口实现

						@Override
						public void setLocatePosition(RectF rectf, int actionUp) { // 定位成功回调此方法
							// Value 2 means the finger is still down, so the image just follows
							// the rect. Value 1 means release. Type 0 places the image, type 2
							// opens the menu, and any other type opens the confirm popup with that
							// type.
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
			
			// Placing is the confirm popup with type 0.
			showConfirmPopup(view, rectF, 0);
			
		}
		
	}

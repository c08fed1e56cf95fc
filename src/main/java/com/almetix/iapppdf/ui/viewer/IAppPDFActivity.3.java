package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.almetix.iapppdf.common.settings.types.PageAlign;
import com.almetix.iapppdf.company.common.CommonMethodAndStringUtil;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.company.cut.ImagePiece;
import com.almetix.iapppdf.company.cut.ImageSplitter;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.codec.OutlineLink;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iappsignature.SignatureTask;
import com.almetix.pdfservice.Annotation;
import com.almetix.pdfservice.Attachment;
import com.almetix.pdfservice.SignaturePosition;
import com.almetix.signature.commen.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Viewer activity that writes signatures, seals, annotations and attachments into the open PDF
 * through a lazily created PDFEditManager. Most entry points build that manager on first use, so
 * callers need not set it up first.
 */
@SuppressLint("NewApi")
public class IAppPDFActivity extends
		AbstractActionActivity<IAppPDFActivity, ViewerActivityController> {
	ActivityHandler handler = new ActivityHandler(this);
	public PDFEditManager pdfEditManager;
	public int insertPageNo;
	public long currAnnotation;

	/**
	 * Static, so every instance shares one page size. Page-size-based clamping and the
	 * swipe-to-page scaling read these values.
	 */
	public static float actWidth = 0;
	public static float actHeight = 0;
	private Context context;
	private PDFHandWriteView pdfHandWriteView;
	private RelativeLayout layout;
	private String text;
	public IView view;
	private boolean readOnly = false;
	public static String userName = "admin";
	public static String signaturePath = AlmetixConstant.FILEDIR_PATH
			+ "/tempsignatures/";
	public boolean isVectorSign = false;

	/**
	 * Splits one seal image across pages so that each page holds one strip. Groups have at most
	 * perforation_max_size pages, and the code never leaves a final group of a single page. With a
	 * max of 5: 3 pages makes one group of 3; 6 pages one group of 6; 12 pages 5+5+2; 11 pages
	 * 5+6; 16 pages 5+5+6.
	 */
	public void doSavePerforationSideSeal(Bitmap sealBitmap, float sealScale) {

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

			// Up to max+1 pages, every page gets its own strip. Longer documents reuse this
			// max-sized split for each full group.
			List<ImagePiece> strList = ImageSplitter.split(sealBitmap,
					pageCount <= (maxPageCount + 1) ? pageCount
							: maxPageCount, 1, fileName);

			int maxPage = perforation_max_size;
			int maxPageAdd = 0;
			int maxPageMain = 1;

			if (pageCount > (maxPage + 1)) {
				maxPageAdd = pageCount % maxPage;
				// A remainder of 1 is folded into the last full group, so one fewer full group is
				// placed. The floor of 1 guards the case where only one group would remain.
				if (maxPageAdd == 0 || maxPageAdd > 1) {
					maxPageMain = pageCount / maxPage;
				} else if (maxPageAdd == 1) {
					maxPageMain = pageCount / maxPage - 1 < 1 ? 1 : pageCount
							/ maxPage - 1;
				}
			}

			for (int i = 0; i < maxPageMain; i++) {
				for (int j = 0; j < strList.size(); j++) {
					// Page indexes start at 0 here: group i covers pages i*max to i*max+max-1.
					int pageNo = perforation_max_size * i + j;
					File signImage = new File(strList.get(j).getFilePath());

					Bitmap signBitmap = strList.get(j).getBitmap();
					boolean saveResult = false;
					// A strip file already at that path is reused as it is, not written again.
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
			// The final group of max+1 pages needs its own split into max+1 strips. The strips
			// above do not match it.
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
			// Runs once after all strips are inserted, not once per page.
			refreshDocument();
		} else {
			Toast.makeText(context, "页数不够，无法盖骑缝章，请在两页或两页以上的文档重试",
					Toast.LENGTH_LONG).show();
		}

	}

	public boolean isSupportEbenT7Mode = false;

	public void doSaveSignByFieldName(final PDFHandWriteView handWriteView, String fieldName) {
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
		long fieldHandle = this.pdfEditManager.hasFieldInDocument(fieldName);
		if (this.pdfEditManager.existFieldInDocument(fieldHandle)) {
			// Vector ink is used only in T7 or vector mode and only for pen type 0. Every other
			// case goes in as an image.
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
		// pageNo is 1-based for the caller, while the page handle lookup takes a 0-based index.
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

		// The ink is first saved as an image file. If that save fails, nothing is inserted.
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
			pdfEditManager.insertImageInField(handWriteImagePath, fieldName,
					true);
		}

	}

	protected String keySN;
	public int perforation_max_size = 5;

	public void doSaveSignByText(PDFHandWriteView handWriteView,
			String searchText, float sealScale) {

		if (handWriteView.isEmpty()) {
			return;
		}

		String handWriteImagePath = FileUtils.getPdfWriteImagePath();
		boolean saveResult = FileUtils.savePdfWriteImage(handWriteView,
				handWriteImagePath);
		if (saveResult) {
			insertSignatureInText(handWriteImagePath, searchText, sealScale);
		}
	}

	/**
	 * In read-only mode the refusal goes through the handler as message 47 instead of a toast.
	 */
	public void doSaveSoundAnnot(Annotation anntation, float postilInPdfCoordinateXTemp,
			float postilInPdfCoordinateYTemp) {
		if (readOnly) {
			Message msg = new Message();
			msg.what = 47;
			handler.sendMessage(msg);
		} else {
			if (this.pdfEditManager == null)
				this.pdfEditManager = new PDFEditManager(getIntent(), this,
						getController());

            // Rate, channels and bits per sample are truncated to int before insertion.
            pdfEditManager.insertSoundByPosNew(AlmetixConstant.FILEDIR_PATH
                    + "/tempsounds/" + anntation.getUnType(),insertPageNo,
                    postilInPdfCoordinateXTemp,postilInPdfCoordinateYTemp, anntation.getAuthorName(), anntation.getSoundData(),
                    (int) anntation.getSoundRate(), (int) anntation.getSoundChannels(), (int) anntation.getSoundBitspersample());
		}
	}

	public void doSaveTFDigitallySign(final String signImagePath, final int pageNo, final float width,
			final float height, final float insertPositionX, final float insertPositionY ,
			final String signContent, final String userPin) {

		// Created on the calling thread before the worker starts, so the worker uses this
		// instance.
		if (this.pdfEditManager == null)
			this.pdfEditManager = new PDFEditManager(getIntent(), this,
					getController());
		showSignProgress();
		// Signing runs off the UI thread. The screen is locked for its whole duration.
		new Thread(new Runnable() {

			@Override
			public void run() {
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
					// Message 44 is sent only after a successful insertion.
					handler.sendMessage(msg);
				} else {
					Log.e("IAppPDFActivity", "getTFSignData is null");
				}
				// Message 46 is always sent, whether signing succeeded or not, and the screen is
				// then unlocked.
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
			// A null annotation is ignored without any feedback.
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
			// Page, x and y arrive as strings. Non-numeric values throw NumberFormatException
			// here.
			long fieldHandle = this.pdfEditManager.getAnnotHandle(Integer
					.parseInt(updateAnnot.getPageNo()), Float
					.parseFloat(updateAnnot.getX()), Float.parseFloat(updateAnnot
					.getY()));
			// The handle found by position only decides whether to update. The content is written
			// to the handle carried by updateAnnot.
			if (this.pdfEditManager.existFieldInDocument(fieldHandle)) {
				this.pdfEditManager.updateAnnotContent(updateAnnot
						.getAnnotHandle(), updateAnnot
						.getAnnoContent());
			}
		}
	}

	public void encryptionDocument(String password) {
		// Always replaces any existing manager, unlike the lazy creation elsewhere.
		pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		pdfEditManager.encryptionDocument(password);
	}

	public void fling(float startX, float startY, Rect view) {
		this.view.startFling(startX, startY, view);
		this.view.redrawView();
	}

	protected ArrayList<String> getAllFieldContent() {
		DecodeServiceBase decodeServiceBase = (DecodeServiceBase) getController()
				.getDecodeService();
		MuPdfDocument doc = (MuPdfDocument) decodeServiceBase.document;
		PDFEditManager pdfEditManager = new PDFEditManager(getIntent(), this, getController());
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
		// Pages aligned by HEIGHT use the single-page mapping. Every other alignment uses the
		// continuous mapping.
		if (!this.getController().getBookSettings().pageAlign
				.equals(PageAlign.HEIGHT)) {
			pdfLoc = this.getInsertXY(swipeStartX, swipeStartY, true, 0);
		} else {
			pdfLoc = this.getInsertXYForSinglePage(swipeStartX,
					swipeStartY, true, 0);
		}
		// -1 in x means the touch point did not map to a page, and -1 is returned as the handle.
		if (pdfLoc[0] == -1) {
			return -1;
		}
		pdfLocX = pdfLoc[0];
		pdfLocY = pdfLoc[1];

		if (this.pdfEditManager != null) {

			// Converts a swipe length in view pixels into page units. For example, actWidth 600,
			// view width 1200, zoom 2 and a 400 px swipe give 600*400/1200/2 = 100. Height uses
			// the same width-based ratio.
			float tWidth = actWidth * ((swipeEndX - swipeStartX))
					/ this.view.getView().getWidth()
					/ this.getController().getZoomModel().getZoom();
			float tHeight = actWidth * (swipeEndY - swipeStartY)
					/ this.view.getView().getWidth()
					/ this.getController().getZoomModel().getZoom();

			// The result is kept in currAnnotation and searched on insertPageNo, which must
			// already be set.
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
		// A failed mapping returns null rather than an empty array.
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
		int pageCount = getController().getDocumentModel().getPageCount();
		if (this.pdfEditManager == null)
			this.pdfEditManager = new PDFEditManager(getIntent(), this,
					getController());
		int annotationCount = 0;
		// Page handles are 0-based. The count is summed over every page.
		for (int pageNo = 0; pageNo < pageCount; pageNo++) {
			long pageHandle = pdfEditManager.getPageHandle(pageNo);
			annotationCount += MuPdfDocument.getAnnotations(pageHandle, annotationType).length;
		}
		return annotationCount;
	}

	/**
	 * 以当前用户名获取批注列表
	 */
	protected ArrayList<Annotation> getAnnotationList(int pageNo) {
		return getAnnotationList(userName, pageNo);
	}

	/**
	 * 以当前用户名获取批注新列表
	 */
	protected ArrayList<Annotation> getAnnotationNewList(int pageNo) {
		return getAnnotationNewList(userName, pageNo);
	}

	protected ArrayList<Annotation> getAnnotationsForList(String annotationType,String subtype) {

		ArrayList<Annotation> annotations = new ArrayList<Annotation>();
		int pageCount = getController().getDocumentModel().getPageCount();
		if (this.pdfEditManager == null)
			this.pdfEditManager = new PDFEditManager(getIntent(), this,
					getController());
		for (int pageNo = 0; pageNo < pageCount; pageNo++) {
			long pageHandle = pdfEditManager.getPageHandle(pageNo);
			long[] annotationHandleList = null;
			// Empty type and empty subtype return every annotation. An empty type with a subtype
			// filters by subtype. A non-empty type ignores subtype.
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
				// The second field of the parsed info, when present, replaces the stored author
				// name.
				String[] arrs = this.pdfEditManager.parseAnnotInfo2String(info);
				unTypeStr = arrs[1];
				}
				// Only these five subtypes become list entries. All others are skipped.
				if (type.equals("Postil") || type.equals("Text")
						|| type.equals("Sign") || type.equals("Stamp")
						|| type.equals("Sound")) {

					Annotation annotation = new Annotation();
					if (type.equals("Text")) {
						annotation.setAnnoContent(MuPdfDocument
								.getAnnotText(annotationHandle));
					}
					if (!unTypeStr.equals(""))
						annotation.setAuthorName(unTypeStr);
					else
						annotation.setAuthorName(MuPdfDocument.getAnnotAuthor(annotationHandle));

					// Stored 1-based, while the loop index is 0-based.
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
	 * Reads the whole file into memory, then copies two offset/length pairs: ranges[0..1] and
	 * ranges[2..3]. On an I/O error the result is empty. Ranges outside the file throw.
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

	protected boolean getCheckFieldState(String fieldName) {
		String fieldNameStr = null;
		try {
			fieldNameStr = new String(fieldName.getBytes(), "UTF-8");
		} catch (Exception e) {

			e.printStackTrace();
		}
		// Replaces any existing manager on every call.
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
	 * Clamps a box centre so that a w by h box stays inside actWidth by actHeight. For example,
	 * with w=100 and actWidth=600, x=20 becomes 50 and x=580 becomes 550. If the box is wider than
	 * the page, the left-edge rule wins.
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
		// null means the hash could not be read.
		return null;
	}

	public String getDocumentHex() {
		// MD5 over the annotation hash followed by the fields MD5, so any change to either changes
		// the result.
		return CommonMethodAndStringUtil.MD5EncodeUtil.md5String(getAnnotationsHash() + computeFieldsMd5());
	}

}

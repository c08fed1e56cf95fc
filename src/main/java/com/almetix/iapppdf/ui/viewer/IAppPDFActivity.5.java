package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.almetix.iapppdf.common.settings.SettingsManager;
import com.almetix.iapppdf.common.settings.types.BookRotationType;
import com.almetix.iapppdf.common.settings.types.PageAlign;
import com.almetix.iapppdf.company.common.CommonMethodAndStringUtil;
import com.almetix.iapppdf.company.common.CrashHandler;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.codec.OutlineLink;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iapppdf.emdev.ui.gl.GLConfiguration;
import com.almetix.iapppdf.emdev.utils.LayoutUtils;
import com.almetix.iapppdf.ui.viewer.stubs.ViewStub;
import com.almetix.iapppdf.ui.viewer.viewers.GLView;
import com.almetix.iapppdf.ui.viewer.viewers.SelectRectView;
import com.almetix.pdfservice.Annotation;
import com.almetix.signature.commen.FileUtils;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class IAppPDFActivity extends AbstractActionActivity<IAppPDFActivity, ViewerActivityController> {
	/**
	 * Filled from the default display in onCreateImpl. screenWidth, screenHeight and
	 * densityCoefficient copy its values.
	 */
	public static final DisplayMetrics DM = new DisplayMetrics();
    public static Map<Long, HashMap<Integer, RectF>> docBounds;
    public static Map<Long, HashMap<Integer, Long>> docHandles;
    public static Map<Long, HashMap<Integer, Integer>> docRatotes;
    public static HashMap<Integer, RectF> pageBounds;
    public static HashMap<Integer, Long> pageHandles;
    public static HashMap<Integer, Integer> pageRatotes;
    public static int progressBarStatus = 0;
    public long currAnnotation;
    public int insertPageNo;
    public PDFEditManager pdfEditManager;
    public float screenHeight;
    public float screenWidth;
    public IView view;
    private Resources resources;
    private String packageName;
    ActivityHandler handler = new ActivityHandler(this);
	static InnerHandler uiHandler;
	private boolean readOnly = false;

	// 返回矢量数据
	public ArrayList<String> getVectorData(String fieldname) {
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
            // An empty field name means every annotation of subtype "Sign" on the page, not a
            // lookup by name.
            if (fieldname.equals(""))
            	label_all = MuPdfDocument.getAllAnnotationsBySubType(pagegHandle, "Sign");
            else
            	label_all = MuPdfDocument.getAnnotations(pagegHandle, fieldname);
            Log.v("IAppPDFActivity", "getVectorData::length = " + label_all.length);
            for (int j = 0; j < label_all.length; j++) {
                // 获取段下的矢量数据
            	String annotSubType = MuPdfDocument.getAnnotSubType(label_all[j]);
            	Log.v("IAppPDFActivity", "getVectorData::annotSubType = " + annotSubType);
            	// Only Sign and Stamp annotations with non-empty vector data are reported. Other
            	// subtypes and empty vectors are skipped silently.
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
                        // Each entry is "field;page;x;y;width;height;vector". The page is 1-based.
                        // Width and height come from the user-space rect: [10, 20, 110, 70] gives
                        // 100 and 50. When fieldname is empty, the first part of each entry is
                        // empty too.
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
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
		}
		float[] point;
		// Height-aligned single-page layout uses its own screen-to-page mapping. Every other
		// alignment uses the general one.
		if (!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
			point = getInsertXY(x_cursor, y_cursor, true, 0);
		} else {
			point = getInsertXYForSinglePage(x_cursor, y_cursor, true, 0);
		}

		float position_x_top = point[0];
		float position_y_top = point[1];
		// An x of -1 means the point did not land on a page, so no annotation lookup is done.
		if (position_x_top == -1) {
			return false;
		}
		// The handle is kept in currAnnotation whether or not a field exists there.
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
		// Date(long) treats the value as milliseconds since the epoch.
		Date date = new Date(seconds);
        ArrayList<Annotation> AnnotationsList = getAnnotationsForList(subtype, "");
        boolean compare = false;
        for (Annotation annot : AnnotationsList) {
        	try {
				String create_time = annot.getCreateTime();
        		// Create times must be in "yyyy-MM-dd HH:mm:ss". A different format throws
        		// ParseException and counts as not newer.
        		SimpleDateFormat myfmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date api_date = myfmt.parse(create_time);
				// compare is overwritten on every pass, so only the last annotation in the list
				// decides the result. An empty list, or a last entry that fails to parse, gives
				// false.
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
		Date date = new Date(seconds);
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
		}
		// pageNo is 1-based here and is converted to the 0-based page index.
		long pagegHandle = pdfEditManager.getPageHandle(pageNo - 1);
		long[] annots;
		// An empty subType scans every annotation on the page.
		if (subType.equals(""))
			annots = MuPdfDocument.getAllAnnotations(pagegHandle);
		else
			annots = MuPdfDocument.getAnnotations(pagegHandle, subType);
		boolean compare = false;
        // As in hasNewAnnot, the last annotation on the page decides the result.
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
        		// Returns on the first signature whose rect resolves to an annotation. -1 means
        		// none was found for that rect.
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

	// set up the PDF view and the selection rectangle
	private Context context;
	private ViewGroup container;
	private SelectRectView selectRectView;

	public void initPDFView(ViewGroup container) {
		// Any failure while building the GL view or the selection rectangle is only logged.
		// Registration and the hand-write view below still run afterwards.
		try {
			GLConfiguration.checkConfiguration();
			this.view = new GLView(getController());
			LayoutUtils.fillInParent(container, view.getView());
			container.addView(view.getView());
			this.container = container;
			// context is assigned in onCreateImpl, so this must run after creation.
			selectRectView = new SelectRectView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(//
					LinearLayout.LayoutParams.WRAP_CONTENT, //
					LinearLayout.LayoutParams.WRAP_CONTENT//
					);
			this.container.addView(selectRectView, lp);
		} catch (Throwable th) {
			Log.v("IAppPDFActivity", "initPDFView method found error");
		}
        // readOnly is read from the intent in onCreateImpl. In read-only mode, registration and
        // the hand-write view are skipped.
        if(!this.readOnly) {
            registerApp();
            initHandWriteView();
        }

	}

	// Insert a handwritten signaturePad by position
	public void insertHandWriteAnnotation(int pageNo, float X, float Y, float width, float height, String fileName,
			String description, String addDate, String strOrder) {
		// This overload always passes 1 as the order argument.
		insertHandWriteAnnotation(pageNo, X, Y, width, height, fileName, description, addDate, 1, strOrder);
	}

	protected void insertHandWriteAnnotationWithPNG(int pageNo, float X, float Y, float width, float height, String imgPath, Bitmap bitmap, String info, String currtime) {
        // A new manager replaces any existing one on every call, unlike the lazily created one
        // used by the lookup methods.
        pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
        RectF  pageBounds = pdfEditManager.getPageBounds(pageNo);
        int pageWidth = (int) pageBounds.width();
        int pageHeight = (int) pageBounds.height();

		int intPageRotate = pdfEditManager.getPageRotate(pageNo);

		// The insert call takes PDF user space, origin at the bottom left, while X and Y are
		// measured from the top left of the page as shown. Each case maps the box for the page's
		// rotation. With rotation 0, a page height of 842, Y 100 and height 50, the bottom edge
		// becomes 842 - 50 - 100 = 692. For 90 and 270, X/Y and width/height swap. Any other
		// rotation value inserts nothing.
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
		pdfEditManager.insertLineByPos(getCurrentPageNo(), startX, startY, stopX, stopY, userName);
	}

	// Insert a photo into the field
    public void insertPhotoIntoPDF(String filepath,  String fieldName) {
    	// 先看文件是否存在
    	File imgfile = new File(filepath);
    	// A missing image file is logged and ignored, with no message to the user.
    	if (!imgfile.exists()) {
    		Log.d("PdfDebug", "图片文件不存在！");
    		return;
    	}
    	// The insert only happens while progressBarStatus is 0. Otherwise the call does nothing.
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

	protected void insertSignatureInField(String sealImage_path, float scale) {
		pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
        pdfEditManager.insertImageInField(sealImage_path, signatureField1, scale);
	}

	protected String insertSignatureInText(Bitmap seal_bitmap, String text, float scale) {
		if (seal_bitmap != null) {
			String filePath = FileUtils.getPdfWriteImagePath();
	        boolean iscreated = FileUtils.saveImage(seal_bitmap, filePath, Bitmap.CompressFormat.JPEG, null);
	        if (iscreated) {
	        	// The size placed in the text is the bitmap size times scale: a 200x100 bitmap at
	        	// 0.5 becomes 100x50.
	        	float seal_width = seal_bitmap.getWidth() * scale;
	        	float seal_height = seal_bitmap.getHeight() * scale;
	    		if (pdfEditManager == null) {
	    			pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
	    		}
	    		pdfEditManager.insertImageInText(filePath, text, seal_width, seal_height);
	    		// Returns the saved JPEG path, or null if there is no bitmap or saving fails.
	    		return filePath;
	        }
		}
        return null;
	}

	// Inserts a voice comment by location information
    protected void insertSoundAnnotation(String imgfilename, int pageNo, float touchX, float touchY, String Wavfilename,
											byte[] bytes, int nChannels, int nBlockAlign, int nAvgBytesPerSec, String AddTime) {
		int click_X = 10;
		int click_Y = 9;
		pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
		RectF  pageBounds = pdfEditManager.getPageBounds(pageNo);
		int pageWidth = (int) pageBounds.width();
		int pageHeight = (int) pageBounds.height();

		int intPageRotate = pdfEditManager.getPageRotate(pageNo);

		// The touch point is nudged by the fixed 10/9 offsets and then flipped for the rotation.
		// With rotation 0, a touch at (100, 200) and a page height of 842, the icon goes to (110,
		// 633). Page sizes are cast to int first, so fractional page sizes are truncated.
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
    	int click_X = 10;
    	int click_Y = 9;
		pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
		RectF  pageBounds = pdfEditManager.getPageBounds(pageNo);
		int pageWidth = (int) pageBounds.width();
		int pageHeight = (int) pageBounds.height();

		int intPageRotate = pdfEditManager.getPageRotate(pageNo);

		// Uses the same offset and rotation mapping as insertSoundAnnotation. An unlisted rotation
		// adds no annotation.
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

        // The same rotation mapping as the PNG insert. With rotation 180, a page width of 595, X
        // 100 and width 200, the left edge becomes 595 - 100 - 200 = 295. Rotations other than 0,
        // 90, 180 and 270 insert nothing.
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
        // Coordinates are passed on as given, with no rotation or y-flip, unlike
        // insertVectorAnnotation.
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
		// Any non-zero result from the manager counts as modified.
		return pdfEditManager.isDocumentModified() == 0 ? false : true;
	}

	// Jump to page
	public void jumpToPage(int pageNumber) {
		getController().jumpToPage(pageNumber, 0, 0, false);
	}

	// screen lock or screen rotation
	public boolean canLockScreen = false;

	public void lockScreen() {
		// The orientation is pinned only when rotation is still UNSPECIFIED. canLockScreen records
		// whether that happened.
		if (getController().getBookSettings().rotation == BookRotationType.UNSPECIFIED) {
			canLockScreen = true;
		} else {
			canLockScreen = false;
			return;
		}
		Display displays = this.getWindowManager().getDefaultDisplay();
		// A display with width less than height becomes portrait. Square or wider displays become
		// landscape.
		boolean w_h = displays.getWidth() < displays.getHeight();
		if (w_h) {
			SettingsManager.setBookRotation(this.getController().getBookSettings(), BookRotationType.PORTRAIT);
		} else {
			SettingsManager.setBookRotation(this.getController().getBookSettings(), BookRotationType.LANDSCAPE);
		}
	}

	public static float densityCoefficient;// density factor
	public static String userName = "admin";// User name
	public String signatureField1 = "Signature1";// Signature Field Name

	/**
	 * Setting Exception Capture
	 */
	public static CrashHandler crashHandler = null;

	@SuppressLint("UseSparseArrays")
	@Override
	protected void onCreateImpl(Bundle savedInstanceState) {
		// These static caches are shared by all instances and are replaced on every creation, so
		// data cached by an earlier activity is dropped.
		pageRatotes = new HashMap<Integer, Integer>();
		docRatotes = new HashMap<Long, HashMap<Integer, Integer>>();
		pageBounds = new HashMap<Integer, RectF>();
		docBounds = new HashMap<Long, HashMap<Integer, RectF>>();
		pageHandles = new HashMap<Integer, Long>();
		docHandles = new HashMap<Long, HashMap<Integer, Long>>();
		progressBarStatus = 0;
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
		// The iAppPDF files directory is cleared before the temp directories are created.
		clearDirectory(getFilesDir() + "/iAppPDF");
		createTempDirs();
		boolean creatLog = true;
		// Crash logging is on by default. Only NEEDCRASH=true turns it off.
		if (getIntent().hasExtra("NEEDCRASH")) {
			creatLog = !getIntent().getBooleanExtra("NEEDCRASH", false);
		}

		if (creatLog) {
			crashHandler = CrashHandler.getInstance();
			String appFolder = AlmetixConstant.FILEDIR_PATH;
			crashHandler.init(context, appFolder + "/log/", "");
		}
		uiHandler = new InnerHandler();
		initDeleteButton();
		// A stub view means onDestroyImpl always has a view to call, even if initPDFView never
		// ran.
		view = ViewStub.STUB;
		// ONLYREAD must be present before initPDFView is called to take effect.
		if (getIntent().hasExtra("ONLYREAD")) {
			readOnly = getIntent().getBooleanExtra("ONLYREAD", false);
		}
	}

	@Override
	protected void onDestroyImpl(boolean isFinishing) {
		view.onDestroy();
	}

}

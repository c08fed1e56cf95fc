package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.almetix.iapppdf.common.settings.SettingsManager;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.Page;
import com.almetix.iapppdf.core.ViewState;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfPage;
import com.almetix.iapppdf.droids.mupdf.codec.PageText;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iapppdf.emdev.ui.uimanager.IUIManager;
import com.almetix.iapppdf.ui.viewer.viewers.SelectRectView;
import com.almetix.iapppdf.ui.viewer.views.AreaView;
import com.almetix.iapppdf.ui.viewer.views.MyPrintDocumentAdapter;
import com.almetix.iapppdf.ui.viewer.views.MyRectView;
import com.almetix.pdfservice.Annotation;
import com.almetix.pdfservice.PageViewMode;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

/**
 * Viewer activity for PDF documents. It opens annotation and signature tools, renders pages to
 * bitmaps, edits form fields and holds the listeners the viewer calls back.
 */
@SuppressLint("NewApi")
public class IAppPDFActivity extends AbstractActionActivity<IAppPDFActivity, ViewerActivityController>{
	// 当前文件名
    public static String fileName;
    // 屏幕宽度
    public static float actWidth = 0;
 	/**
 	 * These three flags are static. setAnnotOpeFalse keeps at most one of them true.
 	 */
 	public static boolean isSound = false;      // 是否能够进行声音批注添加
 	public static boolean isFinger = false;     // 是否能够进行指纹批注添加
 	public static boolean isAnnotation = false; // 是否能够进行文字添加
 	public static String[] fonts = null; 		// 存放字体要求
 	public boolean isSupportEbenT7Mode = false; // 是否支持E拍通7寸、10寸开发的笔批注
 	public boolean isEbenT9 = false;            // 是否运行于(支持或者模拟) 嵌入式设备-e拍通9寸笔或盖章按手印
 	public boolean isUseEbenSDK = false;        // 是否使用E拍通SDK笔批注
 	
 	private LongTouchAnnotState longTouchAnnotState = LongTouchAnnotState.DELETE;
 	public boolean isLongTouchSelectState = false;
 	
 	private float longTouchTime = 1;
	
	/**
	 * Static and shared across instances. It is sent with the save broadcast.
	 */
	public static String userName = "admin";       // 全局用户名
	
	public String copyRight = "";                   // 版权信息
	
	public static PageViewMode pageViewMode = PageViewMode.VSCROLL;
	
	public boolean isLocked = false;
	
	public String field = signatureField2;
	
	private SelectRectView selectRectView;
	
	public MyRectView rectView;
	
	private AreaView areaView;
    
    public OnLocalSignatureListener onLocalSignatureListener;
    
    private OnScrollChangeListener scrollChangeListener;
    
    private OnSignatureListener signatureListener;
    
    private ViewGroup container;
    
    public IView view;
    
    public SelectStateListener onSelectStateListener;
    
    private LinearLayout popupLayout;
    
    public float screenHeight;
    
    public int msgLoadingStringId;
    
    public OnPageLongPressListener onPageLongPressListener;
    
    public TouchReadOnlyListener touchReadOnlyListener;
    
    public PDFEditManager pdfEditManager;
    
    public OnMuPdfExceptionListener mupdfExceptionListener;
    
    public OnSynchronizationOptionListener synchronizationOptionListener;
    
    public OnVerifyKGSignatureCompleteListener verifyKGSignatureCompleteListener;
    
    public OnTouchKGSignatureListener touchKGSignatureListener;
    
    public OnViewTouchAddAnnotListener viewTouchAddAnnotListener;
    
    public OnViewTouchShowAnnotListener viewTouchShowAnnotListener;
    
    private OnPageChangeListener pageChangeListener = null;
    
    public DelDifUserListener delDifUserListener;
    
    private boolean isZooming = false;
    
    private boolean readOnly = false;
    
    public LongTouchAnnotListener onLongTouchAnnotListener;
    
    private Context context;
    
    private Toast toast;
    
    @Override
	protected void onPauseImpl(boolean isFinishing) {
		// Pause and resume are forwarded to the shared UI manager instance.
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
		// Only one AreaView is attached at a time; the earlier one is removed first.
		if (areaView != null) {
			container.removeView(areaView);
		}
		int pdfViewHeight = view.getHeight();
		int pdfViewWidthg = view.getWidth();
		// For a single page in vertical scroll mode, the area overlay is shortened to the page's
		// on-screen height when that is less than screenHeight, so it does not extend past the
		// page.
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
		// The three add modes are exclusive: every flag is cleared before exactly one is set.
		setAnnotOpeFalse();
		isFinger = true;
		
		// On Eben T9 devices the prompt toast is not shown.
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
		// Nothing happens in either Eben pen mode, since those modes handle pen input another way.
		if(!isSupportEbenT7Mode && !isUseEbenSDK){
			if(handwrite!=null){
				handwrite.setCopyRight(this, copyRight);
				// In vertical scroll mode, handwriting is confined to the currently visible page
				// rects.
				if(pageViewMode == PageViewMode.VSCROLL){
					handwrite.setHandwriteBounds(getVisiblePageRects());
				}
				container.addView(overlay);
				// The screen is marked locked and then locked while the overlay is on top.
				isLocked = true;
				lockScreen();
				// Reads the view's current width, color and type and passes them back through its
				// setters.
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
		showLocateSignature(bitmap, 0 , false, computeDisplayRect(4, bitmap));
	}
	
	/**
	 * 签章 定位骑缝章
	 * @param bitmap 骑缝章截取bimtap
	 * @return void<br>
	 */
	public void openLocatePerforationSignature(Bitmap bitmap) {
		showLocateSignatureWithMode(bitmap, 2, -1, false, computeDisplayRect(0, bitmap));
	}

	/**
	 * 签章 定位签章 根据rectF坐标点画章
	 * @param bitmap : 签章图片
	 * @param rectF : 画章的页面位置
	 * @return void<br>
	 */
	public void openPNGLocateSignature(Bitmap bitmap, RectF rectF) {
		// A null rect falls back to the computed display rect.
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
		MuPdfDocument mMuPdfDocument = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
		int pageCount = mMuPdfDocument.getPageCount();
		Page page = getController().getDocumentModel().getCurrentPageObject();
		ViewState mViewState=ViewState.get(getController().getDocumentController());
		// The output size comes from the current page's bounds at zoom 1, whatever page is
		// rendered.
		RectF mPageSize = page.getBounds(1);
    	// Passed as the region to render, spanning 0..1 on both axes.
    	RectF r = new RectF(0, 0, 1f, 1f);
    	Bitmap mBitmap = null;
    	// Only the upper bound is checked. An index at or beyond pageCount returns null.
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
		MuPdfDocument mMuPdfDocument = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
		int pageCount = mMuPdfDocument.getPageCount();
		Page page = getController().getDocumentModel().getCurrentPageObject();
		ViewState mViewState=ViewState.get(getController().getDocumentController());
		RectF mPageSize = page.getBounds(1);
    	RectF r = new RectF(0, 0, 1f, 1f);
    	Bitmap bitmap = null;
    	ArrayList<Bitmap> mBitmaps = new ArrayList<Bitmap>();
    	// Page numbers run 1..pageCount here, while getPage takes the zero-based index. Every page
    	// is rendered at the current page's size, and all bitmaps are held in memory together.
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

		PrintManager printManager = (PrintManager) this.getSystemService(PRINT_SERVICE);
		String jobName = "iAppPDF Document";
		int pCount = getPageCount();
		PrintAttributes printAttributes = new PrintAttributes.Builder().build();
		printManager.print(jobName, new MyPrintDocumentAdapter(this,pCount), printAttributes);
	}
	
	public void printDocumentByShare() {
		Intent mIntent = new Intent(Intent.ACTION_VIEW);
	    mIntent.setPackage("com.dynamixsoftware.printershare");
	    // Needs the launching intent to carry data. Its path is re-wrapped as a file URI for the
	    // viewer app.
	    mIntent.setDataAndType(Uri.fromFile(new File(getIntent().getData().getPath())),"application/pdf");
	    startActivity(mIntent);
	}
	
	/**
	 * 刷新文档 
	 * 将要重新渲染PDF文档，重新加载PDF
	 * @return void<br>
	 */
	public void refreshDocument() {
		// Each call builds a fresh PDFEditManager and replaces any earlier one in the field.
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
			// The field is cleared so that a second call does nothing.
			rectView = null;
		}
	}
    
    /**
     * 移除缩略图
     * @return void<br>
     */
    public void removeThumnailsView() {
        // A popup that is attached but not shown is kept and stays referenced.
        if (popupLayout != null && popupLayout.isShown()) {
        	container.removeView(popupLayout);
        	popupLayout = null;
        }
    }
    
    public void reopenDocument(IAppPDFActivity pActivity, Uri pURI, String pPassword){
		// The controller is re-created for the new URI before decoding starts with the password.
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
			// Reuses an existing PDFEditManager and creates one only when none exists.
			pdfEditManager = new PDFEditManager(getIntent(),this, getController());
		}
		int result = pdfEditManager.saveAsDocument(savePath);
		
		// -1 is the only failure value. Any other result counts as success and is broadcast.
		if (result == -1) {
			return false;
		} else {
			Intent localIntent = new Intent("com.almetix.iapppdf.broadcast.saveaspdf");
			localIntent.putExtra("filePath", savePath);
			// Lets receivers in apps that are in the stopped state get the broadcast too.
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
		pdfEditManager = new PDFEditManager(getIntent(),this, getController());
		pdfEditManager.saveDocument();
		// The success broadcast is sent after saveDocument returns, with no result check, and this
		// method always returns true.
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
			// Stops any running scroll first so it cannot move the view after the jump.
			getController().getView().forceFinishScroll();
		}
		getController().getView().scrollTo(x, y);
	}

	public void searchText(String searchTxt)
	{
		// Highlighting is turned off before the search starts. The flag is static and shared by
		// all decode services.
		DecodeServiceBase.isNeedHighlight=false;
		getController().searchText(searchTxt,"false");

	}

	/**
	 * 截取选择滑动的文字和框
	 * @return void<br>
	 */
	public void selectText(float startX, float startY, float startX2, float startY2, LinkedList<PageText> array, LinkedList<PageText> resultsPaint, float pageH, float contentHeight) {
		if(selectRectView.getVisibility()!= View.VISIBLE){
			selectRectView.setVisibility(View.VISIBLE);
		}
    	for(PageText pText : array){
    		// Empty characters and single spaces are never selected.
    		if(!TextUtils.isEmpty(pText.getCodeValue()) && !pText.getCodeValue().equals(" ")){
    			// 解析这个字的坐标点
    	        float centerY=(pText.getCodeRectF().top + pText.getCodeRectF().height()/2);
    	        // Each character is tested as a 10-unit band around its vertical centre, not its
    	        // full box. For example, a glyph whose centre is at y=100 becomes the band
    	        // 95..105, so tall glyphs are not cut off by line spacing.
    	        RectF textRect = new RectF(pText.getCodeRectF().left, centerY-5, pText.getCodeRectF().right, centerY+5);
    	        // The selection area spans the full width actWidth, from pageH down to
    	        // contentHeight. actWidth is static, so it must be set before selection starts.
    	        RectF rectF = new RectF(0, pageH, actWidth, contentHeight);
    	        
    	        boolean isContain = new RectF(rectF).contains(textRect); // 区域包含
    	        // intersect() changes the rect it is called on, so it runs on a copy to leave
    	        // rectF intact.
    	        boolean isIntersect = new RectF(rectF).intersect(textRect); // 区域相交
    	        if(isContain){ // 若在这个区域中,则 resultsPaint添加一个

    	        	// Matches are appended. resultsPaint is never cleared here, so the caller
    	        	// decides whether results from earlier calls remain.
    	        	resultsPaint.add(pText);
    	        }else if(isIntersect){ // 若未在区域中但已经相交,则开始判断坐标点
    	        	// A character that only intersects the band is dropped when it lies past the
    	        	// drag end (right of startX2 and below startY2) or before the drag start (left
    	        	// of startX and above startY). Otherwise it is kept.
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
		setAnnotFlagByType(isOnlyRead, "", "");
	}
	
	/**
	 * 设置所有的批注可见性，false: 不可见，true：可见
	 * @param isVisible
	 */
	protected void setAllAnnotationsVisible(boolean isVisible){
		MuPdfDocument mMuPdfDocument = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
		int pageCount = mMuPdfDocument.getPageCount();
		for (int i = 0; i < pageCount; i++) {
			// Visibility is set per page through the native document handle, for indices
			// 0..pageCount-1.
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
		MuPdfDocument mMuPdfDocument = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
		int pageCount = mMuPdfDocument.getPageCount();
		
		// Creates the edit manager lazily because getPageHandle needs one.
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
				// The author from the FDF info (field 1 of the parsed array) wins. Only when it is
				// empty is the annotation's own author read.
				if(author.equals("")){ // 本地批注
					author = MuPdfDocument.getAnnotAuthor(annots[j]);
				}

				// 有作者的批注才更改flag
				if(!author.equals("")){
					if (isVisible) {
						// In PDF annotation flags, 2 is Hidden. Writing 0 clears every flag, not
						// only Hidden.
						MuPdfDocument.setAnnotFlag(annots[j], 0);
					} else {
						MuPdfDocument.setAnnotFlag(annots[j], 2);
					}
				}
			}

			// Each page is updated right after its flags change.
			pdfEditManager.updatePage(i);
		}
	}
    
	/**
	 * 为可用复选框添加指定状态
	 * @param fieldName:复选框名称<br>
	 * @param state:要设置的状态<br>
	 */
	protected void setCheckFieldState(String fieldName, int state) {
		String fieldNameUTF8 = null;
		try {
			// Encodes with the platform default charset and decodes as UTF-8. If this throws,
			// fieldNameUTF8 stays null and null goes to the lookup.
			fieldNameUTF8 = new String(fieldName.getBytes(),"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		pdfEditManager = new PDFEditManager(getIntent(),this, getController());
		long field = pdfEditManager.hasFieldInDocument(fieldNameUTF8);
		// The lookup uses 1, not 0, as its not-found value. Any other value is treated as a field.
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
		// fonts is static, so this setting applies to every instance of the activity.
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
		// Registering a listener also turns on long-touch selection. Nothing here turns it off.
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
		// Only ever sets the flag to true. Nothing in this class clears it.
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
		pdfEditManager = new PDFEditManager(getIntent(),this, getController());
		long pageHandle = pdfEditManager.getPageHandle(pageIndex);
		// A null array means the group was not found. Otherwise selectIndex must be a valid index
		// into the returned array.
		long[] fields = MuPdfDocument.getFieldsInPage(pageHandle, groupField);
		if (fields != null) {
			pdfEditManager.setCheckFieldState(pageIndex, fields[selectIndex]);
		}else{
			Log.d("Kevin", "radio field : "+groupField +" not found ");
		}
	}
	
    public static interface DelDifUserListener{
		public void onDel();
	}
    
    public static interface LongTouchAnnotListener{
    	/**
    	 * 跟当前点击的坐标产生监听
    	 * @param x
    	 * @param y
    	 */
		public void onTouchBack(float x, float y);
	}
    
    public static interface OnLocalSignatureListener{
		public void onLocalSingatureFinish(String sealName,float left,float top,float width,float height,int pageNo);
	}
    
    public static interface OnMuPdfExceptionListener{
    	public void onMuPdfFileFormatException();
    	public void onMuPdfFileDamageException();
    	public void onMuPdfPasswordException();
    }
    
	public static interface OnPageChangeListener {
		public void onPageChange(String currentPage);
	}
	
	public static interface OnPageLongPressListener{
		public boolean onPageLongPress(float x, float y); 
	}
	
    public static interface OnScrollChangeListener {
		public void onScrollToDocBottom();
		public void onScrollToDocTop();
	}
    
    public static interface OnSignatureListener{
		/** 点击删除按钮接口：返回id和类型<br>
		 * @param id:标识<br>
		 * @param type:类型<br>
		 * @return void<br>
		 */
    	public void onClickDelBtn(String id, long type);
		/** 删除接口<br>
		 * @param isExitEdit:是否退出编辑<br>
		 * @param type:类型<br>
		 * @return void<br>
		 */
    	public void onDelete(boolean isExitEdit, int type);
	}
    
    public static interface OnSynchronizationOptionListener {
    	public void onDeleteAnnot(String oldFdfString);
    	public void onFling(float velocityX, float velocityY, Rect bounds);
		public void onInsertHandwriteAnnot(int layerIndex, String info,float offsetx, float offsety, float actionseq_x, float actionseq_y, String owerpassword,String strpdfpath,String bmppath,String outpdfpath);
		public void onInsertTextAnnot(int pageindex,String info, float actionseq_x, float actionseq_y, String word ,String strpdfpath,String outpdfpath);
		public void onInsertVectorAnnot(int layerIndex, String info,float offsetx, float offsety, float actionseq_x, float actionseq_y,String styles, String strpdfpath, String outpdfpath, boolean closePath);
		public void onScroll(int scrollX, int scrollY);
		public void onScrollFinished(int scrollX, int scrollY, boolean isScroll);
		public void onUpdataTextAnnotRect(String newFdfInfo, int nPointNo, float actionseq_x, float actionseq_y);
		public void onUpdateHandwriteAnnot(String strNewXfdf,int layerIndex,float actionseq_x,float actionseq_y);
		public void onUpdateTextAnnotContent(String newFdfInfo, String content);
	}

	public static interface OnTouchKGSignatureListener {
		public void onTouchKGSignature(int type, long fieldKey);
	}
	
	public static interface OnVerifyKGSignatureCompleteListener {
		public void onResult(boolean isSuccess, Map<String, String> result);
	}
    
    public static interface OnViewTouchAddAnnotListener{
		/**
		 * 点击屏幕空白处事件
		 * @param left
		 * @param top
		 */
		public void onTouch(float left, float top);
	}
    
    public static interface OnViewTouchShowAnnotListener {
    	public void onTouchSoundAnnot(Annotation annotation);
    	public void onTouchTextAnnot(Annotation annotation);
	}
    
    /**
     * 长按后的处理模式
     *
     */
    public static enum LongTouchAnnotState{
    	NONE, // 不删除不创建
    	DELETE, // 删除
    	SELECTTEXT // 选择文字
    }
    
    public static interface SelectStateListener{
    	public void onSelectState(boolean state);
    }
    
    public static interface TouchReadOnlyListener {
    	public void onTouchBack();
	}
}

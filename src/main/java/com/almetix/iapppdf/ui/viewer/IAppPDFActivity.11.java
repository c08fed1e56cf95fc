package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.almetix.iapppdf.common.bitmaps.ByteBufferBitmap;
import com.almetix.iapppdf.common.settings.types.PageAlign;
import com.almetix.iapppdf.company.common.CommonMethodAndStringUtil;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.ViewState;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfPage;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iapppdf.ui.viewer.viewers.GLView;
import com.almetix.iapppdf.ui.viewer.views.HorizontalScrollViewAdapter;
import com.almetix.iapppdf.ui.viewer.views.LocateSignatureView;
import com.almetix.iapppdf.ui.viewer.views.MyHorizontalScrollView;
import com.almetix.pdfservice.Annotation;
import com.almetix.pdfservice.PageViewMode;
import com.almetix.signature.commen.FileUtils;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 类名称 : IAppPDFActivity<br>
 * 类描述 : PDF阅读器Activity<br>
 */
@SuppressLint("NewApi")
public class IAppPDFActivity extends
		AbstractActionActivity<IAppPDFActivity, ViewerActivityController>

{
    public IView view;

    public static int progressBarStatus = 0 ;

    public static int goToPageDirection = 0;

    /**
     * 插入手写批注PageNo
     */
    public int insertPageNo;

    public static HashMap<Integer, RectF> pageBounds;


    public static PageViewMode pageViewMode = PageViewMode.VSCROLL;


    public static String userName = "admin";

    private Context context;
    public static float actWidth = 0;
    public static float actHeight = 0;
    public static float imagezoom = 0;
    public String savePath;
    public String field = signatureField2;
    private String annotInfo;
    public static int offset;
    public PDFEditManager pdfEditManager;


    protected String keySN;

    private PDFHandWriteView handWriteView;

	public boolean isSupportEbenT7Mode = false;
	
	public static int delVertorFlag = 0;
	public static int insertVertorFlag = 0;
	public static float densityCoefficient;
	public SparseArray<ByteBufferBitmap> thumnails;
	public MyHorizontalScrollView thumnailView;
	private HorizontalScrollViewAdapter horizontalAdapter;// 水平Menu的Adapter
	private	ImageView drawingImageView;
	private LocateSignatureView locateSignatureView;
	private ViewGroup container;
	private PopupWindow popupWindow;
	public OnLocalSignatureListener onLocalSignatureListener;
	public DelDifUserListener delDifUserListener;
	
	public boolean isLocked = false;
	
	public static int getPDFSignatureLengthMix() {
		return 4096;
	}
	
	private boolean readOnly = false;

	ActivityHandler handler = new ActivityHandler(this);
	
	protected static void sendDataToServer(String info) {

	}
	
	protected void getCertificate(){

	}

    
    private void savePerforationSeal(RectF area, boolean isSide) {
	
				if (pdfEditManager == null) {
					pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
				}
				updatePageInfo();
    	
	    	
	    	// Position is computed from the area's top-left shifted by 4 on both axes. Only the y
	    	// value is passed on to the seal writers.
	    	float[] insertPos = getInsertXY(area.left - 4, area.top - 4, true, 0);
	    	drawingImageView.setDrawingCacheEnabled(true);
	    	Bitmap bitmap = drawingImageView.getDrawingCache();
	    	// A null drawing cache means nothing is written and the overlay views stay in place.
	    	if(bitmap!=null){
	    		if(isSide){
	    			doSavePerforationSideSeal(bitmap,insertPos[1]);
	    		}else{
	    			doSavePerforationDivSeal(bitmap,insertPos[1]);
	    		}
	    	}
    	
    }
    
    private void showConfirmPopup(View plugin, final RectF area, final int type){
    	// Only one confirm popup is shown at a time. A previous one is closed before the new one
    	// replaces the field.
    	if(popupWindow!=null){
    		popupWindow.dismiss();
    	}
    	// Padding scales with screen density, so both buttons keep the same physical size on every
    	// display.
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
    	// Both buttons share one GradientDrawable instance.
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
				// Converts view pixels to page units. For example, actWidth 600 with a view width
				// of 1200 gives a scale of 0.5, so a 200x100 area becomes 100x50.
				float scale = ((float)actWidth ) / view.getWidth();
		    	float area_rect_width = area.width() * scale;
		    	float area_rect_height = area.height() * scale;
		    	Log.d("tbz","actWidth = "+actWidth + ", view width = "+view.getWidth());
        		Log.d("tbz","scale = "+scale);
        		Log.d("tbz","area_rect_width = "+area_rect_width + ", area_rect_height = "+area_rect_height);
		    	String path = FileUtils.getPdfWriteImagePath();
		    	drawingImageView.setDrawingCacheEnabled(true);
		    	Bitmap writeBitmap = drawingImageView.getDrawingCache();
		    	if(writeBitmap!=null){
		    		// The cached drawing is resized to the area's size in page units before saving
		    		// as JPEG. The cache is switched off after use so the next capture is fresh.
		    		Bitmap bp = com.almetix.signature.commen.BitmapUtil.getSizedBitmap(writeBitmap, (int)(area_rect_width), (int)(area_rect_height));
		    		boolean flag = FileUtils.saveImage(bp, path, CompressFormat.JPEG, null);
		    		drawingImageView.setDrawingCacheEnabled(false);
		    		if(flag){
		    			// Type 0 writes the image into the PDF itself (dividing by imagezoom). Any
		    			// other type only hands the file and position to onLocalSignatureListener.
		    			if(type==0){
		    				pdfEditManager.insertImageByPos(path, insertPageNo, insertPos[0], insertPos[1], area_rect_width/imagezoom , area_rect_height/imagezoom, userName, keySN);
		    			}else{
		    				onLocalSignatureListener.onLocalSingatureFinish(path,area_rect_width,area_rect_height,insertPos[0],insertPos[1],insertPageNo);
		    			}
		    			
		    		}
		    	}
		    	// The overlays are removed whether or not saving succeeded, matching the cancel
		    	// path.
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
		// Uses a non-null background so the popup can be dismissed by touching outside it or by
		// pressing back.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(plugin); 
    }
    
    /**
     * Renders pages from..to inclusive and keys each bitmap by its page index.
     */
    private SparseArray<ByteBufferBitmap> renderThumbnails(int targetW,
	    int from, int to) {
	SparseArray<ByteBufferBitmap> thumbnails;
	DecodeServiceBase base = (DecodeServiceBase) getController()
		.getDecodeService();

	MuPdfDocument doc = ((MuPdfDocument) base.document);

	thumbnails = new SparseArray<ByteBufferBitmap>();
	ViewState vs = ViewState.get(getController().getDocumentController());
	// The unit rect covers the whole page, so each thumbnail shows the full page.
	RectF tempEvNormalizedRectF = new RectF(0, 0, 1, 1);

	for (int i = from; i <= to; i++) {
	    RectF bounds = getController().getDocumentModel()
		    .getPageObject(i).getBounds(1);

	    // Keeps the page's aspect ratio. For example, targetW 100 on a 600x800 page gives targetH
	    // 133, since the cast truncates 133.3.
	    int targetH = (int) (targetW * bounds.height() / bounds.width());
	    MuPdfPage mupdfPage = (MuPdfPage) doc.getPage(i);
	    ByteBufferBitmap ret = mupdfPage.renderBitmap(vs, targetW, targetH,
		    tempEvNormalizedRectF);

	    thumbnails.put(i, ret);
	}
	return thumbnails;
    }

    private void insertImageBatch(String signatureId,int insertPageNo,File writeFile,float signature_x,float marginLeft,float marginBottom,String keySN){
    	// Out-of-range page numbers are ignored silently.
    	if(insertPageNo<getPageCount()){
	    	RectF pageRectF = pdfEditManager.getPageBounds(insertPageNo);
	    	// Overwrites the shared static page size with this page's size.
	    	actWidth = pageRectF.width();
	    	actHeight= pageRectF.height();
	    	float zoom = ((GLView)view).getBase().getZoomModel().getZoom();
	    	// Converts margins from zoomed view pixels to page units. For example, page width 600,
	    	// view width 1200 and zoom 2 give 0.25, so a margin of 80 becomes 20.
	    	float scale = ((float)actWidth) / view.getWidth() / zoom;
	        float rect_width = marginLeft * scale;
	        float rect_height = marginBottom * scale;
	        float left = actWidth - marginLeft;
	        // A missing image file is only logged; nothing is inserted.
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

	    public interface OnPageChangeListener
	    {

		public void onPageChange(String pageno);

	    }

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
						// The timestamp in the name keeps each save path distinct. Message 41
						// later writes into this same path.
						savePath = "mnt/sdcard/test" + System.currentTimeMillis() + ".pdf";
						pdfEditManager.insertSignature(annotInfo ,field,savePath,
								"123456", cert,2,keySN);
						pdfEditManager.refreshDocument();


						break;
					case 41:// 传签名值
						b = msg.getData();
						value = b.getString("sign");
						// Depends on a preceding message 40 having set savePath. The signature
						// value is written at the static offset.
						CommonMethodAndStringUtil.replace(savePath, value, offset);
						break;
				}
			}
		}

    /**
     * Static class with a weak reference, so queued messages do not keep the activity alive.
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
		    case MSG_ENHANCESECURITYOPENFAIL:// 加密文件打开失败统一处理
			String fileTemp = (String) msg.obj;
			// Reopens the document from the file path carried in msg.obj. The intent is replaced
			// so later getIntent() callers, such as PDFEditManager, see the new URI.
			Uri fileUriTemp = Uri.fromFile(new File(fileTemp));
			activity.getController().afterCreate(activity, fileUriTemp);
			activity.getController().startDecoding("");
			activity.setIntent(new Intent(Intent.ACTION_VIEW, fileUriTemp));
			break;

		    case MSG_REFRESHPAGE:
			activity.refreshDocument();
			break;

		    case MSG_SAVEDOCUMENT:
			    activity.removeVectorDialog();

				activity.saveDocument();
				// The broadcast goes out only after saveDocument returns.
				activity.sendBroadcast(new Intent("com.almetix.iapppdf.broadcast.savesignfinish"));
				break;

		    case MSG_INSERTVECTORFAIL:
			activity.dismissProgressDialog();
			break;

		    case MSG_INSERTVECTORINREADONLY:

			activity.showToastText(0,"当前版本为只读版本...");
			break;

		    case MSG_SHOWSIGNATUREMENU:
			int textSize = msg.arg1;

			activity.horizontalAdapter=new HorizontalScrollViewAdapter(activity.context,activity.thumnails);
			activity.horizontalAdapter.setTextSize(textSize);
			activity.thumnailView.hideProgressView();
			activity.thumnailView.initData(activity.horizontalAdapter);
			break;
		    // Sent by ClearVectorThread when at least one annotation was changed. It unlocks the
		    // view, refreshes the page and clears delVertorFlag.
		    case MSG_MUPDFUPDATESIGNATUREFAIL:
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
			// Sent when matching annotations existed but none belonged to userName. The listener,
			// if set, replaces the default toast.
			case MSG_DELVERTORFAIL:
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

			PDFHandWriteView writeView = (PDFHandWriteView)msg.obj;
			writeView.unLockView();
			writeView.doClearHandwriteInfo();

			activity.isLocked = false;

			if(!activity.isSupportEbenT7Mode){
				activity.unLockScreen();
			}

			int pageNo = msg.getData().getInt("pageNo");
			boolean isCurrentPage = msg.getData().getBoolean("isRefresh");

			// A pending page turn counts only in single horizontal mode. goToPageDirection is a
			// signed page offset, and 0 means no jump.
			boolean hasJump =  pageViewMode == PageViewMode.SINGLEH &&  goToPageDirection!=0;

			// Refresh is skipped when jumping, since the jump brings up another page anyway.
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
				// Reset so the same turn is not applied again by a later message.
				goToPageDirection = 0;
			}

			break;
			case  MSG_MUPDFGETANNOT:{
				activity.removeVectorDialog();
				// Clears the insert flag so a new handwriting insert can start.
				insertVertorFlag = 0;
				activity.showToastText(0,"插入手写批注失败！");
				break;
			}
		}
	}
    }

	public class SignPosition{
		public float[] rect;
		public int height;
		public int pageno;
	}

	public interface OnSynchronizationOptionListener {

		void onInsertHandwriteAnnot(int pageno, String annotId, float x, float y,
									float width, float height, String author,
									String createTime, String data,
									String modifyTime);

		void onInsertVectorAnnot(int pageno, String annotId, float left, float top,
								 float right, float bottom, String author,
								 String createTime, String data,
								 boolean isSignature);

		void onUpdateHandwriteAnnot(String annotId, int pageno, float x,
									float y);

		void onDeleteAnnot(String annotId);

		void onInsertTextAnnot(int pageno, String annotId, float x, float y,
							   String content, String author,
							   String createTime);

		void onUpdataTextAnnotRect(String annotId, int pageno, float x, float y);

		void onUpdateTextAnnotContent(String annotId, String content);

		void onFling(float velocityX, float velocityY,Rect Rect);

		void onScroll(int scrollX, int scrollY);

		void onScrollFinished(int scrollX, int scrollY, boolean isTouch);

	}

	public interface OnLocalSignatureListener{
		void onLocalSingatureFinish(String signatureId, float width, float height, float x, float y, int pageNo);
	}

	public interface DelDifUserListener{
		void onDel();
	}

	public interface OnSignatureListener{
		void onDelete(boolean isSuccess, int position);

		void onClickDelBtn(String signatureId, long hander);
	}

	public interface OnTouchKGSignatureListener {
		void onTouchKGSignature(int pageno,long hander);
	}

	public interface OnVerifyKGSignatureCompleteListener{
		void onResult(boolean result,Map<String,String> infos);
	} 
	
	public interface OnViewTouchShowAnnotListener{
		void onTouchTextAnnot(Annotation annotation);
		void onTouchSoundAnnot(Annotation annotation);
	} 
	
	public interface OnViewTouchAddAnnotListener{
		void onTouch(float x,float y);
	}
	
	public interface OnPageLongPressListener{
		boolean onPageLongPress(float mMoveX, float mMoveY);
	}

	public interface LongTouchAnnotListener{
		void onTouchBack(float mMoveX, float mMoveY);
	}

	public interface OnScrollChangeListener{
		void onScrollToDocTop();
		void onScrollToDocBottom();
	}
	
	public interface OnMuPdfExceptionListener{
		void onMuPdfFileDamageException();
		void onMuPdfPasswordException();
		void onMuPdfFileFormatException();
		
	}

	public interface SelectStateListener{
		void onSelectState(boolean isSelected);
	}

	public interface TouchReadOnlyListener{
		void onTouchBack();
	}

	public enum LongTouchAnnotState {
		NONE, // 什么都没有选中的状态
		DELETE, // 删除状态
		SELECTTEXT // 选中文本状态
	}


	/**
	 * Erases the part of the user's vector annotations that falls inside the given view rectangle.
	 * Annotations are trimmed to what lies outside it or deleted when nothing remains.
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

			// Locks on this Runnable instance, so only overlapping runs of the same object are
			// serialized.
			synchronized (this){
				long[] del_list = getAnnotHandleListByRect(left, top, right, bottom);
				Log.d("Kevin", "del_list currAnnotation : ");
				if (handWriteView != null) {
					handWriteView.lockView();
				}
				int num = 0;
				for (int i = 0; i < del_list.length; i++) {
					long currAnnotation = del_list[i];
					// Entries of -1 are skipped.
					if (currAnnotation != -1) {
						// Stays set until the handler's result message clears it.
						delVertorFlag = 1;
						// Only annotations whose author equals userName are changed. Others are
						// left alone and not counted.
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
								// Cut bounds are passed as offsets from the annotation's left edge
								// (index 0) and from its index-3 edge.
								vector_data = cutVertorInfo(vector_data, rtPos[0] - annoRect[0], annoRect[3] - rtPos[1], ldPos[0] - annoRect[0], annoRect[3] - ldPos[1]);


								if(!TextUtils.isEmpty(vector_data)){
									// While progressBarStatus is nonzero the update is skipped.
									// This annotation is then not counted in num.
									if (progressBarStatus != 0)
										continue;
									pdfEditManager.updateVector("", vector_data, insertPageNo, del_list[i]);
								}else{
									// Nothing of the vector is left after cutting, so the
									// annotation is removed.
									pdfEditManager.deleteOneSignature(del_list[i]);										}

							}else{
								// Annotations without vector data are deleted outright.
								pdfEditManager.deleteOneSignature(del_list[i]);
							}
							num++;
						}
					}
				}
				// Any change triggers a page refresh on the handler. If matches existed but none
				// were changed, the no-permission path runs instead. An empty list sends nothing.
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

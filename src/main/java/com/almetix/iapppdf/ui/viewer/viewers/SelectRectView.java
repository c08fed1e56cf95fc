/*
 * Draws a text-selection overlay: a filled path built from each selected PageText's screen
 * rectangle, plus a circle-and-line handle at the start and at the end. Callers hand it the
 * selected characters with setSelectTextList, which redraws the view, and set the first and last
 * characters separately with their own setters. From those two end characters, the getters derive
 * the bounding rectangle and centre in both screen and document coordinates. They also build the
 * selected string on demand, storing each result in a field before returning it.
 */
package com.almetix.iapppdf.ui.viewer.viewers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.almetix.iapppdf.common.settings.AppSettings;
import com.almetix.iapppdf.droids.mupdf.codec.PageText;

import java.util.LinkedList;

public class SelectRectView extends View{

	/**
	 * These four fields hold the results of the getters below. Each getter call overwrites them,
	 * so a value passed to a setter lasts only until the next getter call.
	 */
	private RectF screenRect;
	private RectF docRect;
	private float[] centerScreenXy;
	private float[] centerDocXy;
	private float pointRadius;
	private float lineWidth;
	private Paint handlePaint;
	private Path selectPath = new Path();
	private Paint fillPaint = new Paint();
	private int circleColor = Color.RED;
	private int lineColor = 0x90FFFF00;
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	private PageText firstPageText;
	private PageText lastPageText;
	private String selectText;
	private LinkedList<PageText> selectTextList;
	
	public SelectRectView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public SelectRectView(Context context) {
		this(context, null);
	}

	public SelectRectView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		initPaints();
	}

	private void initPaints() {
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		displayMetrics = getContext().getResources().getDisplayMetrics();
		// The handle radius and line width are in dp. At density 2 this gives a 16px radius, a 2px
		// line and a 4px handle stroke. The stroke is fixed here, so later setLineWidth calls do
		// not change it.
		pointRadius = 8 * displayMetrics.density;
		lineWidth = 1 * displayMetrics.density;
		handlePaint = new Paint();
		handlePaint.setAntiAlias(true);
		handlePaint.setStrokeWidth(lineWidth * 2);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawSelection(canvas);
	}

	private String concatenateSelectText(){
		// Joins each item's code value in list order. A null or empty list gives an empty string.
		if (selectTextList != null && !selectTextList.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			PageText[] toArray = selectTextList.toArray(new PageText[selectTextList.size()]);
			for (int i = 0; i < toArray.length; i++) {
				builder.append(toArray[i].getCodeValue());
			}
			return builder.toString();
		}else {
			return "";
		}
	} 
	
	private void drawSelection(Canvas canvas) {
		if (selectTextList == null) {
			return;
		}
		if (selectTextList.isEmpty()) {
			return;
		}
		fillPaint.setColor(lineColor);
		handlePaint.setColor(circleColor);
		// The path is rebuilt from the list on every draw. Each rectangle is added as its own open
		// subpath, and filling closes it.
		PageText[] toArray = selectTextList.toArray(new PageText[selectTextList.size()]);
		selectPath.reset();
		for (int i = 0; i < toArray.length; i++) {
			PageText pageText = toArray[i];
			RectF select_rect = pageText.getScreen_rect();
			selectPath.moveTo(select_rect.left, select_rect.top);
			selectPath.lineTo(select_rect.right, select_rect.top);
			selectPath.lineTo(select_rect.right, select_rect.bottom);
			selectPath.lineTo(select_rect.left, select_rect.bottom);
			fillPaint.setStrokeWidth(select_rect.height());
		}
		// firstPageText and lastPageText must be set whenever the list is non-empty, because
		// drawHandles dereferences both. The handles are drawn before the fill, so the translucent
		// highlight paints over them.
		drawHandles(canvas,firstPageText,lastPageText);
		canvas.drawPath(selectPath, fillPaint);
	}
	
	/**
	 * The start handle sits at the left edge of the first character, with its circle above the
	 * top. The end handle sits at the right edge of the last character, with its circle below the
	 * bottom. Both are offset outward by lineWidth.
	 */
	private void drawHandles(Canvas canvas,PageText start,PageText end) {
		RectF select_start = start.getScreen_rect(); 
		canvas.drawCircle(select_start.left-lineWidth, select_start.top-pointRadius,pointRadius, handlePaint);
		canvas.drawLine(select_start.left-lineWidth,select_start.top, select_start.left-lineWidth, select_start.bottom, handlePaint);
		RectF select_end = end.getScreen_rect();
		canvas.drawCircle(select_end.right+lineWidth, select_end.bottom+pointRadius,pointRadius, handlePaint);
		canvas.drawLine(select_end.right+lineWidth,select_end.top, select_end.right+lineWidth, select_end.bottom, handlePaint);
	}


	public RectF getScreent_rect() {
		RectF rect = null;
		if (firstPageText!=null && lastPageText!=null) {
			rect = new RectF();
			// The horizontal edges are swapped so that left never exceeds right. For example, a
			// first left of 300 and a last right of 120 give left 120 and right 300. Top always
			// comes from the first character and bottom from the last.
			if (firstPageText.getScreen_rect().left < lastPageText.getScreen_rect().right) {
				rect.left = firstPageText.getScreen_rect().left;
				rect.right = lastPageText.getScreen_rect().right;
			}else {
				rect.right = firstPageText.getScreen_rect().left;
				rect.left = lastPageText.getScreen_rect().right; 
			}
			rect.top = firstPageText.getScreen_rect().top;
			rect.bottom = lastPageText.getScreen_rect().bottom;
			
		}
		// If either end is unset, this stores and returns null.
		this.setScreent_rect(rect);
		return screenRect;
	}


	public void setScreent_rect(RectF rect) {
		this.screenRect = rect;
	}

	public RectF getDoc_Rect() {

		RectF rect = null;
		// Mirrors getScreent_rect, but uses the PageText document coordinates instead of its
		// screen rectangle.
		if (firstPageText!=null && lastPageText!=null) {
			rect = new RectF();
			if (firstPageText.getLeft() < lastPageText.getRight()) {
				rect.left = firstPageText.getLeft();
				rect.right = lastPageText.getRight();
			}else {
				rect.right = firstPageText.getLeft();
				rect.left = lastPageText.getRight(); 
			}
			rect.top = firstPageText.getTop();
			rect.bottom = lastPageText.getBottom();
			
		}
		this.setDoc_Rect(rect);
		return docRect;
	
	}


	public void setDoc_Rect(RectF doc_Rect) {
		this.docRect = doc_Rect;
	}


	public void setCenter_screent_xy(float[] center_screent_xy) {
		this.centerScreenXy = center_screent_xy;
	}


	public void setCenter_doc_xy(float[] center_doc_xy) {
		this.centerDocXy = center_doc_xy;
	}


	public float getPointRadius() {
		return pointRadius;
	}


	public void setPointRadius(float pointRadius) {
		this.pointRadius = pointRadius;
	}


	public float getLineWidth() {
		return lineWidth;
	}


	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public int getLineColor() {
		return lineColor;
	}

	public int getCircleColor() {
		return circleColor;
	}

	public float[] getSelectCenter_screent_xy(){
		float[] outxy = new float[2];
		RectF rect = getScreent_rect();
		// A null or empty rectangle leaves {0, 0}. For example, a rectangle of 50,100,200,140
		// gives a centre of 125,120.
		if(rect != null && !rect.isEmpty()){
			outxy[0] = rect.left+rect.width()/2;
			outxy[1] = rect.top+rect.height()/2; 
		}
		setCenter_screent_xy(outxy);
		return centerScreenXy;
	}
	
	public float[] getSelectCenter_doc_xy(){
		float[] outxy = new float[2];
		RectF rect = getDoc_Rect();
		if (rect != null && !rect.isEmpty()) {
			outxy[0] = rect.left+rect.width()/2;
			outxy[1] = rect.top+rect.height()/2;
		}
		setCenter_doc_xy(outxy);
		return centerDocXy;
	}

	public String getSelectText() {
		// The text is rebuilt from the current list on each call. Any value passed to
		// setSelectText is replaced.
		setSelectText(concatenateSelectText());
		return selectText;
	}

	public void setSelectText(String selectText) {
		this.selectText = selectText;
	}

	public LinkedList<PageText> getSelect_text_list() {
		return selectTextList;
	}
	
	public void setSelectTextList(LinkedList<PageText> selectTextList) {
		this.selectTextList = selectTextList;
		// Requests a redraw so the new selection appears. The color and handle setters do not
		// request one.
		invalidate();
	}
	
	public void setFirstPageText(PageText firstPageText) {
		this.firstPageText = firstPageText;
	}
	
	public void setLastPageText(PageText lastPageText) {
		this.lastPageText = lastPageText;
	}
	
	public Region computeRegion(Path path) {
		Region region = new Region();
		RectF rectF = new RectF();
		path.computeBounds(rectF, true);
		// The clip bounds are truncated to ints. Bounds of 10.2 to 20.8 become 10 to 20, which
		// cuts the fractional part of the right and bottom edges.
		region.setPath(path, new Region((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom));
		return region;
	}

	public void reset() {
		// Clears only the path. The list is untouched, so the next onDraw rebuilds the same
		// selection.
		selectPath.reset();
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
		// Also passes the color to the current AppSettings as the select-text color.
		AppSettings.current().setSelectTextColor(lineColor);
	}

	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
	}
	 
}

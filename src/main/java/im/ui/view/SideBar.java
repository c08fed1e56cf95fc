/*
 * Draws the static letters array as an evenly spaced vertical column and maps touches to letters.
 * dispatchTouchEvent converts the y coordinate to an index, stores it in selectedIndex, notifies
 * the listener and shows the letter in an optional external TextView; onDraw then paints that
 * index in the chosen color. ACTION_UP or resetSideBar clears the selection and hides the
 * TextView.
 */
package im.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.res.DrawableRes2;
import app.resourceids.StyleableIds;

/**
 * 对a-z字母处理的自定义View
 */
public class SideBar extends View {
	// 触摸事件
	private OnTouchingLetterChangedListener listener;
	// 索引字母
	public static String[] letters = { "@","A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z", "#" };
	/**
	 * -1 means nothing is highlighted; otherwise this is an index into letters.
	 */
	private int selectedIndex = -1;
	private Paint paint = new Paint();
	private TextView textView;
	private boolean show = false;

	/**
	 * 构造方法
	 */
	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	private int	normalColor;
	private int chooseColor;
	private float textSize;

	private void init(Context context, AttributeSet attrs){
		// In the layout editor the attributes are skipped, so both colors and the text size stay
		// 0.
		if (isInEditMode()) return;
		// The Context-only constructor passes null here, so it throws outside edit mode.
		if (attrs == null)
			throw new IllegalArgumentException("Attributes should be provided  to this view");
		final TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.SideBar);
		normalColor = a.getColor(StyleableIds.SideBar_normal_color, 0xffc0c0c0);
		chooseColor = a.getColor(StyleableIds.SideBar_choose_color, 0xff3399ff);
		textSize = a.getDimension(StyleableIds.SideBar_text_size, 20);
		a.recycle();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action =  event.getAction();
		final float y = event.getY();
		final int oldIndex =  selectedIndex;
		final OnTouchingLetterChangedListener listener =  this.listener;
		// With height 560 and y 100, 100 / 560 * 28 = 5, which gives "E". A y at or beyond the
		// height yields 28 or more, and the range check below ignores that index.
		final int index = (int) (y / getHeight() * letters.length);
		switch (action) {
			case MotionEvent.ACTION_UP:
				setBackgroundDrawable(new ColorDrawable(0x00000000));
				selectedIndex = -1;
				invalidate();
				if (textView != null) {
					textView.setVisibility(View.INVISIBLE);
				}
				show = false;
				break;
			default:
				// 设置右边sidebar颜色背景
				setBackgroundResource(DrawableRes2.sidebar_background);
				// Callbacks fire only when the index changes, so moving within one letter's band
				// produces a single call.
				if (oldIndex != index) {
					if (index >= 0 && index < letters.length) {
						if (listener != null) { 
							listener.onTouchingLetterChanged(letters[index]); 
						}
						// 显示字母的时候使用的TextView
						if (textView != null) {
							textView.setText(letters[index]);
							textView.setVisibility(View.VISIBLE);
						}
						selectedIndex = index; 
						invalidate();
					}
				}
				show = true;
				break;
		}
		// Consuming every event keeps the later move and up events coming to this view.
		return true;
	}

	public boolean isShow() {
		return show;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// 获取每一个字母区域高度
		int singleHeight = height / letters.length;
		// The paint is reset after each letter and rebuilt here, so the selected letter's color
		// and fake bold don't spill onto the next letter.
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(normalColor);
			// 设置粗体字体
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			// 选中的字母状态颜色
			if (i == selectedIndex) {
				paint.setColor(chooseColor);
				// 给选中的字体加点加粗特效
				paint.setFakeBoldText(true);
			}
			// 计算字母显示的x坐标
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			// 计算字母显示的y坐标
			float yPos = singleHeight * i + singleHeight;
			
			// Letter i is centered horizontally, with its baseline at the bottom of its cell; for
			// example, y is 20 for index 0 with 20 px cells.
			canvas.drawText(letters[i], xPos, yPos, paint);
			// 重置画笔
			paint.reset();
		}
	}
	public void resetSideBar() {
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		selectedIndex = -1;
		invalidate();
		if (textView != null) {
			textView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 向外公开的方法
	 */
	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置字母显示的TextView
	 * 
	 */
	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	/**
	 * 接口
	 * 
	 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

}

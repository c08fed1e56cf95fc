/*
 * Vertical index bar that draws a list of letters top to bottom and reports the letter under the
 * finger while it is touched. loadAttributes reads colors and text size from XML and sets up the
 * shared Paint, which both onMeasure and onDraw use to size each letter row from the same font
 * metrics. dispatchTouchEvent maps the touch y to an index into letters. When that index changes,
 * it tells the listener and an optional overlay TextView. On ACTION_UP it clears this state, and
 * resetSideBar clears the same state from code.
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
 * 通信录右侧字母栏View.
 */
public class AutoSideBar extends View {
    
    /**
     * 字母资源.
     */
    public static String[] LETTERS = { "@", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
    
    /**
     * 当前字母Index.
     */
    private int currentIndex = -1;
    
    /**
     * 画笔.
     */
    private Paint paint = new Paint();
    
    /**
     * 字符变更事件监听器对象.
     */
    private OnTouchingLetterChangedListener listener;
    
    /**
     * 正常颜色.
     */
    private int normalColor;
    
    /**
     * 选中的颜色.
     */
    private int chooseColor;
    
    /** Whether the side bar is being touched. */
    private boolean showing = false;
    
    /** The letter spacing. */
    private float letterSpacing = 10;
    
    /** The letters. */
    public String[] letters = LETTERS;
    
    /**
     * Sets the letters.
     *
     * @param letters the new letters
     */
    public void setLetters(String[] letters) {
        // No invalidate or requestLayout is called here, so the new letters appear once the view
        // is next measured and drawn.
        this.letters = letters;
    }
    
    /** The text view. */
    private TextView textView;
    
    /** The text size. */
    private float textSize;
    
    public AutoSideBar(Context context) {
        this(context,null);
    }
    
    public AutoSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }
    
    /**
     * Instantiates a new auto side bar.
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyle the def style
     */
    public AutoSideBar(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }
    
    /**
     * Load attributes.
     *
     * @param context the context
     * @param attrs the attrs
     */
    private void loadAttributes(Context context, AttributeSet attrs) {
        // In the layout editor no attributes are read, leaving the colors and text size at 0 and
        // the Paint at its defaults.
        if (isInEditMode()) {
            return;
        }
        // Outside the editor the view must be inflated from XML; the one-argument constructor
        // passes null and so throws here.
        if (attrs == null) {
            throw new IllegalArgumentException(
                    "Attributes should be provided  to this view");
        }
        
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                StyleableIds.SideBar);
        // Defaults apply per attribute when it is absent; the text size default of 20 is used as
        // pixels, like the value getDimension returns.
        normalColor = typedArray.getColor(
                StyleableIds.SideBar_normal_color, 0xFFC0C0C0);
        chooseColor = typedArray.getColor(
                StyleableIds.SideBar_choose_color, 0xFF3399FF);
        textSize = typedArray.getDimension(StyleableIds.SideBar_text_size, 20);
        typedArray.recycle();
        // Only normalColor is set on the Paint, so every letter is drawn in it.
        paint.setColor(normalColor);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldCurrentIndex = currentIndex;
        final OnTouchingLetterChangedListener listener = this.listener;
        // The touch y is scaled to the letter list: with a 560 px height and 28 letters, y = 110
        // gives 110 / 560 * 28 = 5.5, truncated to 5, the letter E. Indexes that fall outside the
        // array are ignored by the range check below.
        final int newCurrentIndex = (int) (y / getHeight() * letters.length);
        
        switch (action) {
            case MotionEvent.ACTION_UP:
                // Lifting the finger clears the background, selection and overlay; every other
                // action, including DOWN, MOVE and CANCEL, goes to the default branch.
                setBackgroundDrawable(new ColorDrawable(0x00000000));
                currentIndex = -1;
                invalidate();
                if (textView != null) {
                    textView.setVisibility(INVISIBLE);
                }
                showing = false;
                break;
            
            default:
                setBackgroundResource(DrawableRes2.sidebar_background);
                // The listener and overlay fire only when the index changes, so sliding within one
                // letter reports it once.
                if (oldCurrentIndex != newCurrentIndex) {
                    if (newCurrentIndex >= 0 && newCurrentIndex < letters.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(letters[newCurrentIndex]);
                        }
                        if (textView != null) {
                            textView.setText(letters[newCurrentIndex]);
                            textView.setVisibility(VISIBLE);
                        }
                        
                        currentIndex = newCurrentIndex;
                        invalidate();
                    }
                }
                showing = true;
                break;
        }
        // Every event is consumed, so the bar keeps receiving the whole gesture.
        return true;
    }
    
    /**
     * Checks if is show.
     *
     * @return true, if is show
     */
    public boolean isShow() {
        return showing;
    }
    
    /**
     * 重写这个方法.
     *
     * @param canvas the canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters != null) {
            float top = 0;
            // Each letter is centered horizontally, and its baseline is placed |ascent| + descent
            // below the running top. top then advances by the font's bottom minus top plus
            // letterSpacing, so rows are spaced evenly from the top edge whatever the view's
            // height.
            for (int i = 0; i < letters.length; i++) {
                // 计算每一个字母的宽度
                float letterWidth = paint.measureText(letters[i]);
                // 得到文字的x坐标
                float px = (getWidth() - letterWidth) / 2;
                // 修改字母的位置
                float py = top + Math.abs(paint.getFontMetrics().ascent) + paint.getFontMetrics().descent;
                // 在画布上绘制文字
                canvas.drawText(letters[i], px, py, paint);
                // 修改字母的位置
                top += paint.getFontMetrics().bottom - paint.getFontMetrics().top + letterSpacing;
            }
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (letters != null) {
            for (String letter : letters) {
                // Height is the sum over all letters of the rounded-up font line height plus
                // letterSpacing, e.g. 23.4 px lines give (24 + 10) × 28 = 952 px; width is taken
                // from the spec size whatever its mode.
                height += (int) Math.ceil(paint.getFontMetrics().bottom - paint.getFontMetrics().top) + (int) letterSpacing;
            }
        }
        setMeasuredDimension(width, height);
    }
    
    /**
     * Reset side bar.
     */
    public void resetSideBar() {
        // Clears the selection and overlay like ACTION_UP does, without changing showing.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        currentIndex = -1;
        invalidate();
        if (textView != null) {
            textView.setVisibility(INVISIBLE);
        }
    }
    
    /**
     * 字母改变监听器.
     *
     * @param listener the new on touching letter changed listener
     *
     */
    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /**
     * 字符变化监听器.
     */
    public interface OnTouchingLetterChangedListener {
        
        /**
         * On touching letter changed.
         *
         * @param letter the letter
         */
        void onTouchingLetterChanged(String letter);
    }
}

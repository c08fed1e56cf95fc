/*
 * Keeps a single-line, centred EditText's text on one line by shrinking the text size to the
 * largest value that fits the inner width. The size is found by a binary search between the
 * starting size and a tenth of it. init() must run after setWidth/setHeight and before the view is
 * laid out, because it turns those stored sizes into LinearLayout params, creates the measuring
 * paint and records the starting size that bounds every later fit. onMeasure and onTextChanged
 * both rerun the fit.
 */
package com.almetix.iapppdf.ui.viewer.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;

/**用户文字输入框，根据用户的输入内容，自适应字体的大小，文字位于框的中央*/
public class AdjustableSizeEditText extends EditText{

    /**画笔，用于测量字体*/
    private Paint paint;
    /**字体初使大小*/
    private float originalTextSize;
    /**输入框的宽和高*/
    private int layoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int layoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**构造*/
    public AdjustableSizeEditText(Context context,AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
    }
    /**根据输入框的宽度调整字体大小*/
    private void fitTextToWidth(String text,int rectWidth){

        if(rectWidth<=0)
            return;

        // Measures against the width left after the total padding, which includes the side padding
        // set in init().
        int masterWidth = rectWidth - getTotalPaddingLeft() - getTotalPaddingRight();

        float max = originalTextSize;
        float min = max/10;
        Paint paint = this.paint;
        // Copies the view's current paint so trial sizes are measured with the same typeface and
        // style.
        paint.set(getPaint());
        // Halves the interval until it is at most half a pixel wide. min only takes sizes whose
        // text measured narrower than masterWidth, or keeps the starting tenth if none did.
        // Example: starting at 40px, the interval 4..40 is 36 wide and falls below 0.5 after 7
        // halvings.
        while(max-min>0.5f){
            float mid = (max + min)/2f;
            paint.setTextSize(mid);
            if(paint.measureText(text)>=masterWidth){
                max = mid;
                continue;
            }
            min = mid;
        }

        // getTextSize() gave pixels, so the result is applied in pixels rather than scaled units.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, min);
    }
    /**init the view*/
    @SuppressLint("NewApi") public void init(){

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(layoutWidth,layoutHeight);

        setLayoutParams(lp);
        paint = new Paint();
        paint.set(this.getPaint());
        // This size is the upper limit for every later fit; text never grows above it, even when
        // shorter text would allow it.
        originalTextSize = getTextSize();
        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(3, Color.RED); //边框
        gd.setColor(Color.parseColor("#FFFFFFFF")); //边框填充颜色
        setBackground(gd);
        setPadding((int)(5 * IAppPDFActivity.densityCoefficient),0,(int)(5 * IAppPDFActivity.densityCoefficient),0);
        setTextColor(Color.BLACK);

        setSingleLine();
        setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    }

    /**測量输入框的高宽*/
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Fits against the width the parent offers, then claims that full width while keeping the
        // height that super measured.
        int rectWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        fitTextToWidth(getText().toString(), rectWidth);
        setMeasuredDimension(rectWidth,getMeasuredHeight());
    }
    /**文字改变事件，需要对字体重新调整大小*/
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Uses the laid-out width; before the first layout it is 0 and the fit is skipped.
        fitTextToWidth(text.toString(), getWidth());
    }

    /**构造*/
    public AdjustableSizeEditText(Context context){
        super(context);
    }
    /**构造*/
    public AdjustableSizeEditText(Context context,AttributeSet attrs){
        super(context,attrs);
    }



    /**设置输入框的高，默认为WRAP_CONTENT*/
    @Override
    public void setHeight(int height){
        // Only stores the value, which takes effect when init() builds the layout params;
        // TextView's own height handling is not invoked.
        layoutHeight = height;
    }

    /**设置输入框的宽，默认为WRAP_CONTENT*/
    @Override
    public void setWidth(int width){
        // Only stores the value for init(); TextView's own width handling is not invoked.
        layoutWidth = width;
    }
}

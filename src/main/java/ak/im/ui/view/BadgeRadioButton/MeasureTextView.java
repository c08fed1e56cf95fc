/*
 * Draws the text as usual, then draws red horizontal lines at the baseline and at each font-metric
 * position of the view's own text paint, each labelled in 8sp text.
 */
package ak.im.ui.view.BadgeRadioButton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * 测试字体的效果
 */
public class MeasureTextView extends AppCompatTextView {

    /**
     * A separate paint is used for the guides, so changing its color and size leaves the text
     * paint unchanged.
     */
    Paint paint;
    public MeasureTextView(Context context) {
        super(context);
        init();
    }

    private void init(){
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.RED);
        paint.setTextSize(sp2px(8));
        // The metrics come from the view's text paint, not the guide paint, so the lines match the
        // displayed font. Top and ascent are negative and fall above the baseline; descent and
        // bottom fall below it.
        Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
        canvas.drawLine(0, getBaseline(), getWidth(), getBaseline(), paint);
        canvas.drawText("baseline", 0, getBaseline(), paint);

        canvas.drawLine(0, getBaseline() + fontMetrics.top, getWidth(), getBaseline()+fontMetrics.top, paint);
        canvas.drawText("top", getWidth()/5, getBaseline()+fontMetrics.top, paint);

        canvas.drawLine(0, getBaseline() + fontMetrics.ascent, getWidth(), getBaseline()+fontMetrics.ascent, paint);
        canvas.drawText("ascent", getWidth()*2/5, getBaseline()+fontMetrics.ascent, paint);

        canvas.drawLine(0, getBaseline() + fontMetrics.descent, getWidth(), getBaseline()+fontMetrics.descent, paint);
        canvas.drawText("descent", getWidth()*3/5, getBaseline()+fontMetrics.descent, paint);

        canvas.drawLine(0, getBaseline() + fontMetrics.bottom, getWidth(), getBaseline()+fontMetrics.bottom, paint);
        canvas.drawText("bottom", getWidth()*4/5, getBaseline()+fontMetrics.bottom, paint);

        canvas.drawLine(0, getBaseline() + fontMetrics.leading, getWidth(), getBaseline()+fontMetrics.leading, paint);
        // Leading is added to the baseline like the other metrics, so a zero leading draws over
        // the baseline line.
        canvas.drawText("leading", getWidth(), getBaseline()+fontMetrics.leading, paint);

    }

    public int sp2px(float spVal)
    {
        // Multiplies sp by scaledDensity and adds 0.5 before the int cast to round. For example,
        // 8sp at 2.0 gives 16.5, which becomes 16.
        return (int) (spVal*getContext().getResources().getDisplayMetrics().scaledDensity+0.5f);
    }

    public MeasureTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MeasureTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}

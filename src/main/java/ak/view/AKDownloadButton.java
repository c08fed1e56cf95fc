/*
 * Keeps a state and a clamped progress, and draws a translucent fill behind the TextView's own
 * text in onDraw. setState and setProgressText both invalidate, so the fill is redrawn. The fill
 * shows only in the downloading state, while setProgressText changes the text in any state.
 */
package ak.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A button that shows a download's progress: in the normal state (0) it shows its text, while
 * downloading (1) it fills from the left as far as the progress and shows the text followed by the
 * percentage.
 */
public class AKDownloadButton extends TextView {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_DOWNLOADING = 1;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = STATE_NORMAL;
    private int progress;

    public AKDownloadButton(Context context) {
        this(context, null);
    }

    public AKDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        fillPaint.setColor(Color.argb(64, 30, 136, 229));
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public int getState() {
        return state;
    }

    public void setCurrentText(CharSequence text) {
        setText(text);
    }

    /** Shows text and the progress (0 to 100) as a percentage, and fills up to it. */
    public void setProgressText(String text, int progress) {
        // Progress is clamped, so -5 gives 0 and 130 gives 100, and the fill never runs past
        // either edge.
        this.progress = Math.max(0, Math.min(100, progress));
        // The percentage is appended straight after text, so "Loading " and 42 give "Loading 42%".
        setText(text + this.progress + "%");
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == STATE_DOWNLOADING) {
            // At a width of 200 px and progress 42, the fill covers 0 to 84 px. It is drawn before
            // super.onDraw, so the text stays on top.
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), fillPaint);
        }
        super.onDraw(canvas);
    }
}

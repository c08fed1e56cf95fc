/*
 * TextView subclass that adds no behaviour; its three constructors pass straight to TextView, so
 * layouts can name it like any TextView.
 */
package im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view for names, labels and message text that may hold emoji; the platform's emoji font
 * draws them.
 */
public class EmojiconTextView extends TextView {
    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

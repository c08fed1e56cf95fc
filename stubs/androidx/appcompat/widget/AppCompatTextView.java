// Stands in for AndroidX AppCompatTextView (androidx.appcompat:appcompat, not served here): the platform
// TextView, which already tints and styles itself from the theme on this API level.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Ignores app: auto-size and font attributes, which AndroidX's reads.
 */
public class AppCompatTextView extends TextView {
    public AppCompatTextView(Context context) {
        super(context);
    }

    public AppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

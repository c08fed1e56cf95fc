/*
 * Reads the layout's android:text resource id and replaces the inflated text with what
 * LocalizedStringUtil returns for that id. A literal text, or text set later in code, is left
 * alone.
 */
package im.ui.view;

import ak.im.utils.LocalizedStringUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button whose text, when the layout gives it as a string resource, is taken through
 * LocalizedStringUtil, so a string the server supplies for the current language wins.
 */
public class LanButton extends Button {
    /**
     * Namespace of the framework's own layout attributes, so android:text is the attribute read.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public LanButton(Context context) {
        super(context);
    }

    public LanButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyLocalizedText(context, attrs);
    }

    public LanButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyLocalizedText(context, attrs);
    }

    private void applyLocalizedText(Context context, AttributeSet attrs) {
        int textRes = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
        if (textRes != 0) {
            // Runs after the super constructor, so it overwrites the text the inflated attributes
            // already set.
            setText(LocalizedStringUtil.getString(context, textRes));
        }
    }
}

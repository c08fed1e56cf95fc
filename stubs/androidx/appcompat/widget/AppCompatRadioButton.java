// Stands in for AndroidX AppCompatRadioButton (androidx.appcompat:appcompat, not served here): the platform
// RadioButton, which already tints and styles itself from the theme on this API level.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Ignores app:buttonTint and app:buttonCompat, which AndroidX's reads.
 */
public class AppCompatRadioButton extends RadioButton {
    public AppCompatRadioButton(Context context) {
        super(context);
    }

    public AppCompatRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

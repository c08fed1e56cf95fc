package com.noober.background.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for BackgroundLibrary's BLButton (com.noober.background, not served): a plain Button;
 * the library's XML-drawn backgrounds (its bl_* attributes) are not drawn here, the button keeps
 * the background the layout or theme gives it.
 */
public class BLButton extends Button {
    public BLButton(Context context) {
        super(context);
    }

    public BLButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BLButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

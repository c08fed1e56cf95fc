// Stands in for Android-SpinKit's SpinKitView (com.github.ybq:Android-SpinKit, served only by
// JitPack, not here): a loading animation view; here Android's own indeterminate ProgressBar.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {
    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        // SpinKit's style and colour attributes are not read here.
        super(context, attrs);
        setIndeterminate(true);
    }
}

/*
 * A RelativeLayout whose attribute constructor sets DrawableRes2.msg_send_bonchat_bg as its
 * background; the Context-only constructor keeps the default.
 */
package im.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.res.DrawableRes2;

public class SendMsgRelaLayout extends RelativeLayout {
    public SendMsgRelaLayout(Context context) {
        super(context);
    }

    /**
     * Silences the lint check that prefers compat drawable loading over Context.getDrawable.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public SendMsgRelaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(context.getDrawable(DrawableRes2.msg_send_bonchat_bg));
    }
}

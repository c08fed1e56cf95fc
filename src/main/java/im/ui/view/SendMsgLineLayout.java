/*
 * A LinearLayout whose attribute constructor sets DrawableRes2.msg_send_bonchat_bg as its
 * background, while the Context-only constructor keeps the default background.
 */
package im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.res.DrawableRes2;

public class SendMsgLineLayout extends LinearLayout {
    public SendMsgLineLayout(Context context) {
        super(context);
    }

    public SendMsgLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(context.getDrawable(DrawableRes2.msg_send_bonchat_bg));
    }
}

/*
 * Edit box that reads a string resource from the Emojicon hint attribute, resolves it through
 * LocalizedStringUtil as the hint, and sets the text direction from the context's RTL state. Only
 * the constructors that take an AttributeSet do this; the one-argument constructor leaves both as
 * the base class set them.
 */
package im.ui.view;

import ak.im.utils.LocalizedStringUtil;
import app.resourceids.StyleableIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * @ClassName: ContentEditText
 * @Description: 从资源读取提示文字并适配Rtl文本方向的编辑框
 */
public class ContentEditText extends EditText {
    public ContentEditText(Context context) {
        super(context);
    }

    public ContentEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs, context);

    }

    public ContentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs, context);
    }

    private void applyAttributes(AttributeSet attrs, Context context) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.Emojicon);
        // -1 means the attribute is absent, and an empty localized string keeps the XML hint.
        int resId = a.getResourceId(StyleableIds.Emojicon_hint, -1);
        if (resId != -1) {
            String hint = LocalizedStringUtil.getString(context, resId);
            if (!TextUtils.isEmpty(hint)) setHint(hint);
        }
        a.recycle();
        setTextDirection(LocalizedStringUtil.isRtl(context) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
    }
}

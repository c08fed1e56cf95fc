/*
 * Text view that replaces its text and hint with localized strings when the text or customHint
 * attribute names a string resource, then sets the text direction from the context's RTL state.
 * Each attribute is read in its own try block, so a missing text resource does not stop the hint.
 * The direction is set even when there are no attributes.
 */
package im.ui.view;

import ak.im.utils.LocalizedStringUtil;
import app.resourceids.StyleableIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * <b>类名称</b>：CustomTextView <br/>
 * <b>类描述</b>：自定义实现TextView <br/>
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }


    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.CustomTextView);
            //尝试获取text资源
            try {
                int mStringResourceId = StyleableIds.CustomTextView_text;
                String textContent = a.getString(mStringResourceId);
                mStringResourceId = a.getResourceId(mStringResourceId, -1);
                //资源不存在时抛出异常，跳过
                String entryName = getResources().getResourceEntryName(mStringResourceId);

                String resContent = LocalizedStringUtil.getString(context, mStringResourceId);
                // An empty localized string leaves the current text in place.
                if (!TextUtils.isEmpty(resContent)) {
                    this.setText(resContent);
                }
            } catch (Exception e) {
            }

            //尝试获取hint资源
            try {
                int mHintStrIdD = a.getResourceId(StyleableIds.CustomTextView_customHint, -1);
                //资源不存在时抛出异常，跳过
                String entryName = getResources().getResourceEntryName(mHintStrIdD);
                String hint = LocalizedStringUtil.getString(context, mHintStrIdD);
                if (!TextUtils.isEmpty(hint)) this.setHint(hint);
            } catch (Exception e) {
                //ignore
            }
            a.recycle();
        }
        setTextDirection(LocalizedStringUtil.isRtl(context) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
    }
}

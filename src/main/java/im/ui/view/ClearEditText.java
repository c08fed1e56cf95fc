/*
 * Edit box whose trailing compound drawable works as a clear button, and whose text goes through
 * EmojiHelper on every change. init takes the right drawable, or the end drawable if there is
 * none, and hides it. It then wires a focus listener and a text watcher that show the button only
 * while the box is focused and non-empty. Releasing a touch over the button empties the text,
 * which fires the watcher and hides the button again. Emoji sizing, a localized hint and the RTL
 * text direction are read once, at construction.
 */
package im.ui.view;

import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.ValueConverter;
import app.resourceids.StyleableIds;
import emoji.EmojiHelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewDebug;
import android.widget.EditText;

/**
 * @ClassName: ClearEditText
 * @Description: TODO(带清除按钮的编辑框，简介Rtl适配)
 */
public class ClearEditText extends EditText {

    private final String tag = "ClearEditText";
    //尾部清除按钮
    @ViewDebug.ExportedProperty(category = "ClearEditText")
    private Drawable clearDrawable;
    //记录当前编辑框是否有焦点
    private boolean focused;

    private TextWatcher textWatcher;

    /**
     * Emoji size in pixels; it falls back to the current text size when no attributes are given.
     */
    private int emojiconSize;

    private int emojiconAlignment;

    /**
     * Default text size in pixel
     */
    private int defaultTextSize;

    /**
     * item padding.
     */
    int clearPadding = ValueConverter.dip2px(5.0F);

    private boolean useSystemDefault = false;


    public ClearEditText(Context context) {
        super(context);
        init(null, context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, context);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, context);
    }

    /**
     * @param : AttributeSet attrs 属性构造器，获取主题中的属性，如drawableRight， editTextBackground
     * @param : Context context  上下文构造器
     * @MethodName: init
     * @Description: OTDO(初始化操作)
     */
    private void init(AttributeSet attrs, Context context) {
        //取尾部Drawable作为清除按钮，没有时取相对布局方向的尾部Drawable
        Drawable[] drawables = this.getCompoundDrawables();

        Drawable[] relativeDrawables = this.getCompoundDrawablesRelative();

        // The absolute right slot wins, and the relative end slot is used only when it is empty.
        // Either way setClearDrawableVisible later puts the drawable in the right slot.
        clearDrawable = drawables[2] != null ? drawables[2] : relativeDrawables[2];

        //添加焦点监听
        this.setOnFocusChangeListener(new FocusChangeListener());
        this.addTextChangedListener(textWatcher = new TextChangeWatcher());
        // The button starts hidden even if the XML declared it; only the focus listener or the
        // watcher shows it again.
        setClearDrawableVisible(false);
        if (attrs != null) {
            //获取样式中的定义属性
            TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.Emojicon);
            emojiconSize = (int) a.getDimension(StyleableIds.Emojicon_emojiconSize, getTextSize());
            emojiconAlignment = a.getInt(StyleableIds.Emojicon_emojiconAlignment, 1);
            useSystemDefault = a.getBoolean(StyleableIds.Emojicon_emojiconUseSystemDefault, false);
            // -1 means the hint attribute is absent, and an empty localized string leaves the XML
            // hint in place.
            int resId = a.getResourceId(StyleableIds.Emojicon_hint, -1);
            if (resId != -1) {
                String hint = LocalizedStringUtil.getString(context, resId);
                if (!TextUtils.isEmpty(hint))
                    this.setHint(hint);
            }
            a.recycle();
        } else {
            emojiconSize = (int) getTextSize();
        }
        // Rtl 时文本对齐到视图起始端
        if (LocalizedStringUtil.isRtl(context)) {
            setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
        setTextDirection(LocalizedStringUtil.isRtl(context) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);

        // This is captured after the attributes are read, so refreshEmojis passes the final text
        // size.
        defaultTextSize = (int) getTextSize();
        // Setting the same text again fires onTextChanged, so refreshEmojis runs once more now
        // that the emoji size, alignment and defaultTextSize hold their real values.
        setText(getText());
    }

    private void refreshEmojis() {
        EmojiHelper.addEmojis(getContext(), getText(), emojiconSize,
                emojiconAlignment, defaultTextSize, useSystemDefault);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This drops the watcher added in init; it is not added again on a later attach.
        this.removeTextChangedListener(textWatcher);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter) {
        // This runs on every text change, including the one made by the base constructor before
        // init has read any attributes.
        refreshEmojis();
    }

    /**
     * @param : MotionEvent event 触摸事件
     * @return: boolean 返回值类型是一个Boolean值，代表当前触摸事件是否已经消费掉
     * @MethodName: onTouchEvent
     * @Description: TODO(重载Touch事件，处理业务)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit band widens the drawable area by clearPadding on both sides. For example, with
        // width 500, totalPaddingRight 80, paddingRight 20 and clearPadding 10, x must satisfy
        // x+10 > 420 and x-10 < 480, so any x between 410 and 490 counts.
        boolean isClear = false;
        //Up模式的触摸事件
        if (event.getAction() == MotionEvent.ACTION_UP) {
            //当当前坐标x值大于控件宽度减去控件最右端至整个控件最右端的距离时(代表着我们点击了控件的尾部)
            isClear = (event.getX() + clearPadding > getWidth() - getTotalPaddingRight()) && (event.getX() - clearPadding < getWidth() - getPaddingRight());
            // The position, the enabled state and whether the clear button is shown are checked here.
            if (isClear && isEnabled() && getCompoundDrawables()[2] != null) {
                // Clearing fires afterTextChanged, which hides the button. The event still reaches
                // super, so normal cursor handling goes on.
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }


    /**
     * @param :
     * @return: 无返回值
     * @MethodName: setClearDrawableVisible
     * @Description: TODO(设置清楚按钮可见)
     */
    public void setClearDrawableVisible(boolean isVisible) {

        // Only the right slot changes; the left, top and bottom drawables are kept. Passing null
        // removes the button and the space it took.
        Drawable reDrawable = isVisible ? clearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], reDrawable, getCompoundDrawables()[3]);
    }

    public void setEmojiconSize(int emojiconSize) {
        this.emojiconSize = emojiconSize;
        refreshEmojis();
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        // Unlike setEmojiconSize, this does not refresh, so the new flag takes effect from the
        // next text change.
        this.useSystemDefault = useSystemDefault;
    }

    /**
     * 焦点改变监听器
     */
    private class FocusChangeListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus shows the button only if there is text, and losing focus always hides
            // it. Replacing this listener through setOnFocusChangeListener would end that
            // behaviour.
            focused = hasFocus;
            //处理获得焦点和失去焦点的不同模式
            if (focused) {//得到焦点
                setClearDrawableVisible(getText().toString().length() >= 1 ? true : false);
            } else {//失去焦点
                setClearDrawableVisible(false);
            }
        }
    }

    /**
     * 文本操作监听器
     */
    private class TextChangeWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            //如果当前编辑框有文本且有焦点,则赋值为true 那么就该显示尾部清除按钮,否则不显示
            boolean isBorn = getText().toString().length() >= 1 & hasFocus();
            setClearDrawableVisible(isBorn);
        }
    }
}

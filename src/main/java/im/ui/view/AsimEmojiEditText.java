/*
 * EditText that reruns EmojiHelper.addEmojis over the whole text after every change, and whenever
 * setEmojiconSize is called. Each run passes the emoji size and the current text size.
 * emojiconSize starts from the text size read at construction.
 */
package im.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import emoji.EmojiHelper;

/**
 * An input field whose emoji are drawn at the emoji size (by default the text size) as they are
 * typed or pasted.
 */
public class AsimEmojiEditText extends EditText {
    private int emojiconSize;

    public AsimEmojiEditText(Context context) {
        super(context);
        init();
    }

    public AsimEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AsimEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Read once in init; a later setTextSize leaves it unchanged, and only setEmojiconSize
        // changes it.
        emojiconSize = (int) getTextSize();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                EmojiHelper.addEmojis(getContext(), s, emojiconSize, 1, (int) getTextSize(), false);
            }
        });
    }

    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
        // Applies the new size to text already in the field instead of waiting for the next edit.
        EmojiHelper.addEmojis(getContext(), getText(), emojiconSize, 1, (int) getTextSize(), false);
    }
}

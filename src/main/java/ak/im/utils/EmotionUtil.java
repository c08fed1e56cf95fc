package ak.im.utils;

import android.content.Context;
import android.text.SpannableString;

import emoji.EmojiHelper;

/**
 * Text with emoticons: the emoji in a message are drawn at the given size, and a text's length is
 * counted the way a reader sees it (one emoji, one character).
 */
public class EmotionUtil {

    /** The text as a span with its emoji drawn size pixels high. */
    public static SpannableString getExpressionString(Context context, String text, int size) {
        return getExpressionString(context, text, 0, size);
    }

    /** The same, with the emoji aligned as alignment says (0: on the baseline's bottom). */
    public static SpannableString getExpressionString(Context context, String text, int alignment, int size) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        EmojiHelper.addEmojis(context, spannable, size, alignment, 0, false);
        return spannable;
    }

    /** Number of characters as shown: a character outside the basic plane (most emoji) counts once. */
    public static int calculateStringCount(String text) {
        if (text == null) return 0;
        return text.codePointCount(0, text.length());
    }
}

/*
 * Stand-in for the emoji-icon library's span helper (not served), under the package the app names.
 * The library swaps emoji for its own images; here the platform's emoji font draws them, and
 * addEmojis sizes each emoji character to the emoji size (alignment applies to images only), unless
 * the system default is asked for.
 */
package emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;

public class EmojiHelper {

    /** Marks the spans this helper sets, so a later call replaces them. */
    public static class EmojiSizeSpan extends AbsoluteSizeSpan {
        public EmojiSizeSpan(int size) {
            super(size);
        }
    }

    public static void addEmojis(Context context, Spannable text, int emojiSize, int emojiAlignment,
                                 int textSize, boolean useSystemDefault) {
        if (text == null) return;
        for (EmojiSizeSpan old : text.getSpans(0, text.length(), EmojiSizeSpan.class)) {
            text.removeSpan(old);
        }
        if (useSystemDefault || emojiSize <= 0 || emojiSize == textSize) return;
        int i = 0;
        while (i < text.length()) {
            int cp = Character.codePointAt(text, i);
            int len = Character.charCount(cp);
            if (isEmoji(cp)) {
                text.setSpan(new EmojiSizeSpan(emojiSize), i, i + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += len;
        }
    }

    static boolean isEmoji(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF)
                || (cp >= 0x2B00 && cp <= 0x2BFF) || cp == 0x00A9 || cp == 0x00AE;
    }
}

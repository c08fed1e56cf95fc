/*
 * Wraps message text in a span that EmojiHelper decorates with emoji images, and counts characters
 * by code point. It also builds the emoji panel pages once per process into a shared static list,
 * which the getter copies out.
 */
package ak.im.utils;

import android.content.Context;
import android.text.SpannableString;

import ak.im.module.ChatEmoji;
import app.res.DrawableRes2;
import emoji.EmojiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
        // A null text becomes an empty span, so callers always get a non-null result.
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        EmojiHelper.addEmojis(context, spannable, size, alignment, 0, false);
        return spannable;
    }

    /** Number of characters as shown: a character outside the basic plane (most emoji) counts once. */
    public static int calculateStringCount(String text) {
        if (text == null) return 0;
        // Counts code points, not chars: "a" followed by one emoji has length 3 but counts as 2.
        return text.codePointCount(0, text.length());
    }

    /** Emoji on one page of the panel; the page ends with the delete key. */
    private static final int PAGE_SIZE = 20;
    private static final List<List<ChatEmoji>> emojiPages = new ArrayList<>();

    /**
     * Builds the emoji panel once per process: the smileys and faces of Unicode, PAGE_SIZE to a
     * page (the last one padded with empty cells), each page closed by the delete key.
     */
    public static synchronized void initAKEmotionData() {
        // When pages are already built, a second call returns at once; synchronized keeps two
        // first calls from building twice.
        if (!emojiPages.isEmpty()) return;
        // The two ranges hold 80 and 32 characters. That is 112 in all, giving five full pages of
        // 20 and a sixth of 12 padded with 8 empty cells; each page then has 21 cells once the
        // delete key is added.
        int[][] blocks = {{0x1F600, 0x1F64F}, {0x1F910, 0x1F92F}};
        List<ChatEmoji> page = new ArrayList<>();
        for (int[] block : blocks) {
            for (int cp = block[0]; cp <= block[1]; cp++) {
                page.add(emoji(0, new String(Character.toChars(cp))));
                if (page.size() == PAGE_SIZE) page = closePage(page);
            }
        }
        if (!page.isEmpty()) {
            while (page.size() < PAGE_SIZE) page.add(emoji(0, null));
            closePage(page);
        }
    }

    /** The pages initAKEmotionData built (none before it ran). */
    public static synchronized List<List<ChatEmoji>> getAKEmotionPages() {
        // Only the outer list is copied; the page lists inside are the same objects the panel was
        // built from.
        return Collections.unmodifiableList(new ArrayList<>(emojiPages));
    }

    private static List<ChatEmoji> closePage(List<ChatEmoji> page) {
        // The delete cell carries a drawable id and no character, while emoji and padding cells
        // use id 0.
        page.add(emoji(DrawableRes2.emoji_delete_default, null));
        emojiPages.add(page);
        return new ArrayList<>();
    }

    private static ChatEmoji emoji(int id, String character) {
        ChatEmoji e = new ChatEmoji();
        e.setId(id);
        e.setCharacter(character);
        return e;
    }
}

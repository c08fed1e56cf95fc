/*
 * Converts text to pinyin character by character through one shared output format, set up once in
 * the static block. Both public methods go through pinyinOf, so a character without a reading
 * behaves the same in each and is kept as it is.
 */
package ak.im.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of names for sorting and search: each Chinese character becomes its lower-case pinyin
 * without tone marks; any other character stays as it is.
 */
public class PinyinUtils {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as "v", so 女 gives "nv".
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private static String pinyinOf(char c) {
        try {
            String[] all = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            // A character with several readings takes the first one pinyin4j lists. A non-Chinese
            // character gives null and is kept as it is.
            return all == null || all.length == 0 ? null : all[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    /** Full pinyin of the text, e.g. "张三" gives "zhangsan"; null gives "". */
    public static String getPingYin(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String py = pinyinOf(c);
            // A character outside the BMP arrives as two surrogate chars, and each is kept
            // unchanged.
            sb.append(py == null ? String.valueOf(c) : py);
        }
        return sb.toString();
    }

    /** First letter of each character's pinyin, e.g. "张三" gives "zs"; null gives "". */
    public static String getPinYinHeadChar(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String py = pinyinOf(c);
            // Appending the char keeps a non-Chinese character whole, so "A张" gives "Az".
            sb.append(py == null ? c : py.charAt(0));
        }
        return sb.toString();
    }
}

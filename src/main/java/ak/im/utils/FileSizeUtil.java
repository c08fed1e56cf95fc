/*
 * Formats file sizes through AkeyChatUtils, and dates as day strings, for list rows.
 */
package ak.im.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sizes and dates as the file and licence lists show them.
 */
public class FileSizeUtil {

    /** A byte count as B, KB, MB or GB with up to two decimals. */
    public static String generateFileSize(long size) {
        return AkeyChatUtils.getFormatFileSize(size);
    }

    /** A time in milliseconds as a day, yyyy-MM-dd. */
    public static String formatDate(long millis) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; the
        // default locale and time zone decide the day.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }
}

/*
 * A single helper that formats epoch milliseconds in the device's default locale and time zone,
 * building a new SimpleDateFormat on each call so that no formatter is shared between threads.
 */
package ak.im.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times shown to the user in full.
 */
public class TimeFormatUtils {

    /** A time in milliseconds as yyyy-MM-dd HH:mm:ss. */
    public static String longToString(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }
}

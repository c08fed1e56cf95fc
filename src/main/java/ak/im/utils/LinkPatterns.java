/*
 * Holds the compiled patterns that message text is matched against. A Pattern is immutable, so
 * these shared instances serve every thread, each match taking its own Matcher.
 */
package ak.im.utils;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * The patterns message text is linked with: addresses written with their scheme, web addresses
 * without one (linked as http://), and phone numbers (linked as tel:).
 */
public class LinkPatterns {
    /** An address that carries its own scheme, e.g. https://example.org/a or ftp://host/file. */
    public static final Pattern plainLinkPattern = Pattern.compile("\\b(?:https?|ftp|rtsp)://[^\\s<>\"]+", Pattern.CASE_INSENSITIVE);

    /** A web address, with or without its scheme, e.g. www.example.org or example.org/page. */
    public static final Pattern webUrlPattern = Patterns.WEB_URL;

    /**
     * The lookbehind refuses a start right after a letter, digit, underscore or +, and the
     * lookahead refuses an end before a word character. This keeps digit runs inside words
     * unmatched, while "call 138 1234 5678" matches "138 1234 5678".
     */
    private static final Pattern PHONE = Pattern.compile("(?<![\\w+])\\+?\\d[\\d\\- ]{5,18}\\d(?!\\w)");

    /** A phone number of 7 to 20 digits, optionally with a leading + and dashes or spaces inside. */
    public static Pattern getPattern() {
        return PHONE;
    }
}

package ak.im.doc;

import android.util.Base64;

/**
 * Base64 for message bodies and keys; the flags are those of android.util.Base64.
 */
public class Base64Codec {

    public static byte[] decode(String s) {
        return Base64.decode(s, Base64.DEFAULT);
    }

    public static byte[] decode(String s, int flags) {
        return Base64.decode(s, flags);
    }

    /** On one line, without line breaks. */
    public static String encodeBytes(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}

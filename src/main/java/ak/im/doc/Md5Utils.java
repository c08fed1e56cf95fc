package ak.im.doc;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * MD5 digests as lower-case hex.
 */
public class Md5Utils {

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) sb.append(String.format(Locale.US, "%02x", b & 0xff));
        return sb.toString();
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String MD5Encode(String s) {
        if (s == null) return null;
        return hex(md5().digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    public static String MD5Hash(byte[] bytes) {
        return hex(md5().digest(bytes));
    }

    public static String MD5Hash(String s) {
        return MD5Encode(s);
    }

    /** The file's digest, or null when it cannot be read. */
    public static String calculateMD5(File file) {
        MessageDigest md = md5();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) md.update(buf, 0, n);
            return hex(md.digest());
        } catch (Exception e) {
            return null;
        }
    }
}

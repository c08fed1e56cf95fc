/*
 * Gives MD5 digests: raw bytes for a byte array, and for a file a lowercase hex string. The file
 * digest streams the file in 8 KB reads through md5Hex, which calculateMD5 and checkMD5 share.
 */
package ak.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要：字节数组的摘要，文件的十六进制摘要与校验
 */
public class HashUtils {

    public static byte[] MD5HashStream(byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("MD5").digest(data);
    }

    /**
     * 文件的MD5（小写十六进制），读取失败返回null
     */
    public static String calculateMD5(File file) {
        try {
            return md5Hex(file);
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Any read or algorithm failure becomes null, so callers cannot tell which one
            // happened.
            return null;
        }
    }

    /**
     * 校验文件的MD5，不区分大小写
     */
    public static boolean checkMD5(String md5, File file) throws IOException {
        // A null hash, a null file or a missing file counts as a mismatch; a read error after this
        // check still throws IOException.
        if (md5 == null || file == null || !file.exists()) {
            return false;
        }
        try {
            return md5.equalsIgnoreCase(md5Hex(file));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String md5Hex(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // Masked to 0-255 and padded to two digits, so each byte gives exactly two characters
            // and the result is always 32 characters long.
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}

/*
 * All helpers are static and keep no state. The two date methods undo each other for well-formed
 * input. Both return null for null, and return unparsable text unchanged instead of throwing.
 */
package com.almetix.iapppdf.company.common;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Date and string helpers of the PDF viewer: converts between the viewer's "yyyy-MM-dd HH:mm:ss"
 * times and PDF dates ("D:yyyyMMddHHmmss"), writes a signature value into a saved file, and
 * gives MD5 digests.
 */
public class CommonMethodAndStringUtil {
    private static final String TAG = "CommonMethodAndStringUtil";

    /** "2024-05-01 08:09:10" becomes "D:20240501080910"; text without those digits is returned as is. */
    public static String formatDateTimeToPDF(String dateTime) {
        if (dateTime == null) {
            return null;
        }
        // Any separators work and only the first 14 digits count: "2024/05/01 08:09:10.123" gives
        // D:20240501080910.
        String digits = dateTime.replaceAll("[^0-9]", "");
        if (digits.length() < 14) {
            return dateTime;
        }
        return "D:" + digits.substring(0, 14);
    }

    /** "D:20240501080910+08'00'" becomes "2024-05-01 08:09:10"; anything shorter is returned as is. */
    public static String formatDateTime(String pdfDate) {
        if (pdfDate == null) {
            return null;
        }
        // The D: prefix is optional, and anything after the 14 digits, such as a time zone, is
        // dropped.
        String d = pdfDate.startsWith("D:") ? pdfDate.substring(2) : pdfDate;
        // A date without seconds, like D:202405010809, has 12 digits and comes back unchanged.
        if (d.length() < 14 || !d.substring(0, 14).matches("[0-9]{14}")) {
            return pdfDate;
        }
        return d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8) + " "
                + d.substring(8, 10) + ":" + d.substring(10, 12) + ":" + d.substring(12, 14);
    }

    /**
     * Writes value (the hex of a signature) into the file at path, from byte offset on, over the
     * space the document reserved for it.
     */
    public static void replace(String path, String value, int offset) {
        if (path == null || value == null) {
            return;
        }
        // Mode rw keeps the existing content, so only the bytes from offset on are overwritten.
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            file.seek(offset);
            file.write(value.getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            // Errors are only logged; the caller is not told.
            Log.e(TAG, "replace failed: " + e);
        }
    }

    public static class MD5EncodeUtil {
        /** Lower-case hex MD5 of the string's UTF-8 bytes. */
        public static String md5String(String source) {
            try {
                byte[] digest = MessageDigest.getInstance("MD5")
                        .digest(source.getBytes(StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    // b & 0xff turns the signed byte into 0..255, so -1 prints as ff; %02x keeps
                    // leading zeros, giving 32 characters in all.
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

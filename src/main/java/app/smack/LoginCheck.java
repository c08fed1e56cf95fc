/*
 * Hashes the app's package name and the login response together with CRC-32 into a non-negative
 * int label.
 */
package app.smack;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * The check label sent with a login response (asim-response=): it ties the digest response to
 * the app package that computed it.
 */
final class LoginCheck {

    private LoginCheck() {
    }

    static int getCheckLabel_(Context context, String response) {
        CRC32 crc = new CRC32();
        crc.update(context.getPackageName().getBytes(StandardCharsets.UTF_8));
        crc.update(response.getBytes(StandardCharsets.UTF_8));
        // getValue is the unsigned 32-bit CRC held in a long, and the mask drops its top bit, so
        // 0xFFFFFFFF becomes 2147483647.
        return (int) (crc.getValue() & 0x7fffffff);
    }
}

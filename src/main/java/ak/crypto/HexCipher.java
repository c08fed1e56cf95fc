/*
 * Decrypts hex-encoded AES-CBC ciphertext with a key derived from a text seed, and converts
 * between byte arrays and uppercase hex strings. The string decrypt parses the hex and calls the
 * byte decrypt. The byte decrypt gets its key from DLPLimitPresenter.deriveInsecureKey with length
 * argument 32, and the string version decodes the result with the platform default charset.
 */
package ak.crypto;

import android.text.TextUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class HexCipher {
    public static String decrypt(String plainKey, String cipherValue) {
        // Null or empty input is returned unchanged. Any parsing or decryption failure yields
        // null.
        if (TextUtils.isEmpty(cipherValue)) return cipherValue;
        try {
            byte[] decryByte=decrypt(plainKey, parseHexStr2Byte(cipherValue));
            return new String(decryByte);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    public static byte[] decrypt(String seed, byte[] encrypted) throws Exception {
        // seed.getBytes uses the platform default charset, so the same seed must encode to the
        // same bytes on the encrypting side.
        byte[] rawKey = getRawKey(seed.getBytes());
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        // The IV is a block of zero bytes sized by getBlockSize, which is 16 for AES, so the
        // ciphertext carries no IV of its own.
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));

        return cipher.doFinal(encrypted);
    }
    public static byte[] getRawKey(byte[] seed) throws Exception {
        return DLPLimitPresenter.deriveInsecureKey(seed, 32);
    }
    public static String parseByte2HexStr(byte buf[]) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buf.length; i++) {
            String hex = Integer.toHexString(buf[i] & 0xFF);
            // Single digits are padded, so byte 5 gives 05, and byte -1 gives FF through the 0xFF
            // mask.
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    /**
      将16进制编码的字符串转换为字节数组，例如 "010203" 转换后是 0x01，0x02，0x03
    */ 
    public static byte[] parseHexStr2Byte(String hexStr) {
        // An empty string gives null, and an odd length drops the last digit. A non-hex digit
        // throws NumberFormatException, and 0aFF gives 0x0A, 0xFF.
        if (hexStr.length() < 1)
            return null;
        byte[] result = new byte[hexStr.length()/2];
        for (int i = 0;i< hexStr.length()/2; i++) {
            int high = Integer.parseInt(hexStr.substring(i*2, i*2+1), 16);
            int low = Integer.parseInt(hexStr.substring(i*2+1, i*2+2), 16);
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }


}

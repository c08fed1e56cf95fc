/*
 * Converts strings to and from Base64 AES-CBC ciphertext with PKCS7 padding, using a key and IV
 * supplied by the caller. decrypt reverses encrypt when it is given the same key and IV.
 */
package ak.crypto;

import ak.im.doc.Base64Codec;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCbcCipher {

    /**
     * The key must be 16, 24 or 32 bytes and the IV 16 bytes, or init throws. A wrong key or
     * corrupt input normally fails in doFinal.
     */
    public static String decrypt(String encrypted, byte[] raw, byte[] ivBytes) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        IvParameterSpec iv = new IvParameterSpec(ivBytes);//使用CBC模式，需要一个向量iv
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        byte[] bytes = Base64Codec.decode(encrypted);
        byte[] original= cipher.doFinal(bytes);
        return new String(original, StandardCharsets.UTF_8);


    }

    public static String encrypt(String clear, byte[] raw, byte[] ivBytes) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        IvParameterSpec iv = new IvParameterSpec(ivBytes);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        // Text is encoded as UTF-8 before encryption, matching the UTF-8 decoding in decrypt.
        byte[] encrypted = cipher.doFinal(clear.getBytes(StandardCharsets.UTF_8));
        return Base64Codec.encodeBytes(encrypted);
    }

}

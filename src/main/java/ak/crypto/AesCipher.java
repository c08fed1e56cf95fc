/*
 * Static AES helpers that keep no state. decryptGcm decodes Base64 inputs, then authenticates and
 * decrypts an AES-256-GCM message. The two ECB methods encrypt and decrypt raw bytes with PKCS7
 * padding under a caller key. randomGenerateAN makes 4-byte random nonces. AbKeyAuthenticator uses
 * ecbModeEncryption and randomGenerateAN for its challenge.
 */
package ak.crypto;

import ak.im.utils.StringUtils2;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * 可接收(eBody + tag)的字符串，做AES/GCM解密
     */
    public static String decryptGcm(String ebodyPlusTag,  /* Base64字符串：body || tag(后16字节) */
                                    String aesKeyB64,     /* 32字节密钥（Base64） */
                                    String nonceB64,      /* IV（Base64） */
                                    String aadUTF8) throws Exception {  /* 附加认证数据（UTF-8） */
        byte[] key = Base64.decode(aesKeyB64, Base64.DEFAULT);
        if (key.length != 32) throw new IllegalArgumentException("密钥长度必须为32字节（AES-256）");
        // The message is decoded twice: first from Base64 to UTF-8 text, then that text from hex
        // to bytes. For example, Base64 of the text 0a1b ends as the bytes 0A 1B.
        byte[] ebodyPlusTagBytes = Base64.decode(ebodyPlusTag, Base64.DEFAULT);
        String bodyTagStr=new String(ebodyPlusTagBytes, StandardCharsets.UTF_8);
        //Base64解码后得到的是body+tag的hex字符串，故需要先转回字节
        byte[] ebodyBytes=StringUtils2.hexStringToByteArray(bodyTagStr);
        // At least 16 bytes are needed because the last 16 are the tag. Exactly 16 bytes means an
        // empty body.
        if (ebodyBytes.length < 16) throw new IllegalArgumentException("Message length cannot exceed %d words");

        byte[] data  = Arrays.copyOfRange(ebodyBytes, 0 , ebodyBytes.length - 16);           /* body（除去尾部16字节 tag） */
        byte[] tag  = Arrays.copyOfRange(ebodyBytes, ebodyBytes.length - 16, ebodyBytes.length); /* tag（尾部16字节） */
        byte[] nonce = Base64.decode(nonceB64, Base64.DEFAULT);
        byte[] aad = aadUTF8.getBytes(StandardCharsets.UTF_8);

        SecretKeySpec aesKey = new SecretKeySpec(key, "AES");
        // The 128-bit tag length matches the 16 bytes split off above. The decoded nonce is used
        // as the IV exactly as given.
        GCMParameterSpec spec = new GCMParameterSpec(128, nonce);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, aesKey, spec);
        // AAD must be supplied before doFinal. If the key, IV, AAD or tag differ from the
        // sender's, doFinal throws instead of returning plaintext.
        cipher.updateAAD(aad);
        // JCE 需要 body||tag 一起丢进去
        byte[] plain = cipher.doFinal(concat(data, tag));
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length); System.arraycopy(b, 0, out, a.length, b.length); return out; }

    private static Key aesKey(byte[] keyValue) throws Exception {
        return new SecretKeySpec(keyValue, "AES");
    }

    /**
     * AES decryption with ECB in PKCS7 padding
     *
     * @param input    the encrypted data
     * @param aesKey ECB key
     * @return plaintext
     * @throws Exception
     */
    public static byte[] ecbModeDecryption(byte[] input, byte[] aesKey) throws Exception {
        // Input must be a whole number of 16-byte blocks ending in valid PKCS7 padding, or doFinal
        // throws.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, aesKey(aesKey));
        return cipher.doFinal(input);
    }

    /**
     * AES encryption with ECB in PKCS7 padding
     *
     * @param input    the plaintext data
     * @param aesKey ECB key
     * @return ciphertext
     * @throws Exception
     */
    public static byte[] ecbModeEncryption(byte[] input, byte[] aesKey) throws Exception {
        // Output is the input rounded up to the next multiple of 16, plus a full block when the
        // input is already aligned, so 32 bytes in gives 48 bytes out.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, aesKey(aesKey));
        return cipher.doFinal(input);
    }

    //生成随机数
    public static byte[] randomGenerateAN() {
        // generate a 4 bytes  nonce
        byte[] nonce = new byte[4];
        // A new SecureRandom is created on each call, and each call returns 4 independently drawn
        // bytes.
        SecureRandom ra = new SecureRandom();
        ra.nextBytes(nonce);
        return nonce;
    }

}

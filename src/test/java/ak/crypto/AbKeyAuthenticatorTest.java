/*
 * Checks that the authenticator accepts a reply built the way a key answers its challenge. The
 * test decrypts the challenge to recover the nonce, encrypts that nonce beside a chosen key
 * number, wraps the result as an authentication package and expects the same key number back.
 */
package ak.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import ak.im.module.BleConstant;

import device.keyheader.KeyHeader;
import device.keyheader.KeyPackage;
import device.keyheader.L2Package;
import device.keyheader.L2Payload;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbKeyAuthenticatorTest {

    @Test
    public void replyWithTheNonceAndKeyNumberAuthenticates() throws Exception {
        AbKeyAuthenticator authenticator = new AbKeyAuthenticator();
        L2Package request = authenticator.createImpactRequest();
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(BleConstant.DEFAULT_SKEY_AES, "AES"));
        byte[] challenge = L2Payload.parseL2Payload(request.getPayload()).getKeyPackage((byte) 1).getKeyValue();
        // ECB with no padding decrypts the 32 bytes as two separate 16-byte blocks, and only the
        // first 4 plain bytes, the nonce, are kept.
        byte[] nonce = Arrays.copyOf(cipher.doFinal(challenge, 0, 32), 4);

        byte[] kn = {9, 8, 7, 6};
        // The block holds the nonce in bytes 0-3 and the key number in bytes 4-7, with the rest
        // zero; 32 bytes is two whole AES blocks, as NoPadding requires.
        byte[] plain = new byte[32];
        System.arraycopy(nonce, 0, plain, 0, 4);
        System.arraycopy(kn, 0, plain, 4, 4);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(BleConstant.DEFAULT_SKEY_AES, "AES"));
        byte[] value = cipher.doFinal(plain);
        KeyPackage reply = new KeyPackage();
        reply.setKey((byte) 2);
        reply.setHeader(KeyHeader.createKeyHeaderFromKeyValue(value));
        reply.setKeyValue(value);

        assertTrue(authenticator.parseKn(L2Package.createAuthenticationL2Package(new L2Payload(reply).toByteArray())));
        assertArrayEquals(kn, authenticator.getKn());
    }
}

/*
 * Checks that AesCbcCipher.encrypt and decrypt undo each other for a mixed-script string under one
 * key and IV, and that changing only the IV changes the encrypted text.
 */
package ak.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesCbcCipherTest {
    /**
     * Both values are plain ASCII text, so the key is 32 bytes long and the IV 16.
     */
    private static final byte[] KEY = "0123456789abcdef0123456789abcdef".getBytes();
    private static final byte[] IV = "fedcba9876543210".getBytes();

    @Test
    public void textRoundTripsAndIvMatters() throws Exception {
        String secret = AesCbcCipher.encrypt("钥匙 key 1", KEY, IV);
        assertEquals("钥匙 key 1", AesCbcCipher.decrypt(secret, KEY, IV));
        // Same plaintext and key but a different 16-byte IV must give different text, which shows
        // the IV is actually used.
        assertNotEquals(secret, AesCbcCipher.encrypt("钥匙 key 1", KEY, "0000000000000000".getBytes()));
    }
}

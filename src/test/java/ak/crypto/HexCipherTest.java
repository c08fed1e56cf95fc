package ak.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class HexCipherTest {

    /** Hex text and bytes convert both ways; a seed always derives the same 32-byte key, another seed another key. */
    @Test
    public void hexAndSeedKeys() throws Exception {
        byte[] bytes = {0x00, 0x7f, (byte) 0x80, (byte) 0xff};
        assertEquals("007F80FF", HexCipher.parseByte2HexStr(bytes));
        assertArrayEquals(bytes, HexCipher.parseHexStr2Byte("007F80FF"));
        byte[] key = HexCipher.getRawKey("seed".getBytes());
        assertEquals(32, key.length);
        assertArrayEquals(key, HexCipher.getRawKey("seed".getBytes()));
        assertFalse(Arrays.equals(key, HexCipher.getRawKey("other".getBytes())));
    }

    /** Hex text encrypted under the seed's key (CBC, zero IV) decrypts to its plain text. */
    @Test
    public void decryptReadsHexCipherText() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HexCipher.getRawKey("seed".getBytes()), "AES"),
                new IvParameterSpec(new byte[16]));
        String hex = HexCipher.parseByte2HexStr(cipher.doFinal("hello".getBytes()));

        assertEquals("hello", HexCipher.decrypt("seed", hex));
    }
}

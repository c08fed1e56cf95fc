/*
 * Tests the CommonStrings hex helpers, byte-array reversal and a Base64Codec round trip on four
 * bytes. It also checks that Md5Utils.MD5Encode gives a lower-case hex digest.
 */
package ak.im.doc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyBytesTest {

    /** Key bytes go to hex and back, reversed for the key's byte order, and through Base64. */
    @Test
    public void keyBytesSurviveHexReverseAndBase64() {
        // Parsing accepts lower-case hex, while getHexString writes upper case, so the round trip
        // is compared once as bytes and once as upper-case text.
        byte[] key = CommonStrings.hexString2Bytes("00ff10ab");
        assertArrayEquals(new byte[]{0, (byte) 0xff, 0x10, (byte) 0xab}, key);
        assertEquals("00FF10AB", CommonStrings.getHexString(key));
        assertArrayEquals(new byte[]{(byte) 0xab, 0x10, (byte) 0xff, 0}, CommonStrings.revertByteArray(key));
        assertArrayEquals(key, Base64Codec.decode(Base64Codec.encodeBytes(key)));
    }

    @Test
    public void md5IsLowerCaseHex() {
        // The same digest that HashUtilsTest accepts in upper case, required here in lower case.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.MD5Encode("abc"));
    }
}

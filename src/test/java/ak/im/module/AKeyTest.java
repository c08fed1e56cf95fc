/*
 * Checks AKey.convertFileFormatBeforeDecryption when converting from the software edition to the
 * USB edition. A 40-byte file holding the values 0 to 39 comes out at the same length. Each whole
 * 16-byte block, and the 8-byte remainder, is reversed in place.
 */
package ak.im.module;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AKeyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A 40-byte file for the USB key: two whole 16-byte blocks and the 8-byte tail, each reversed. */
    @Test
    public void usbConversionReversesEachBlockAndKeepsTheLength() throws Exception {
        byte[] src = new byte[40];
        for (int i = 0; i < src.length; i++) src[i] = (byte) i;
        File in = tmp.newFile("in");
        File out = new File(tmp.getRoot(), "out");
        Files.write(in.toPath(), src);

        new AKey().convertFileFormatBeforeDecryption(AKey.AKEY_SW_EDITION, AKey.AKEY_USB_EDITION, in.getPath(), out.getPath());

        byte[] expected = new byte[40];
        // Worked example: block 0 holds 0 to 15 and becomes 15 down to 0. Block 1 holds 16 to 31
        // and becomes 31 down to 16. The tail 32 to 39 becomes 39 down to 32.
        for (int i = 0; i < 16; i++) expected[i] = (byte) (15 - i);
        for (int i = 0; i < 16; i++) expected[16 + i] = (byte) (31 - i);
        for (int i = 0; i < 8; i++) expected[32 + i] = (byte) (39 - i);
        assertArrayEquals(expected, Files.readAllBytes(out.toPath()));
    }
}

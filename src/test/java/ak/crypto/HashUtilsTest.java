/*
 * Writes a three-byte temp file and checks it with HashUtils.checkMD5. The expected digest in
 * upper case passes. A digest that differs only in its last digit fails. A path that does not
 * exist also fails, and it returns false rather than throwing, since a throw would fail the test.
 */
package ak.crypto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HashUtilsTest {

    /** A downloaded firmware file is accepted only when its MD5 matches the server's, in either case. */
    @Test
    public void firmwareFileCheckMatchesMd5IgnoringCase() throws Exception {
        File file = File.createTempFile("firmware", ".bin");
        // deleteOnExit removes the temp file when the JVM exits, so repeated runs leave nothing
        // behind.
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("abc".getBytes());
        }
        assertTrue(HashUtils.checkMD5("900150983CD24FB0D6963F7D28E17F72", file));
        assertFalse(HashUtils.checkMD5("900150983cd24fb0d6963f7d28e17f73", file));
        assertFalse(HashUtils.checkMD5("900150983cd24fb0d6963f7d28e17f72", new File(file.getPath() + ".missing")));
    }
}

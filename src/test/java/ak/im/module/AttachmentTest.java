/*
 * Checks that Attachment.getFilename returns README for a name with no extension. The key is 27
 * digits followed by the name, with or without a trailing .encr.
 */
package ak.im.module;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {

    /** A file sent without an extension keeps its whole name, from a plain or an encrypted key. */
    @Test
    public void fileNameWithoutExtensionComesBackWhole() {
        Attachment plain = new Attachment();
        plain.setKey("123456789012345678901234567README");
        assertEquals("README", plain.getFilename());

        Attachment encrypted = new Attachment();
        encrypted.setKey("123456789012345678901234567README.encr");
        assertEquals("README", encrypted.getFilename());
    }
}

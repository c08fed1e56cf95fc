/*
 * Checks SubscribedMessageExtensionProvider on a hand-built x element in the extension's
 * namespace. Base64 of a protobuf SubscribedMessage must decode back to its fields, and text that
 * is not Base64 must give a null message.
 */
package app.smack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ak.im.doc.Base64Codec;

@RunWith(RobolectricTestRunner.class)
public class SubscribedMessageExtensionTest {

    /**
     * Wraps the given text as the body of an x element and parses it with a fresh provider, the
     * parser starting positioned on that element.
     */
    private static SubscribedMessageExtension parse(String text) throws Exception {
        String xml = "<x xmlns='" + SubscribedMessageExtension.namespace + "'>" + text + "</x>";
        return new SubscribedMessageExtension.SubscribedMessageExtensionProvider()
                .parse(PacketParserUtils.getParserFor(xml));
    }

    /** A subscription notice: protobuf, Base64 text in the stanza, read back by the app's provider. */
    @Test
    public void providerDecodesTheSubscribedMessage() throws Exception {
        Akeychat.SubscribedMessage sent = Akeychat.SubscribedMessage.newBuilder()
                .setType(2).setSubscriber("alice").build();

        SubscribedMessageExtension ext = parse(Base64Codec.encodeBytes(sent.toByteArray()));

        // Both fields set on the builder come back from the decoded message, so the Base64 text
        // and the protobuf bytes round-trip intact.
        assertEquals("alice", ext.getSubscribedMessage().getSubscriber());
        assertEquals(2, ext.getSubscribedMessage().getType());
    }

    /** Text that is not Base64 leaves no message instead of failing the stanza. */
    @Test
    public void badBase64GivesNoMessage() throws Exception {
        // The characters * and ! are outside the Base64 alphabet, so decoding cannot succeed; the
        // provider still returns an extension, only with a null message.
        assertNull(parse("not*base64!").getSubscribedMessage());
    }
}

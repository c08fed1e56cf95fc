/*
 * Both tests first store a server whose XMPP domain is im.example, because the outgoing IQ and the
 * manager's request read the domain from AppConfigManager. The first test pulls the req text out
 * of the generated XML with a regex and decodes it back into the protobuf request. It then parses
 * a hand-built reply stanza into the IQ's response. The second test shows that in this bare setup
 * MessageManager returns null instead of a response.
 */
package app.smack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ak.im.doc.Base64Codec;
import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;

/**
 * The status request MessageManager sends: its protobuf request goes out base64 in the IQ, and the
 * reply parses, through the provider the app registers, into the protobuf response.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionMessageStatusIQTest {

    @Test
    public void requestSerialisesAndReplyParsesThroughRegisteredProvider() throws Exception {
        Server server = new Server();
        server.setXmppDomain("im.example");
        AppConfigManager.getInstance().setAndSaveServerInfo(server, false);

        String xml = new SessionMessageStatusIQ("s-1", 3, 9).toXML().toString();
        // The domain set above becomes the "to" address, and a status request goes out as type
        // get.
        assertTrue(xml, xml.contains("to='im.example'") && xml.contains("type='get'"));
        // Captures the req element's text. [^<]+ stops at the closing tag, which works because
        // Base64 text contains no angle brackets.
        Matcher req = Pattern.compile("<req>([^<]+)</req>").matcher(xml);
        assertTrue(xml, req.find());
        Akeychat.ChatSessionMessageStatusGetRequest sent =
                Akeychat.ChatSessionMessageStatusGetRequest.parseFrom(Base64Codec.decode(req.group(1)));
        assertEquals("s-1", sent.getSessionId());
        assertEquals(3, sent.getFirstMessageSeqNo());
        assertEquals(9, sent.getLastMessageSeqNo());

        // Registration comes before parseStanza so that the reply's child element maps to
        // SessionMessageStatusIQ and the cast below succeeds.
        IQProviders.register();
        Akeychat.ChatSessionMessageStatusGetResponse answer = Akeychat.ChatSessionMessageStatusGetResponse.newBuilder()
                .setResult(Akeychat.OpBaseResult.newBuilder().setReturnCode(0))
                .addMsgs(Akeychat.IMMessageStatus.newBuilder().setSeqNo(4)).build();
        // The reply wraps the encoded response in an element with the IQ's own element name and
        // namespace, the pair that selects the registered provider.
        String reply = "<iq type='result' id='x1' from='im.example' to='alice@im.example/phone'><"
                + SessionMessageStatusIQ.ELEMENT + " xmlns='" + SessionMessageStatusIQ.NAMESPACE + "'>"
                + Base64Codec.encodeBytes(answer.toByteArray()) + "</" + SessionMessageStatusIQ.ELEMENT + "></iq>";
        SessionMessageStatusIQ parsed = (SessionMessageStatusIQ) PacketParserUtils.parseStanza(reply);
        // Protobuf messages compare by field values, so equality shows the result code and the
        // message entry with sequence number 4 survived the round trip.
        assertEquals(answer, parsed.getmResponse());
    }

    @Test
    public void withoutConnectionManagerGetsNoStatus() {
        Server server = new Server();
        server.setXmppDomain("im.example");
        AppConfigManager.getInstance().setAndSaveServerInfo(server, false);

        // With only the domain prepared, the manager yields null rather than throwing.
        assertNull(MessageManager.getChatSessionMessageStatusResponse("s-1", 3, 9));
    }
}

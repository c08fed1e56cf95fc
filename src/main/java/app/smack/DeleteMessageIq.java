/*
 * Builds a set IQ holding a Base64 ChatMessageDeleteRequest, and its provider decodes the reply
 * into a ChatMessageDeleteResponse read through getResponse. Whether an instance is a request
 * depends on sessionId alone: the two-argument constructor sets it, while the bare constructor
 * used for replies leaves it null.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Deletes messages of a session on the server, named by their sequence numbers. The request and
 * the reply are Base64-encoded protobuf messages carried as element text; the no-arg constructor
 * builds a parsed reply.
 */
public class DeleteMessageIq extends AkeyIQ {
    private static final String ELEMENT = "deletemessage";
    private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/deletemessage";

    private String sessionId;
    private List<Long> seqNos;
    private Akeychat.ChatMessageDeleteResponse response;

    public DeleteMessageIq() {
        super(ELEMENT, NAMESPACE);
    }

    public DeleteMessageIq(String sessionId, List<Long> seqNos) {
        super(ELEMENT, NAMESPACE);
        this.sessionId = sessionId;
        // The list is kept by reference and is read only when the IQ is serialized, so changes
        // made to it before sending are included.
        this.seqNos = seqNos;
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // When sessionId is set, seqNos must be non-null too, because every entry is added to the
        // request. A parsed reply writes no child element, so its text is not echoed.
        if (sessionId != null) {
            Akeychat.ChatMessageDeleteRequest request = Akeychat.ChatMessageDeleteRequest.newBuilder()
                    .setSessionId(sessionId).addAllSeqNos(seqNos).build();
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(request.toByteArray()));
        }
        return xml;
    }

    public Akeychat.ChatMessageDeleteResponse getResponse() {
        return response;
    }

    public static class DeleteMessageIqProvider extends IQProvider<IQ> {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            DeleteMessageIq iq = new DeleteMessageIq();
            while (true) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    // Unlike the other IQs here, decoding is not wrapped in a catch: invalid text
                    // throws out of parse. The decoded response is stored without passing through
                    // IqResponseUtils.
                    iq.response = Akeychat.ChatMessageDeleteResponse.parseFrom(ak.im.doc.Base64Codec.decode(parser.getText()));
                } else if (eventType == XmlPullParser.END_TAG && ELEMENT.equals(parser.getName())) {
                    return iq;
                }
            }
        }
    }
}

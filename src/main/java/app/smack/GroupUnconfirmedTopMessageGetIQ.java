/*
 * The three-argument constructor builds the request with useRequest set. The provider builds the
 * bare form, fills it through parseResults and returns it at the closing tag. Callers read the
 * decoded response through getmResponse, which is null until valid text arrives.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Get IQ that pulls the group top messages of one session the user has not confirmed yet: up to
 * len messages counted from messageSeqNo (a negative len counts back from it). The request and the
 * response are Base64-encoded protobuf; each message comes back as its XMPP stanza text.
 */
public class GroupUnconfirmedTopMessageGetIQ extends AkeyIQ {
    private static final String ELEMENT = "sessiongroupunconfirmedtopmessage";
    private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/sessiongroupunconfirmedtopmessage";

    private String sessionId;
    private long messageSeqNo;
    private long len;
    private boolean useRequest;
    private Akeychat.GroupUnconfirmedTopMessageGetResponse response;

    public GroupUnconfirmedTopMessageGetIQ(String sessionId, long messageSeqNo, long len) {
        super(ELEMENT, NAMESPACE);
        this.useRequest = true;
        this.sessionId = sessionId;
        this.messageSeqNo = messageSeqNo;
        // No range check is made, so any long, including 0 or a negative number, is sent as given.
        this.len = len;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public GroupUnconfirmedTopMessageGetIQ() {
        // This form is for the provider only: useRequest stays false and no type or address is
        // set.
        super(ELEMENT, NAMESPACE);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // A parsed reply writes nothing after the opening tag, and since the received text is not
        // kept, it cannot be echoed back.
        if (useRequest) {
            Akeychat.GroupUnconfirmedTopMessageGetRequest req = Akeychat.GroupUnconfirmedTopMessageGetRequest.newBuilder()
                    .setSessionId(sessionId).setMessageSeqNo(messageSeqNo).setLen(len).build();
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(req.toByteArray()));
        }
        return xml;
    }

    public Akeychat.GroupUnconfirmedTopMessageGetResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // The text is decoded straight away, and unlike the other IQs its raw form is not
            // kept.
            response = Akeychat.GroupUnconfirmedTopMessageGetResponse.parseFrom(ak.im.doc.Base64Codec.decode(parser.getText()));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class GroupUnconfirmedTopMessageGetIQProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int depth) throws Exception {
            GroupUnconfirmedTopMessageGetIQ result = new GroupUnconfirmedTopMessageGetIQ();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    result.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && ELEMENT.equals(parser.getName())) {
                    done = true;
                }
            }
            return result;
        }
    }
}

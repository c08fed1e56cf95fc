package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Get request for the group top messages of one session that the user has not confirmed yet,
 * counted back from a message seq number. Request and response are Base64-encoded protobuf.
 */
public class GroupUnconfirmedTopMessageGetIQ extends AkeyIQ {
    private static final String ELEMENT = "sessiongroupunconfirmedtopmessage";
    private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/sessiongroupunconfirmedtopmessage";

    private boolean isRequest;
    private String sessionId;
    private long seqNo, len;
    private Akeychat.GroupUnconfirmedTopMessageGetResponse response;

    public GroupUnconfirmedTopMessageGetIQ() {
        super(ELEMENT, NAMESPACE);
    }

    /**
     * len is the page size; a negative one pages back from seqNo.
     */
    public GroupUnconfirmedTopMessageGetIQ(String sessionId, long seqNo, long len) {
        super(ELEMENT, NAMESPACE);
        isRequest = true;
        this.sessionId = sessionId;
        this.seqNo = seqNo;
        this.len = len;
        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.GroupUnconfirmedTopMessageGetRequest.Builder builder = Akeychat.GroupUnconfirmedTopMessageGetRequest.newBuilder();
            builder.setSessionId(sessionId);
            builder.setMessageSeqNo(seqNo);
            builder.setLen(len);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
        }
        return xml;
    }

    public Akeychat.GroupUnconfirmedTopMessageGetResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            response = Akeychat.GroupUnconfirmedTopMessageGetResponse.parseFrom(ak.im.doc.Base64Codec.decode(parser.getText()));
            response = (Akeychat.GroupUnconfirmedTopMessageGetResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class GroupUnconfirmedTopMessageGetIQProvider extends IQProvider<GroupUnconfirmedTopMessageGetIQ> {

        @Override
        public GroupUnconfirmedTopMessageGetIQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            GroupUnconfirmedTopMessageGetIQ iq = new GroupUnconfirmedTopMessageGetIQ();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && ELEMENT.equals(parser.getName())) {
                    done = true;
                }
            }
            return iq;
        }
    }
}

/*
 * Get IQ that asks the server for the status of a session's messages between two sequence numbers.
 * The request constructor trims both bounds with AppUtils.cut32Protobuf, then sends the session id
 * and range as a Base64 protobuf in a req element to the server domain. The provider builds a
 * reply instance, decodes each text node into ChatSessionMessageStatusGetResponse, runs it through
 * IqResponseUtils, and stops at the sessionmessagestatus end tag.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.AppUtils;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SessionMessageStatusIQ extends AkeyIQ {
    private boolean isRequest = true;
    private String sessionId;
    /**
     * Bounds as they will be sent, already trimmed. The untrimmed values appear only in the log
     * line.
     */
    private long firstMessageSeqNo;
    private long lastMessageSeqNo;

    /**
     * Raw Base64 text of the most recent reply text node.
     */
    private String resultXml;

    public static final String ELEMENT = "sessionmessagestatus";
    public static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/sessionmessagestatus";
    private Akeychat.ChatSessionMessageStatusGetResponse response;

    public SessionMessageStatusIQ(String sessionId, long beginID, long endID) {
        super(ELEMENT, NAMESPACE);
        this.sessionId = sessionId;
        // protobuf fields only hold 32 bits
        this.firstMessageSeqNo = AppUtils.cut32Protobuf(beginID);
        this.lastMessageSeqNo = AppUtils.cut32Protobuf(endID);

        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // For session "s1" with range 5 to 9, this logs "s1|{5,9}", using the values before
        // trimming.
        Log.d("PullSessionMessageStatus","PullSessionMessageStatus Rang:" + String.format("%s|{%d,%d}", sessionId, beginID, endID));
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder
            (IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.ChatSessionMessageStatusGetRequest.Builder requestBuilder =
                    Akeychat.ChatSessionMessageStatusGetRequest.newBuilder();
            requestBuilder.setSessionId(sessionId);
            // Both bounds go into the request as stored, so any trimming has already been applied.
            requestBuilder.setFirstMessageSeqNo(firstMessageSeqNo);
            requestBuilder.setLastMessageSeqNo(lastMessageSeqNo);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(requestBuilder.build().toByteArray()));
        } else {
            // For a parsed reply, the raw Base64 text is written back in place of a request.
            xml.optElement("result", resultXml);
        }
        return xml;
    }
    public Akeychat.ChatSessionMessageStatusGetResponse getmResponse() {
        return this.response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultXml = parser.getText();
            Akeychat.ChatSessionMessageStatusGetResponse response = Akeychat.ChatSessionMessageStatusGetResponse.parseFrom(ak.im.doc.Base64Codec.decode(resultXml));
            this.response = response;
            // Post-processing receives the response's result field. Its return value replaces the
            // decoded response only if it completes without throwing.
            Akeychat.ChatSessionMessageStatusGetResponse newRes =
                    IqResponseUtils.dealIqResponseParam(response.getResult(),response);
            this.response = newRes;
        } catch (Exception e) {
            // Errors are only printed, so getmResponse may return null.
            e.printStackTrace();
        }
    }

    public static class SessionMessageStatusProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int depth) throws Exception {
            SessionMessageStatusIQ iq = new SessionMessageStatusIQ();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals(ELEMENT)) {
                    done = true;
                }
            }
            return iq;
        }
    }

    /**
     * Reply constructor; leaves the type, session and range unset.
     */
    public SessionMessageStatusIQ() {
        super(ELEMENT, NAMESPACE);
        isRequest = false;
    }
}

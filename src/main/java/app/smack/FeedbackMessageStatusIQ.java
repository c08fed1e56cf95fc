/*
 * Asks the server for the status of messages in one feedback session between two sequence numbers,
 * and holds the decoded reply. The three-argument constructor addresses a get IQ to the configured
 * XMPP domain and stores the session id and both bounds. getIQChildElementBuilder serializes these
 * into a ChatSessionMessageStatusGetRequest. On the receiving side the nested provider creates an
 * instance with the no-argument constructor, passes each text event to parseResults and stops at
 * the closing feedback_message_status tag. After that, getmResponse returns the decoded response.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.AppUtils;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class FeedbackMessageStatusIQ extends AkeyIQ {


    private Akeychat.ChatSessionMessageStatusGetResponse response;
    private boolean useProtobuf;
    private long lastSeqNo;

    private long firstSeqNo;

    private String responseText;
    private String sessionId;


    /*
     *  Protobuf method construction
     */
    public FeedbackMessageStatusIQ(String sessionId, long firstSeqNo, long lastSeqNo) {
        super("feedback_message_status", "http://messaging.example/protocol/xmpp/iq/feedback_message_status");
        useProtobuf = true;
        this.sessionId = sessionId;
        // Both bounds go through cut32Protobuf before they are stored, while the log line below
        // prints the unmodified arguments, so the logged and sent values can differ.
        this.firstSeqNo = AppUtils.cut32Protobuf(firstSeqNo);
        this.lastSeqNo = AppUtils.cut32Protobuf(lastSeqNo);
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());

        Log.d("PullFeedbackSessionMessageStatus","PullSessionMessageStatus Rang:"+String.format("%s|{%d,%d}", sessionId,firstSeqNo, lastSeqNo));
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml)
    {
        xml.append(">");
        // useProtobuf is true only for instances built by the three-argument constructor. An
        // instance built by the provider instead echoes its raw reply text in a result element.
        if (this.useProtobuf) {
            Akeychat.ChatSessionMessageStatusGetRequest.Builder b = Akeychat.ChatSessionMessageStatusGetRequest.newBuilder();
            b.setSessionId(sessionId);
            b.setFirstMessageSeqNo(firstSeqNo);
            b.setLastMessageSeqNo(lastSeqNo);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(b.build().toByteArray()));
        } else {
            xml.optElement("result", responseText);
        }
        return xml;
    }

    /**
     * Returns the message status response.
     * @return the message status response, or {@code null} if none was parsed.
     */
    public Akeychat.ChatSessionMessageStatusGetResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            response = Akeychat.ChatSessionMessageStatusGetResponse.parseFrom(ak.im.doc.Base64Codec.decode(responseText = parser.getText()));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            // A failure is only printed; response keeps its earlier value, which is null if
            // nothing was parsed before.
            e.printStackTrace();
        }
    }
    public FeedbackMessageStatusIQ() {
        super("feedback_message_status", "http://messaging.example/protocol/xmpp/iq/feedback_message_status");
    }

    public static class FeedbackMessageStatusIQProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            FeedbackMessageStatusIQ iq = new FeedbackMessageStatusIQ();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("feedback_message_status")) {
                    done = true;
                }
            }
            return iq;
        }


    }
}

/*
 * Fetches a range of messages from one chat session. The request constructor stores a session id,
 * a starting message seq and a length, which go into a ChatSessionMessageGetRequest that is
 * Base64-encoded under "req". The provider creates a non-request instance and passes each text
 * event to parseResults, which decodes a ChatSessionMessageGetResponse and runs it through
 * dealIqResponseParam.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.AppUtils;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SessionMessageIQ extends AkeyIQ {
    private String sessionId;
    private long length;
    /**
     * Holds the value after AppUtils.cut32Protobuf has been applied, not the raw seq given to the
     * constructor.
     */
    private long messageSeqNo;
    private boolean request;
    private Akeychat.ChatSessionMessageGetResponse response;
    private String responseText;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (request) {
            Akeychat.ChatSessionMessageGetRequest.Builder builder = Akeychat.ChatSessionMessageGetRequest.newBuilder();
            builder.setSessionId(sessionId);
            builder.setMessageSeqNo(messageSeqNo);
            // The length is sent unchanged as the request's len field.
            builder.setLen(length);
            Akeychat.ChatSessionMessageGetRequest req = builder.build();
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(req.toByteArray()));
        } else {
            // The non-request form writes only fixed text, not the parsed response.
            xml.optElement("result", "pull some messages ");
        }
        return xml;
    }

    public Akeychat.ChatSessionMessageGetResponse getmResponse() {
        return response;
    }

    /**
     * On failure the exception is printed, and response stays null if the first decode failed.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            responseText = parser.getText();
            response = Akeychat.ChatSessionMessageGetResponse.parseFrom(ak.im.doc.Base64Codec.decode(responseText));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by the provider; request stays false and no address is set.
     */
    public SessionMessageIQ() {
        super("sessionmessage", "http://akey.im/protocol/xmpp/iq/sessionmessage");
    }

    public SessionMessageIQ(String sessionId, long messageSeqNo, long length) {
        super("sessionmessage", "http://akey.im/protocol/xmpp/iq/sessionmessage");
        request = true;
        this.sessionId = sessionId;
        // The seq is passed through AppUtils.cut32Protobuf before it is stored, so the value sent
        // may differ from the argument.
        this.messageSeqNo = AppUtils.cut32Protobuf(messageSeqNo);
        this.length = length;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public static class SessionMessageProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int alreadyReadDepth) throws Exception {
            SessionMessageIQ vcard = new SessionMessageIQ();
            boolean done = false;
            // Reads until the closing sessionmessage tag, parsing every text event on the way.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    vcard.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("sessionmessage")) {
                    done = true;
                }
            }
            return vcard;
        }
    }
}

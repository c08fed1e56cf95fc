/*
 * Fetches one chat session by its id. The request constructor stores the id and marks the IQ as a
 * request, and getIQChildElementBuilder encodes a ChatSessionRequest as base64 inside a req
 * element. On the reply path, the provider creates a bare instance, passes each text node to
 * parseResults, and stops at the end of getchatsession. The decoded ChatSessionResponse is then
 * read through getResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ChatSessionIq extends AkeyIQ {


    private Akeychat.ChatSessionResponse response;


    private final String displayName = "GetOneChatSession";
    private boolean isRequest;
    private String resultXml;

    private String sessionId;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // A parsed reply has isRequest false and writes only the closed, empty child element.
        if (isRequest) {
            Akeychat.ChatSessionRequest.Builder builder = Akeychat.ChatSessionRequest.newBuilder();
            builder.setSessionId(sessionId);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
        }
        return xml;
    }

    public Akeychat.ChatSessionResponse getResponse() {
        return response;
    }


    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultXml = parser.getText();
            response = Akeychat.ChatSessionResponse.parseFrom(ak.im.doc.Base64Codec.decode(resultXml));
            Akeychat.OpBaseResult result = response.getResult();
            response = IqResponseUtils.dealIqResponseParam(result, response);
            // Logging dereferences the processed response and its chat session, so this line also
            // throws if either is null.
            Log.i(displayName, "we get result:" + resultXml + ",response;" + response.getChatSession().toString());
        } catch (Exception ex) {
            // Any failure in decoding, processing or the log line above clears response, so
            // callers see null rather than a partial result.
            response = null;
            ex.printStackTrace();
        }
    }

    public static class ChatSessionProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            ChatSessionIq iq = new ChatSessionIq();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                }
                if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("getchatsession")) {
                        done = true;
                    }
                }
            }
            return iq;
        }
    }

    public ChatSessionIq() {
        super("getchatsession", "http://akey.im/protocol/xmpp/iq/getchatsession");
    }

    /**
     * The sender is username@domain from AppConfigManager and the target is the bare domain.
     * Setting isRequest here is what makes serialization include the req element.
     */
    public ChatSessionIq(String sessionId) {
        super("getchatsession", "http://akey.im/protocol/xmpp/iq/getchatsession");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(AppConfigManager.getInstance().getUsername() + "@" + AppConfigManager.getInstance().getServer().getXmppDomain());
        isRequest = true;
        this.sessionId = sessionId;
    }
}

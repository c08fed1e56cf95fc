/*
 * Queries the server for a chat session's last-clear info: the request side sends a
 * ChatSessionLastClearInfoGetRequest holding one session id, and the provider decodes the
 * ChatSessionLastClearInfoGetResponse. Both constructors address a get IQ to the configured
 * server's XMPP domain. The request is Base64-encoded into a "req" element, and the reply's text
 * is decoded back by parseResults.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ChatSessionClearInfoIQ extends AkeyIQ {

    private final String logTag = ChatSessionClearInfoIQ.class.getSimpleName();
    /**
     * Starts as true here, unlike the sibling IQ classes, where only the request constructor sets
     * it.
     */
    private boolean request = true;
    private Akeychat.ChatSessionLastClearInfoGetResponse response;
    private String sessionId;
    private String responseText;


    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (request) {
            Akeychat.ChatSessionLastClearInfoGetRequest.Builder builder = Akeychat.ChatSessionLastClearInfoGetRequest.newBuilder();
            // The session id comes from the one-argument constructor.
            builder.setSessionId(sessionId);
            Akeychat.ChatSessionLastClearInfoGetRequest request = builder.build();
            Log.debug(logTag, "外显 we get req:" + request);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(request.toByteArray()));
        } else {
            xml.optElement("result", responseText);

        }
        return xml;
    }


    public Akeychat.ChatSessionLastClearInfoGetResponse getmResponse() {
        return response;
    }

    /**
     * Decodes the Base64 text into the protobuf response, then passes it through
     * dealIqResponseParam with its own result field.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            responseText = parser.getText();
            response = Akeychat.ChatSessionLastClearInfoGetResponse.parseFrom(ak.im.doc.Base64Codec.decode(responseText));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
            Log.debug(logTag, "外显 we get token result:" + response);
        } catch (Exception e) {
            // The failure is only printed; response keeps whatever was last assigned, which is
            // null if the first decode failed.
            e.printStackTrace();
        }
    }


    /**
     * Used by the provider; it is addressed the same way as a request but carries no session id.
     */
    public ChatSessionClearInfoIQ() {
        super("chatsessionlastclearinfo", "http://akey.im/protocol/xmpp/iq/chatsessionlastclearinfo");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public ChatSessionClearInfoIQ(String sessionId) {
        super("chatsessionlastclearinfo", "http://akey.im/protocol/xmpp/iq/chatsessionlastclearinfo");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.sessionId = sessionId;
    }


    public static class ChatSessionClearInfoProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            boolean done = false;

            ChatSessionClearInfoIQ iq = new ChatSessionClearInfoIQ();
            // Stops at the closing chatsessionlastclearinfo tag, parsing each text event on the
            // way.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("chatsessionlastclearinfo")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}

/*
 * Sends a question together with a session id to the server as a get IQ and decodes the reply into
 * a CustomerAskResponse. The request is a protobuf CustomerAskRequest, written as base64 text
 * inside a req element. On the reply side, the nested provider creates a bare instance and passes
 * each text node to parseResults, which decodes the base64 back into protobuf. getResponse then
 * returns the processed result.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class AskAiIq extends AkeyIQ {

    private final String displayName = "AskAi";
    String content, sessionId;
    private Akeychat.CustomerAskResponse response;

    /**
     * The sender is built as username@domain and the target is the bare XMPP domain, both read
     * from AppConfigManager, so the server configuration must be loaded before this is
     * constructed.
     */
    public AskAiIq(String content, String sessionId) {
        super("customer_ask", "http://akey.im/protocol/xmpp/iq/customer_ask");
        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(AppConfigManager.getInstance().getUsername() + "@" + AppConfigManager.getInstance().getServer().getXmppDomain());
        this.content = content;
        this.sessionId = sessionId;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the child element's opening tag, which the base builder leaves open; the req
        // element has to come after it.
        xml.append(">");
        Akeychat.CustomerAskRequest.Builder builder = Akeychat.CustomerAskRequest.newBuilder();
        builder.setContent(content);
        builder.setSessionId(sessionId);
        xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
        return xml;
    }

    public Akeychat.CustomerAskResponse getResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        String resultXml = parser.getText();
        // Unlike the sibling IQs, decode errors are not caught here, so they propagate out of the
        // provider's parse.
        response = Akeychat.CustomerAskResponse.parseFrom(ak.im.doc.Base64Codec.decode(resultXml));
        Akeychat.OpBaseResult result = response.getResult();
        // The value returned by IqResponseUtils.dealIqResponseParam replaces the decoded response,
        // and that value is what getResponse exposes.
        response = IqResponseUtils.dealIqResponseParam(result, response);
        Log.w(displayName, "response: " + response);
    }

    public static class AskAiProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            AskAiIq iq = new AskAiIq();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Only the end of the outer customer_ask element stops the loop, so end tags
                    // of inner elements are passed over.
                    if (parser.getName().equals("customer_ask")) {
                        done = true;
                    }
                }
            }
            return iq;
        }
    }

    /**
     * This is the provider-side constructor: content, sessionId, type and addresses are all left
     * unset, so the instance only holds a parsed reply.
     */
    public AskAiIq() {
        super("customer_ask", "http://akey.im/protocol/xmpp/iq/customer_ask");
    }

}

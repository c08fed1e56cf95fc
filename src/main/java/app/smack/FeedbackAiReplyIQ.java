/*
 * Requests and replies share one class. The two-argument constructor marks a request. The provider
 * builds the bare form, and its parseResults decodes each text node into the response that
 * getmResponse returns, or leaves that response null.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Turns the bot's automatic replies in customer-service (feedback) sessions on or off: for one
 * session, or for all of them ("all"). A "set" IQ to the server's XMPP domain carrying a base64
 * FeedbackAiReplySetRequest in "req"; the reply's "result" is a FeedbackAiReplySetResponse.
 */
public class FeedbackAiReplyIQ extends AkeyIQ {
    private static final String ELEMENT = "feedback_ai_reply";
    private String result;
    private boolean isRequest;
    private String sessionId;
    private boolean on;
    private Akeychat.FeedbackAiReplySetResponse response;

    /** A parsed reply (the provider's). */
    public FeedbackAiReplyIQ() {
        super(ELEMENT, "http://akey.im/protocol/xmpp/iq/" + ELEMENT);
        setType(Type.set);
        // Every instance, replies included, gets type set and the domain as its address.
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public FeedbackAiReplyIQ(String sessionId, boolean on) {
        this();
        this.sessionId = sessionId;
        this.on = on;
        // Only this constructor sets isRequest, so any instance made by the bare constructor
        // serializes as a reply.
        isRequest = true;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.FeedbackAiReplySetRequest req = Akeychat.FeedbackAiReplySetRequest.newBuilder()
                    .setSessionId(sessionId).setOn(on).build();
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(req.toByteArray()));
        } else if (result != null) {
            xml.optElement("result", result);
        }
        return xml;
    }

    public Akeychat.FeedbackAiReplySetResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            result = parser.getText();
            response = Akeychat.FeedbackAiReplySetResponse.parseFrom(ak.im.doc.Base64Codec.decode(result));
            // The helper's return value replaces the decoded response.
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            // Failures are only logged, using the element name as the tag, and result may already
            // hold the text that could not be decoded.
            Log.w(ELEMENT, "cannot read the reply: " + e.getMessage());
        }
    }

    public static class FeedbackAiReplyProvider extends IQProvider<IQ> {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            FeedbackAiReplyIQ iq = new FeedbackAiReplyIQ();
            while (true) {
                int event = parser.next();
                // Each text node below the element is parsed, so the last successful one wins, and
                // the loop returns at the matching end tag.
                if (event == XmlPullParser.TEXT) iq.parseResults(parser);
                else if (event == XmlPullParser.END_TAG && ELEMENT.equals(parser.getName())) return iq;
            }
        }
    }
}

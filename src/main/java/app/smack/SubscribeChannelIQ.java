/*
 * Subscribes the user to a channel by sending its inner id, and reads the server's reply. The
 * request flag set by the constructor decides what the child element holds. A request gets a
 * Base64 protobuf "req"; an instance built by the provider gets the reply's raw result text. The
 * provider feeds each text node to parseResults. That method keeps the raw text in result and the
 * decoded protobuf, after dealIqResponseParam, in response.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * A set-type IQ. The public constructor sends the channel inner id, and the private one builds a
 * parsed reply. Both address the own server domain from the own JID.
 */
public class SubscribeChannelIQ extends AkeyIQ {

    private final String channelInnerId;
    private final String logTag = "FollowChannelIQ";
    /**
     * Not private, so classes in app.smack can read it directly as well as through
     * getmProtoResponse.
     */
    Akeychat.SubscribeChannelResponse response;
    private String result;
    /**
     * False by default; only the public constructor sets it, and that is what separates a request
     * from a parsed reply.
     */
    private boolean request;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (request) {
            Akeychat.SubscribeChannelRequest.Builder builder = Akeychat.SubscribeChannelRequest.newBuilder();
            builder.setInnerId(channelInnerId);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            // Reply instances write back the raw base64 result text.
            xml.optElement("result", result);
        }
        return xml;
    }

    public String getResult() {
        return result;
    }

    public Akeychat.SubscribeChannelResponse getmProtoResponse() {
        return response;
    }

    /**
     * Failures are logged by message and swallowed. The result keeps the raw text even when
     * decoding fails, because it is assigned first. In that case the response stays null.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        // Although the method declares Exception, this try catches everything, so the provider
        // loop gets no exception from here.
        try {
            result = parser.getText();
            response = Akeychat.SubscribeChannelResponse.parseFrom(ak.im.doc.Base64Codec.decode(result));
            response =
                    IqResponseUtils.dealIqResponseParam(response.getResult(),response);
            // This logs the raw base64 text, not the decoded response.
            Log.i(logTag, "start parse result follow:" + result);
        } catch (Exception e) {
            Log.w(logTag, "encounter excp in parse results" + e.getMessage());
        }
    }

    /**
     * Provider-side instance: the inner id is null and request stays false, so the result branch
     * is written.
     */
    private SubscribeChannelIQ() {
        super("subscribechannel", "http://akey.im/protocol/xmpp/iq/subscribechannel");
        setType(Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // Both constructors dereference getUserMe(), so a current user must exist whenever an
        // instance is built, including when a reply is parsed.
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        channelInnerId = null;
    }

    public SubscribeChannelIQ(String channelInnerId) {
        super("subscribechannel", "http://akey.im/protocol/xmpp/iq/subscribechannel");
        setType(Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        this.channelInnerId = channelInnerId;
        request = true;
    }

    /**
     * Raw IQProvider, so parse is declared to return IQ; callers cast to SubscribeChannelIQ to
     * reach the result getters.
     */
    public static class SubscribeChannelIQProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            SubscribeChannelIQ iq = new SubscribeChannelIQ();

            boolean done = false;
            // Text nodes are parsed until the closing "subscribechannel" tag.
            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Here the name of every end tag is dereferenced. Only "subscribechannel"
                    // stops the loop, so nested end tags are passed over.
                    if (parser.getName().equals("subscribechannel")) {
                        done = true;
                    }
                }
            }
            return iq;
        }
    }
}

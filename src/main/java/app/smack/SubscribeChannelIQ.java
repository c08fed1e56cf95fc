package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * A set-type IQ that follows a channel by its inner id; the reply carries the server's result.
 * Request and reply are Base64-encoded protobuf.
 */
public class SubscribeChannelIQ extends AkeyIQ {
    private static final String ELEMENT = "subscribechannel";
    private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/subscribechannel";

    private final String channelInnerId;
    private Akeychat.SubscribeChannelResponse response;

    private SubscribeChannelIQ() {
        this(null);
    }

    public SubscribeChannelIQ(String channelInnerId) {
        super(ELEMENT, NAMESPACE);
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.channelInnerId = channelInnerId;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (channelInnerId != null) {
            Akeychat.SubscribeChannelRequest.Builder builder = Akeychat.SubscribeChannelRequest.newBuilder();
            builder.setInnerId(channelInnerId);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
        }
        return xml;
    }

    public Akeychat.SubscribeChannelResponse getmProtoResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            response = Akeychat.SubscribeChannelResponse.parseFrom(ak.im.doc.Base64Codec.decode(parser.getText()));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            Log.w("FollowChannelIQ", "encounter excp in parse results" + e.getMessage());
        }
    }

    public static class SubscribeChannelIQProvider extends IQProvider<SubscribeChannelIQ> {

        @Override
        public SubscribeChannelIQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            SubscribeChannelIQ iq = new SubscribeChannelIQ();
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

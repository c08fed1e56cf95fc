/*
 * Requests one page of a channel's article history and decodes the server's protobuf reply. The
 * request constructor records the channel inner id, start index and length, and addresses the IQ
 * as a get from the current user to the configured XMPP domain. getIQChildElementBuilder packs
 * these values into a query request whose encoded bytes become the req child.
 * ChannelArticleHistoryProvider builds an empty instance and passes each text node to
 * parseResults. The decoded response is exposed by getmResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ChannelArticleHistoryIQ extends AkeyIQ {
    private String channelInnerId;
    private long index;
    private long len;
    private boolean isRequest;
    private String responseText;
    private Akeychat.ChannelArticleHistoryQueryResponse response;

    public ChannelArticleHistoryIQ(String channelInnerId, long index, long len) {
        super("channelarticlehistory", "http://akey.im/protocol/xmpp/iq/channelarticlehistory");

        this.setType(IQ.Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        this.channelInnerId = channelInnerId;
        this.index = index;
        this.len = len;
        // Selects the req branch in getIQChildElementBuilder; the no-arg parsing constructor
        // leaves it false.
        this.isRequest = true;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.ChannelArticleHistoryQueryRequest.Builder b = Akeychat.ChannelArticleHistoryQueryRequest.newBuilder();
            b.setChannelInnerId(channelInnerId);
            b.setIndex(index);
            b.setLen(len);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(b.build().toByteArray()));

        } else {
            // A parsed instance echoes the raw encoded reply text, but only once parseResults has
            // stored it.
            if (responseText != null)
                xml.optElement("result", responseText);
        }
        return xml;
    }

    public Akeychat.ChannelArticleHistoryQueryResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            responseText = parser.getText();
            byte[] b = ak.im.doc.Base64Codec.decode(responseText);
            Akeychat.ChannelArticleHistoryQueryResponse responseTemp = Akeychat.ChannelArticleHistoryQueryResponse.parseFrom(b);
            //we need to get the real result
            response = responseTemp;
            // The result field and the parsed response go through
            // IqResponseUtils.dealIqResponseParam, and its return value is what getmResponse hands
            // out.
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);

        } catch (Exception e) {
            e.printStackTrace();
            // Failures are logged and swallowed, leaving response null on a fresh instance.
            Log.w("QueryNewsIQ", "encounter excp in parse results" + e.getMessage());
        }
    }

    public static class ChannelArticleHistoryProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth)
                throws Exception {
            ChannelArticleHistoryIQ inviteIQ = new ChannelArticleHistoryIQ();
            boolean done = false;
            // Ends at the closing channelarticlehistory tag. Each text event before it is decoded,
            // and the last one wins.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    inviteIQ.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("channelarticlehistory")) {
                    done = true;
                }
            }
            return inviteIQ;
        }
    }

    /**
     * Parsing constructor that sets no type, addresses or request values.
     */
    public ChannelArticleHistoryIQ() {
        super("channelarticlehistory", "http://akey.im/protocol/xmpp/iq/channelarticlehistory");
    }
}

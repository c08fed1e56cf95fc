/*
 * Sends a get request for one review of a group and reads the reply. Callers use the public
 * constructor, which addresses the server domain and writes the room name and review id as a
 * Base64 protobuf "req" child. The provider builds an empty instance and feeds each text node of
 * the reply to parseResults. Callers then read the decoded response through getmResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Get-type IQ for one review of a group: its items and everybody's answers. Request and reply are
 * Base64-encoded protobuf.
 */
public class MucReviewInfoQueryIQ extends AkeyIQ {
    private static final String ELEMENT = "mucreview";
    private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/mucreview#query";

    private final String roomName;
    private final long reviewId;
    private Akeychat.MucReviewInfoQueryResponse response;

    /**
     * Reply-side instance: with roomName null, the child element is written with no content.
     */
    private MucReviewInfoQueryIQ() {
        super(ELEMENT, NAMESPACE);
        roomName = null;
        reviewId = 0;
    }

    public MucReviewInfoQueryIQ(String roomName, long reviewId) {
        super(ELEMENT, NAMESPACE);
        this.roomName = roomName;
        this.reviewId = reviewId;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the half-open start tag of the child element before any content is appended.
        xml.append(">");
        if (roomName != null) {
            Akeychat.MucReviewInfoQueryRequest.Builder builder = Akeychat.MucReviewInfoQueryRequest.newBuilder();
            builder.setMucroomname(roomName);
            builder.setMucReviewId(reviewId);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
        }
        return xml;
    }

    public Akeychat.MucReviewInfoQueryResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            // Decodes the text node as Base64, parses the protobuf, then keeps whatever
            // dealIqResponseParam returns for its result. If either step throws, the stack trace
            // is printed and the field is left as it was, null on a fresh instance.
            response = Akeychat.MucReviewInfoQueryResponse.parseFrom(ak.im.doc.Base64Codec.decode(parser.getText()));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class MucReviewInfoQueryProvider extends IQProvider<MucReviewInfoQueryIQ> {

        @Override
        public MucReviewInfoQueryIQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MucReviewInfoQueryIQ iq = new MucReviewInfoQueryIQ();
            boolean done = false;
            // Reads events until the closing "mucreview" tag; every text node goes to
            // parseResults, so with several the last one decoded wins.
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

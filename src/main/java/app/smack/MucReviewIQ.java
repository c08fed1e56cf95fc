/*
 * Sends the current user's review result for a group room and decodes the server's answer. The
 * request constructor holds the room name, review id, reviewer, feedback text and optional review
 * items in a set IQ to the configured XMPP domain. getIQChildElementBuilder nests reviewer,
 * feedback and items in a user review result inside the review request and writes its encoded
 * bytes as the req child. MucReviewProvider parses replies into a fresh instance through
 * parseResults. It exposes the decoded response via getmResponse and the raw text via getmResult.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucReviewIQ extends AkeyIQ {

    private String responseText;
    private Akeychat.MucReviewResponse response;

    private String roomName;
    private String reviewer;
    private long reviewId;
    private String feedback;
    private boolean isRequest;
    /**
     * Package-private list; null means the request carries no review items.
     */
    List<Akeychat.MucReviewItem> reviewItems;

    public MucReviewIQ(String roomName, String reviewer, long reviewId, String feedback, List<Akeychat.MucReviewItem> reviewItems) {
        super("mucreview", "http://akey.im/protocol/xmpp/iq/mucreview#review");
        this.roomName = roomName;
        this.reviewer = reviewer;
        this.reviewId = reviewId;
        this.feedback = feedback;
        this.isRequest = true;
        this.reviewItems = reviewItems;
        this.setType(Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.MucReviewRequest.Builder reqb = Akeychat.MucReviewRequest.newBuilder();
            reqb.setMucroomname(roomName);
            reqb.setMucReviewId(reviewId);
            // Reviewer and feedback are always set, and protobuf builders reject null strings with
            // NullPointerException, so both must be non-null.
            Akeychat.UserMucReviewResult.Builder res = Akeychat.UserMucReviewResult.newBuilder();
            res.setReviewer(reviewer);
            res.setFeedback(feedback);
            if (reviewItems != null)
                res.addAllMucReviewItemList(reviewItems);
            // The nested result is built first and then attached whole to the outer request.
            reqb.setMyReviewedResult(res.build());
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(reqb.build().toByteArray()));
        } else {
            xml.optElement("req", responseText);
        }

        return xml;
    }

    public Akeychat.MucReviewResponse getmResponse() {
        return response;
    }

    /**
     * Returns the last raw text given to parseResults, even if decoding it failed, because
     * responseText is stored before decoding.
     */
    public String getmResult() {
        return responseText;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            responseText = parser.getText();
            byte[] b = ak.im.doc.Base64Codec.decode(responseText);
            Akeychat.MucReviewResponse responseTemp = Akeychat.MucReviewResponse.parseFrom(b);
            //we need to get the real result
            response = responseTemp;
            // The result field and the parsed response go through
            // IqResponseUtils.dealIqResponseParam, whose return value replaces response.
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            // Errors are printed only, so response stays null on a fresh instance.
            e.printStackTrace();
        }
    }

    /**
     * Parsing constructor: isRequest stays false and no type or target is set.
     */
    public MucReviewIQ() {
        super("mucreview", "http://akey.im/protocol/xmpp/iq/mucreview#review");
    }

    public static class MucReviewProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth)
                throws Exception {
            MucReviewIQ inviteIQ = new MucReviewIQ();
            boolean done = false;
            // Runs until the closing mucreview tag and decodes every text event in between.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    inviteIQ.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("mucreview")) {
                    done = true;
                }
            }
            return inviteIQ;
        }
    }
}

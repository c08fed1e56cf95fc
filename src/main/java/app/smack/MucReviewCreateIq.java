/*
 * Sends a set IQ that creates a review entry for a chat room and decodes the server's reply. The
 * five-argument constructor captures the room name, subject, attachments, visibility and review
 * items. getIQChildElementBuilder packs these into a MucReviewCreateRequest protobuf,
 * Base64-encodes it and places it in a req element. For replies, the provider builds an empty
 * instance and feeds each text node to parseResults, which fills the raw text and the decoded
 * response read by getmResult and getmResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import ak.im.doc.Base64Codec;

import com.asim.protobuf.Akeychat;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucReviewCreateIq extends AkeyIQ {
    private boolean isRequest;
    private String mucRoomName;
    private String subject;
    private List<Akeychat.AttachmentInfo> attachments;
    private String responseText;
    private Akeychat.MucReviewCreateResponse response;
    private Akeychat.VisiblePersonnel visiblePersonnel;
    List<Akeychat.MucReviewItem> reviewItems;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest){
            Akeychat.MucReviewCreateRequest.Builder builder = Akeychat.MucReviewCreateRequest.newBuilder();
            // Room name, subject and visiblePersonnel go straight to protobuf setters, which throw
            // NullPointerException on null, so callers must supply all three.
            builder.setMucroomname(mucRoomName);
            builder.setSubject(subject);
            // The review items and attachments are optional: a null list is skipped, leaving that
            // repeated field empty.
            if (reviewItems != null)
                builder.addAllMucReviewItemList(reviewItems);
            builder.setVisiblePersonnel(visiblePersonnel);
            if (attachments != null)
                builder.addAllAttachmentList(attachments);
            xml.optElement("req",Base64Codec.encodeBytes(builder.build().toByteArray()));
        }else{
            // Instances made by the provider have isRequest false and write the received Base64
            // text back out unchanged.
            xml.optElement("req",responseText);
        }
        return xml;
    }

    public Akeychat.MucReviewCreateResponse getmResponse() {
        return response;
    }

    public String getmResult() {
        return responseText;
    }

    public MucReviewCreateIq(String mucRoomName, String subject, List<Akeychat.AttachmentInfo> attachments,
                             Akeychat.VisiblePersonnel visiblePersonnel, List<Akeychat.MucReviewItem> reviewItems){
        super(MucReviewCreateProvider.mucReviewCreateStr, MucReviewCreateProvider.mucReviewCreateNS);
        this.mucRoomName = mucRoomName;
        this.subject = subject;
        this.attachments = attachments;
        isRequest = true;
        this.visiblePersonnel = visiblePersonnel;
        this.reviewItems = reviewItems;
        setType(IQ.Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    /**
     * Keeps the raw text for getmResult, then decodes it and replaces the response with the value
     * dealIqResponseParam returns. Errors are printed and swallowed, leaving response at its last
     * assigned value.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            responseText = parser.getText();
            response = Akeychat.MucReviewCreateResponse.parseFrom(Base64Codec.decode(responseText));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by the provider: it leaves isRequest false and sets neither type nor destination, so
     * the instance only holds a parsed reply.
     */
    public MucReviewCreateIq(){
        super(MucReviewCreateProvider.mucReviewCreateStr, MucReviewCreateProvider.mucReviewCreateNS);
    }

    public static class MucReviewCreateProvider extends IQProvider {

        static final String mucReviewCreateNS = "http://messenger.example/protocol/xmpp/iq/mucreview#create";
        static final String mucReviewCreateStr = "mucreview";

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {

            MucReviewCreateIq result = new MucReviewCreateIq();
            int eventType;
            boolean done = false;
            // Consumes events until the closing mucreview tag, handing every text event in between
            // to parseResults.
            while (!done) {
                eventType = parser.next();
                if (eventType == XmlPullParser.TEXT){
                    result.parseResults(parser);
                }
                else if (eventType == XmlPullParser.END_TAG) {

                    if (parser.getName().equals(mucReviewCreateStr)) {
                        done = true;
                    }
                }
            }
            return result;

        }
    }

}

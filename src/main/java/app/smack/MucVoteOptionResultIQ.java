/*
 * Asks the server for the result of one option in one vote of a group chat room. The
 * three-argument constructor stores the room name, vote id and option index.
 * getIQChildElementBuilder encodes them as a MucVoteOptionResultRequest with Base64Codec and sends
 * it as a get to the server domain. MucVoteOptionResultIQProvider builds a non-request instance
 * and passes each text node to parseResults, which leaves both the raw text and the decoded
 * MucVoteOptionResultResponse available.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucVoteOptionResultIQ extends AkeyIQ {
    private String roomName;
    private long voteId;
    private int optionIndex;
    private boolean isRequest;
    private Akeychat.MucVoteOptionResultResponse response;
    private String resultText;

    public MucVoteOptionResultIQ() {
        // The namespace suffix "#optionresult" is what separates this IQ from MucVoteListIQ, which
        // uses the same "mucvote" element name.
        super("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#optionresult");
    }

    public MucVoteOptionResultIQ(String roomName, long voteId, int optionIndex) {
        super("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#optionresult");
        this.roomName = roomName;
        this.voteId = voteId;
        this.optionIndex = optionIndex;
        isRequest = true;
        this.setType(IQ.Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.MucVoteOptionResultRequest.Builder builder = Akeychat.MucVoteOptionResultRequest.newBuilder();
            // All three fields identify the option being asked about. A null room name would make
            // the protobuf setter throw during serialization.
            builder.setMucroomname(roomName);
            builder.setMucVoteId(voteId);
            builder.setOptionIndex(optionIndex);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            // A parsed reply writes back its raw text. The element is left out while that text is
            // null.
            xml.optElement("result", resultText);
        }
        return xml;
    }

    public String getmResult() {
        return resultText;
    }

    public Akeychat.MucVoteOptionResultResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // The raw text is kept before decoding. If decoding fails, the exception is printed,
            // response keeps its earlier value, and getmResult still returns the text.
            resultText = parser.getText();
            this.response = Akeychat.MucVoteOptionResultResponse.parseFrom(ak.im.doc.Base64Codec.decode(resultText));
            this.response = IqResponseUtils.dealIqResponseParam(this.response.getResult(), this.response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class MucVoteOptionResultIQProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int alreadReadDepth) throws Exception {
            MucVoteOptionResultIQ mucVoteOptionResultIQ = new MucVoteOptionResultIQ();

            boolean done = false;
            // Reads events until the closing mucvote tag, passing each text node to parseResults.
            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    mucVoteOptionResultIQ.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("mucvote")) {
                    done = true;
                }
            }
            return mucVoteOptionResultIQ;
        }

    }
}

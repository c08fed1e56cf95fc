/*
 * Submits one member's vote in a MUC vote and decodes the server's MucVoteResponse. The
 * five-argument constructor records the room, voter, vote id, chosen option indexes and feedback
 * text, and makes the IQ a set addressed to the configured XMPP domain. getIQChildElementBuilder
 * nests a UserMucVoteResult inside a MucVoteRequest and sends it as a req element. The nested
 * provider builds an instance with the no-argument constructor and hands the reply text to
 * parseResults.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Iq for MUC voting.
 */
public class MucVoteIQ extends AkeyIQ {
    private Akeychat.MucVoteResponse response;
    private String resultText;
    private boolean useProtobuf;

    private String roomName;
    private String voter;
    private long voteId;
    private List<Integer> optionIndexes;
    private String feedback;

    /*
     *  Protobuf method construction
     */
    public MucVoteIQ(String roomName, String voter, long voteId, List<Integer> optionIndexes,String feedback) {
        super("mucvote", "http://messaging.example/protocol/xmpp/iq/mucvote#vote");

        this.roomName = roomName;
        this.voter = voter;
        this.voteId = voteId;
        this.optionIndexes = optionIndexes;
        this.feedback = feedback;
        useProtobuf = true;
        setType(IQ.Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    /**
     * Returns the vote response.
     * @return the vote response, or {@code null} if none was parsed.
     */
    public Akeychat.MucVoteResponse getmResponse() {
        return response;
    }

    public String getmResult() {
        return resultText;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml)
    {
        xml.append(">");
        if(true == useProtobuf){
            // Protobuf builder setters reject null, so roomName, voter, feedback and optionIndexes
            // (including each of its elements) must be non-null here or building throws.
            Akeychat.MucVoteRequest.Builder b = Akeychat.MucVoteRequest.newBuilder();
            b.setMucroomname(this.roomName);
            b.setMucVoteId(this.voteId);
            Akeychat.UserMucVoteResult.Builder ub = Akeychat.UserMucVoteResult.newBuilder();
            ub.setVoter(this.voter);
            ub.addAllOptionIndex(optionIndexes);
            ub.setFeedback(this.feedback);
            b.setMyVotedResult(ub.build());
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(b.build().toByteArray()));
        }
        else{
            // This runs only on instances from the no-argument constructor. They echo the raw
            // reply text they parsed, or write no element while resultText is still null.
            xml.optElement("req", resultText);
        }
        return xml;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try
        {
            // resultText is assigned before decoding, so getmResult still returns the raw text
            // when decoding fails and response keeps its previous value.
            response = Akeychat.MucVoteResponse.parseFrom(ak.im.doc.Base64Codec.decode(resultText = parser.getText()));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(),response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public MucVoteIQ() {
        super("mucvote", "http://messaging.example/protocol/xmpp/iq/mucvote#vote");
    }

    public static class MucVoteIQProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MucVoteIQ iq = new MucVoteIQ();
            boolean done = false;
            while (!done) {
                // Each text event before the closing mucvote tag is parsed in turn, so with
                // several text nodes the last one that decodes sets response.
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("mucvote")) {
                    done = true;
                }
            }
            return iq;
        }


    }
}

/*
 * Sends a set IQ to delete one vote in a multi-user chat room and parses the server's Base64
 * protobuf reply. The room-name and vote-id constructor turns on useRequest, so serialization
 * encodes a MucVoteDeleteRequest. The no-argument constructor, which the Provider uses, leaves
 * that flag false. Each text node of the reply is kept raw in result and decoded into response,
 * and getmResult and getmResponse return these.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucVoteDeleteIq extends AkeyIQ{
    private String result;
    private Akeychat.MucVoteDeleteResponse response;
    private String roomName;
    private long voteId;

    /**
     * Only the two-argument constructor sets this. Otherwise it stays false, and serialization
     * writes the raw result text under req instead of building a new request.
     */
    private boolean useRequest;

    public MucVoteDeleteIq(String roomName, long voteId){
        super("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#delete");
        this.roomName = roomName;
        this.voteId = voteId;
        this.useRequest = true;
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public MucVoteDeleteIq() {
        super("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#delete");
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder builder) {
        builder.append(">");
        if (useRequest){
            Akeychat.MucVoteDeleteRequest.Builder b = Akeychat.MucVoteDeleteRequest.newBuilder();
            b.setMucroomname(roomName);
            b.setMucVoteId(voteId);
            byte[] bytes = b.build().toByteArray();
            builder.optElement("req", ak.im.doc.Base64Codec.encodeBytes(bytes));
        }else {
            builder.optElement("req", result);
        }
        return builder;
    }

    public Akeychat.MucVoteDeleteResponse getmResponse() {
        return response;
    }

    public String getmResult() {
        return result;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            result = parser.getText();
            // Failures are caught and printed, so the caller gets no exception; response keeps its
            // previous value, which is null on a fresh instance.
            response = Akeychat.MucVoteDeleteResponse.parseFrom(ak.im.doc.Base64Codec.decode(result));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(),response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class Provider extends IQProvider {

        public Provider(){

        }

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MucVoteDeleteIq mucVoteDeleteIq = new MucVoteDeleteIq();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    mucVoteDeleteIq.parseResults(parser);
                }else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("mucvote")) {
                    done = true;
                }
            }
            return mucVoteDeleteIq;
        }
    }
}

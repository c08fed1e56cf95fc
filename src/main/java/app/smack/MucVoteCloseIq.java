/*
 * Builds and reads a mucvote#close set IQ that closes a vote in a group. The two-argument
 * constructor encodes the room name and vote id as a Base64 MucVoteCloseRequest protobuf in a req
 * element. The provider uses the no-argument constructor and passes each text node to
 * parseResults. parseResults keeps the raw text and decodes a MucVoteCloseResponse from it.
 */
package app.smack;

import ak.im.doc.Base64Codec;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucVoteCloseIq extends AkeyIQ {
    private String roomName;
    private long voteId;
    /**
     * Set to true only by the two-argument constructor. It decides whether serialisation encodes a
     * new request or echoes the stored text.
     */
    private boolean useRequest;
    private Akeychat.MucVoteCloseResponse response;

    private String result;

    public MucVoteCloseIq(String roomName, long voteId) {
        super("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#close");
        this.roomName = roomName;
        this.voteId = voteId;
        useRequest = true;
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    /**
     * Leaves useRequest false and sets no type or recipient. The provider uses this form for
     * replies.
     */
    public MucVoteCloseIq(){
        super("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#close");
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml)
    {
        xml.append(">");
        if (useRequest){
            Akeychat.MucVoteCloseRequest.Builder builder = Akeychat.MucVoteCloseRequest.newBuilder();
            builder.setMucroomname(roomName);
            builder.setMucVoteId(voteId);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            // The reply form wraps the stored raw Base64 text in a req element, not a result
            // element.
            xml.optElement("req", result);
        }
        return xml;
    }

    public Akeychat.MucVoteCloseResponse getmResponse()
    {
        return response;
    }

    public String getmResult() {
        return result;
    }

    /**
     * Works on the current TEXT event. result keeps the text even if decoding throws, and response
     * then keeps its earlier value. The decoded response goes through
     * IqResponseUtils.dealIqResponseParam.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            String text = parser.getText();
            result = text;
            response = Akeychat.MucVoteCloseResponse.parseFrom(Base64Codec.decode(text));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class MucVoteCloseProvider extends IQProvider{

        @Override
        public IQ parse(XmlPullParser parser, int arg1) throws Exception {
            MucVoteCloseIq result = new MucVoteCloseIq();
            boolean done = false;
            // Reads until the end tag named mucvote. Each text event along the way is parsed.
            while(!done){
                int eventType = parser.next();
                if(XmlPullParser.START_TAG == eventType){
                }
                else if(XmlPullParser.END_TAG == eventType){
                    if (parser.getName().equals("mucvote")){
                        done = true;
                    }

                }
                else if(XmlPullParser.TEXT == eventType){
                    result.parseResults(parser);
                }
            }
            return result;
        }
    }
}

/*
 * Queries one group vote by room name and vote id and decodes the reply. The two-argument
 * constructor makes a get request to the configured XMPP domain with a Base64 protobuf req
 * element. The provider builds a no-argument instance and passes each text event under mucvote to
 * parseResults, after which getmResponse returns the decoded reply.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 查询群投票信息
 */
public class MucVoteInfoQueryIQ extends AkeyIQ{
	
	private Akeychat.MucVoteInfoQueryResponse response;
	/**
	 * Set only by the two-argument constructor; when false, serialization writes the stored result
	 * text instead of a request.
	 */
	private boolean queryByRoom;
	private String roomName;
	private long voteId;
	private String resultText;
	public Akeychat.MucVoteInfoQueryResponse getmResponse(){

		return response;
	}
	
	public MucVoteInfoQueryIQ(){
        super("mucvote","http://akey.im/protocol/xmpp/iq/mucvote#query");
    }
	
	public MucVoteInfoQueryIQ(String roomName, long voteId){
		super("mucvote","http://akey.im/protocol/xmpp/iq/mucvote#query");

		this.queryByRoom = true;
		this.roomName = roomName;
		this.voteId = voteId;
		setType(Type.get);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		xml.append(">");
		if(queryByRoom){
			Akeychat.MucVoteInfoQueryRequest.Builder builder = Akeychat.MucVoteInfoQueryRequest.newBuilder();
			builder.setMucroomname(roomName);
			// The vote id is sent as given; no range check is made here.
			builder.setMucVoteId(voteId);
			xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
		}else{
			// A reply instance echoes its raw Base64 reply under a result element, which is
			// omitted while the text is still null.
			xml.optElement("result",resultText);
		}
		
		return xml;
	}

	public String getmResult() {
		return resultText;
	}

	protected void parseResults(XmlPullParser parser) throws Exception
	{
		try {

			resultText = parser.getText();
			// Failures are printed and swallowed, leaving response at its previous value;
			// resultText is already set even if decoding then fails.
			response = Akeychat.MucVoteInfoQueryResponse.parseFrom(ak.im.doc.Base64Codec.decode(resultText));
			response = IqResponseUtils.dealIqResponseParam(response.getResult(),response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static  class MucVoteInfoQueryProvider extends IQProvider{

		@Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            // The END_TAG check compares only names, so the loop ends at the first mucvote end
            // tag.
            MucVoteInfoQueryIQ iq = new MucVoteInfoQueryIQ();
            boolean done = false;
            int eventType;
            while (!done) {
                eventType = parser.next();

                if (eventType == 4){
                    iq.parseResults(parser);
                }
                else if (eventType == 3) {
                    if (parser.getName().equals("mucvote")) {
                        done = true;
                    }
                }
            }
            return iq;
        }
    }
}

/*
 * Requests the group review list for one room and decodes the reply. The room-name constructor
 * makes a get request to the configured XMPP domain whose req element carries a Base64 protobuf
 * naming the room. The no-argument constructor serves the provider, which hands each text event
 * under the mucreview element to parseResults. getResponse gives the decoded reply, and getmResult
 * gives the raw text it came from.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 获取群审核信息列表
 */
public class MucReviewInfoListIQ extends AkeyIQ {
	private Akeychat.MucReviewInfoListResponse response;
	private String resultText;
	/**
	 * True only for instances built with a room name; it selects the request body over the echoed
	 * result text.
	 */
	private boolean requestByRoom;
	private String roomName;
    public MucReviewInfoListIQ(){
        super("mucreview","http://akey.im/protocol/xmpp/iq/mucreview#list");
    }



    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (requestByRoom) {
            Akeychat.MucReviewInfoListRequest.Builder builder = Akeychat.MucReviewInfoListRequest.newBuilder();
            builder.setMucroomname(roomName);

            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            // Reply instances write their raw result text back under req; while there is no text
            // yet, optElement writes nothing.
            xml.optElement("req", resultText);
        }

        return xml;
    }
    
    public Akeychat.MucReviewInfoListResponse getResponse() {
        return response;
    }

    public String getmResult() {
        return resultText;
    }

    protected void parseResults(XmlPullParser parser) throws Exception
    {
        try {

            resultText = parser.getText();

            // Decoding errors are printed and swallowed, so response stays null when the first
            // reply text is not valid Base64 protobuf.
            response = Akeychat.MucReviewInfoListResponse.parseFrom(ak.im.doc.Base64Codec.decode(resultText));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(),response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MucReviewInfoListIQ(String roomName) {
        super("mucreview", "http://akey.im/protocol/xmpp/iq/mucreview#list");
        this.requestByRoom = true;
        this.roomName = roomName;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

	public static class MucReviewInfoListProvider extends IQProvider {

		@Override
		public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
			// Unlike the room-name constructor, this one sets neither type nor recipient.
			MucReviewInfoListIQ iq = new MucReviewInfoListIQ();
			boolean done = false;
			int eventType;
			while (!done) {
				eventType = parser.next();

				if (eventType == 4){
					iq.parseResults(parser);
				}
				else if (eventType == 3) {
					if (parser.getName().equals(
							"mucreview")) {
						done = true;
					}
				}
			}
			return iq;
		}
	}
}

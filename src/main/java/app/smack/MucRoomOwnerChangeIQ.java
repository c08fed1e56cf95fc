/*
 * Asks the server to transfer ownership of a group and reports whether it answered success. The
 * two-argument constructor builds a set request to the configured XMPP domain. Its req element
 * holds a JSON object with the room and the new owner. The provider fills a no-argument instance
 * from the text inside the mucroom element.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 群主转让
 */
public class MucRoomOwnerChangeIQ extends AkeyIQ {

    private String ownerKey = "owner";
	
	private String mucRoomKey = "mucroom";
	
	private String mucRoom;
	
	private String owner;
	private String successValue = "success";
	boolean sendRequest;
	private String result;
	private boolean success;

	public MucRoomOwnerChangeIQ(){
        super("mucroom","http://akey.im/protocol/xmpp/iq/mucroomownerchange");
    }
	
	public MucRoomOwnerChangeIQ(String mucRoom,String owner){
		super("mucroom","http://akey.im/protocol/xmpp/iq/mucroomownerchange");

		this.mucRoom = mucRoom;
		this.sendRequest = true;
		this.owner = owner;
		setType(Type.set);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
	}

	
	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		xml.append(">");
		// Only instances from the two-argument constructor write a request body.
		if(sendRequest){
			JSONObject jsonRequest = new JSONObject();
	        try {
	        	jsonRequest.put(mucRoomKey, mucRoom);
	        	// org.json drops a key whose value is null, so a null room or owner is left out of
	        	// the JSON rather than sent as null. For example, room r and owner u give req text
	        	// holding mucroom r and owner u.
	        	jsonRequest.put(ownerKey, owner);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			xml.optElement("req", jsonRequest.toString());
			
		}
		return xml;
	}
	

	public String getmResult() {
		return result;
	}
	
	public boolean isSuccess(){
		return success; 
	}

	protected void parseResults(XmlPullParser parser) throws Exception
	{
		try {
			result = parser.getText();
			// Only the exact text success sets the flag; any other text leaves it false, while
			// result keeps the raw text.
			if(successValue.equals(result)){
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static class MucRoomOwnerChangeProvider extends IQProvider {

		@Override
		public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
			MucRoomOwnerChangeIQ iq = new MucRoomOwnerChangeIQ();
			boolean done = false;
			int eventType;
			while (!done) {
				eventType = parser.next();

				if (eventType == 4){
					iq.parseResults(parser);
				}
				else if (eventType == 3) {
					if (parser.getName().equals(
							"mucroom")) {
						done = true;
					}
				}
			}
			return iq;
		}
	}
}

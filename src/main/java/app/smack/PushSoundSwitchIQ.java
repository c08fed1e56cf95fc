/*
 * Sets the push sound switch for a user and reads back either success or a version code. The
 * two-argument constructor makes a set request from the given JID to the configured XMPP domain,
 * with a JSON req element holding the switch value. The provider passes each text event under
 * pushsoundswitch to parseResults.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class PushSoundSwitchIQ extends AkeyIQ {

	private String jid;
	private String soundSwitch;
	private String setResult;
	private boolean success;
	/**
	 * Stays 0 unless a reply text parses as a number.
	 */
	private long versionCode;
	/**
	 * 是否发送请求
	 */
	boolean sendRequest;
	
	public PushSoundSwitchIQ(){
        super("pushsoundswitch","http://akey.im/protocol/xmpp/iq/userprop#setpushsoundswitch");
    }
	
	public PushSoundSwitchIQ(String jid,String soundSwitch){
		super("pushsoundswitch","http://akey.im/protocol/xmpp/iq/userprop#setpushsoundswitch");

		this.jid = jid;
		this.sendRequest = true;
		this.soundSwitch = soundSwitch;
		setType(Type.set);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
		setFrom(jid);
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder xml) {
		xml.append(">");
		// Only instances built with a JID and a switch value write the JSON body.
		if(sendRequest){
			JSONObject jsonResponse = new JSONObject();
	        try {
	        	// For example, a switch value of on gives req text with pushsoundswitch set to on.
	        	jsonResponse.put("pushsoundswitch",soundSwitch);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			xml.optElement("req", jsonResponse.toString());
		}

		return xml;
	}
	
	public long getVersionCode(){
		return versionCode;
	}

	public String getmSetResult() {
		return setResult;
	}
	
	public boolean isSuccess(){
		return success; 
	}

	protected void parseResults(XmlPullParser parser)
	{
		// Logged before parsing, so the raw text shows even when parsing fails.
		Log.d("MessageNoticeVoiceExtension","parser.getText() :" + parser.getText());
		try {
			setResult = parser.getText();
			if("success".equals(setResult)){
				success = true;
			}else{
				// Any reply other than success is read as a long: text 42 gives versionCode 42
				// with success false. Non-numeric text throws NumberFormatException, which is
				// logged and leaves both fields unchanged.
				versionCode = Long.parseLong(setResult);
			}
		} catch (Exception e) {
			Log.e("MessageNoticeVoiceExtension","Exception :",e);
		}
	}
	
	public static class PushSoundSwitchProvider extends IQProvider {

		@Override
		public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
			PushSoundSwitchIQ iq = new PushSoundSwitchIQ();
			boolean done = false;
			int eventType;
			Log.i("MessageNoticeVoiceExtension","parset :" + parser.toString());
			while (!done) {
				eventType = parser.next();

				if (eventType == 4){
					iq.parseResults(parser);
				}
				else if (eventType == 3) {
					if (parser.getName().equals(
							"pushsoundswitch")) {
						done = true;
					}
				}
			}
			return iq;
		}
	}
}

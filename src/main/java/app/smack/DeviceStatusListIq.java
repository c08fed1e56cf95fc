/*
 * Queries the device_status_list service and decodes its DesktopStatusListResponse. Both
 * constructors build the same get IQ addressed to the XMPP domain. The provider uses the
 * no-argument one, hands each text node to parseResults, and ends at the closing
 * device_status_list tag. Callers then read the result through getmResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class DeviceStatusListIq extends AkeyIQ {
	private final String tag = DeviceStatusListIq.class.getSimpleName();
	private boolean isRequest = true;
	private String responseText;
	private Akeychat.DesktopStatusListResponse response;

	public DeviceStatusListIq(String sid, String uuid) {
		super("device_status_list", "http://akey.im/protocol/xmpp/iq/device_status_list");
		setType(Type.get);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		xml.append(">");
		if (isRequest) {
			// The req body is the Base64Codec encoding of an empty byte array, so the request
			// carries no protobuf fields.
			xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes("".getBytes()));
		} else {
			xml.optElement("result", responseText);
		}
		return xml;
	}

	public Akeychat.DesktopStatusListResponse getmResponse() {
		return response;
	}

	protected void parseResults(XmlPullParser parser) throws Exception {
		try {
			responseText = parser.getText();
			// The parsed response is passed with its OpBaseResult to
			// IqResponseUtils.dealIqResponseParam and replaced by what that returns. If parsing
			// throws, the error is printed and response keeps its previous value.
			response = Akeychat.DesktopStatusListResponse.parseFrom(ak.im.doc.Base64Codec.decode(responseText));
			Akeychat.OpBaseResult serverResult = response.getResult();
			response = IqResponseUtils.dealIqResponseParam(serverResult,response);
			Log.debug(tag, "we get token result:"+response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public DeviceStatusListIq() {
		super("device_status_list", "http://akey.im/protocol/xmpp/iq/device_status_list");
		setType(Type.get);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
	}

	public static class DeviceStatusListIqProvider extends IQProvider {

		@Override
		public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
			DeviceStatusListIq iq = new DeviceStatusListIq();
			boolean done = false;
			while (!done) {
				int eventType = parser.next();
				String elementName = parser.getName();
				if (eventType == XmlPullParser.TEXT) {
					iq.parseResults(parser);
				} else if (eventType == XmlPullParser.END_TAG) {
					if (elementName.equals("device_status_list")) {
						done = true;
					}
				}
			}
			return iq;
		}
	}
}

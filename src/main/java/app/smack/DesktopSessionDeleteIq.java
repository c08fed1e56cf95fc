/*
 * Sends one desktop session id in the desktopsession IQ of the deletedesktopsession namespace and
 * reads the OpBaseResult reply. The public constructor makes a set request from the current user's
 * JID to the XMPP domain. The private one, reachable only through the provider, makes a get-typed
 * holder for a reply. Serialization branches on isRequest: a request carries the encoded SessionID
 * in req, and a reply echoes its received text in result.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Description:退出桌面端登陆IQ包
 */
public class DesktopSessionDeleteIq extends AkeyIQ {
	private final String operationName = "DeleteDesktopSessionIQ";
	private final String sessionId;
	private Akeychat.OpBaseResult response;
	private String responseText;
	/**
	 * Fixed by the constructor. It is true for the outgoing request and false for the instance the
	 * provider fills from a reply.
	 */
	private boolean isRequest;

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		xml.append(">");
		if (isRequest) {
			// TextUtils.isEmpty treats null and the empty string alike. In either case no req
			// element is written, and the IQ goes out with an empty child element.
			if (!TextUtils.isEmpty(sessionId)) {
				Akeychat.SessionID.Builder builder = Akeychat.SessionID.newBuilder();
				builder.setSessionid(sessionId);
				xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
			} else {
				Log.i(operationName, "we set null sessionid");
			}
		} else {
			//this is not a SET request
			if (responseText != null)
				xml.optElement("result", responseText);
		}
		return xml;
	}

	public Akeychat.OpBaseResult getmResponse() {
		return response;
	}

	protected void parseResults(XmlPullParser parser) throws Exception {
		try {
			responseText = parser.getText();
			// Every text node in the IQ reaches here. A failed decode or parse is logged with its
			// message and leaves response at its previous value, null if nothing succeeded.
			response = Akeychat.OpBaseResult.parseFrom(ak.im.doc.Base64Codec.decode(responseText));
			Log.i(operationName, "parse response response:" + response.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(operationName, "encounter excp in parse results:" + e.getMessage());
		}
	}

	public DesktopSessionDeleteIq(String sessionId) {
		super("desktopsession", "http://akey.im/protocol/xmpp/iq/deletedesktopsession");
		setType(Type.set);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
		setFrom(UserManager.getInstance().getUserMe().getJID());
		this.sessionId = sessionId;
		isRequest = true;
	}

	private DesktopSessionDeleteIq() {
		super("desktopsession", "http://akey.im/protocol/xmpp/iq/deletedesktopsession");
		setType(Type.get);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
		setFrom(UserManager.getInstance().getUserMe().getJID());
		this.sessionId = null;
		isRequest = false;
	}


	public static class DesktopSessionDeleteIqProvider extends IQProvider {

		@Override
		public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
			DesktopSessionDeleteIq deleteDesktopIq = new DesktopSessionDeleteIq();
			boolean done = false;
			while (!done) {
				int eventType = parser.next();
				String elementName = parser.getName();
				if (eventType == XmlPullParser.TEXT) {
					deleteDesktopIq.parseResults(parser);
				} else if (eventType == XmlPullParser.END_TAG) {
					if (elementName.equals("desktopsession")) {
						done = true;
					}
				}
			}
			return deleteDesktopIq;
		}
	}
}

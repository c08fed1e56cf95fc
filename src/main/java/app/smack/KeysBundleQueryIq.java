/*
 * Requests an end-to-end key bundle from the keysbundlequery service and decodes the
 * E2EKeyBundleQueryResponse. The single constructor builds a get IQ from the current user's JID to
 * the XMPP domain and marks it as a query. The provider uses that same constructor, then fills the
 * instance from the reply's text nodes until the closing keysbundlequery tag. Callers read the
 * result with getProtoResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;
import org.xmlpull.v1.XmlPullParser;

/**
 * 查询E2E密钥bundle的IQ包
 */
public class KeysBundleQueryIq extends AkeyIQ {
	private Akeychat.E2EKeyBundleQueryResponse response;
	private boolean isQuery;
	private String responseText;

	public KeysBundleQueryIq() {
		super("keysbundlequery", "http://akey.im/protocol/xmpp/iq/keysbundlequery");
		setType(Type.get);
		// JidCreate.from throws XmppStringprepException for a string it cannot prepare, and it is
		// caught here. If the domain fails, setFrom is skipped as well, leaving both addresses
		// unset.
		try {
			setTo(JidCreate.from(AppConfigManager.getInstance().getServer().getXmppDomain()));
			setFrom(JidCreate.from(UserManager.getInstance().getUserMe().getJID()));
		} catch (XmppStringprepException e) {
			e.printStackTrace();
		}
		isQuery = true;
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		xml.append(">");
		// a query sends no request payload
		if (!isQuery) {
			if (responseText != null)
				xml.optElement("result", responseText);
		}
		return xml;
	}

	public Akeychat.E2EKeyBundleQueryResponse getProtoResponse() {
		return response;
	}

	protected void parseResults(XmlPullParser parser) throws Exception {
		try {
			responseText = parser.getText();
			// The decoded response is re-stored through dealIqResponseParam together with its
			// OpBaseResult. Any failure is printed, logged with its message, and leaves response
			// unchanged.
			response = Akeychat.E2EKeyBundleQueryResponse.parseFrom(ak.im.doc.Base64Codec.decode(responseText));
			Akeychat.OpBaseResult serverResult = response.getResult();
			response = IqResponseUtils.dealIqResponseParam(serverResult, response);
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("QueryChannelIQ", "encounter excp in parse results" + e.getMessage());
		}
	}

	public static class KeysBundleQueryIqProvider extends IQProvider {
		public KeysBundleQueryIqProvider() {
		}

		@Override
		public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
			KeysBundleQueryIq queryChannelIQ = new KeysBundleQueryIq();
			boolean done = false;
			while (!done) {
				int eventType = parser.next();
				String elementName = parser.getName();
				if (eventType == XmlPullParser.TEXT) {
					queryChannelIQ.parseResults(parser);
				} else if (eventType == XmlPullParser.END_TAG) {
					if (elementName.equals("keysbundlequery")) {
						done = true;
					}
				}
			}
			return queryChannelIQ;
		}
	}
}

/*
 * Queries stored data for one user name and decodes the reply. The one-argument constructor makes
 * a get request from the configured user's JID to the configured XMPP domain. It carries a Base64
 * OfAskeyDataRequestForQR protobuf in a req element. The provider fills a no-argument instance
 * from text events under queryaskeydata, and getResponse returns the decoded reply.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 按用户名查询Akey数据
 */

public class QueryAskeyDataIQ extends AkeyIQ {

	private final String logTag = "QueryAskeyDataIQ";
	private String username;
	private boolean byUsername;
	private String resultText;
	private Akeychat.OfAskeyDataResponse response;

	public Akeychat.OfAskeyDataResponse getResponse(){

		return response;
	}

	public QueryAskeyDataIQ() {
		super("queryaskeydata","http://akey.im/protocol/xmpp/iq/queryaskeydata");
	}

	protected void parseResults(XmlPullParser parser) throws Exception
	{
		try {

			resultText = parser.getText();
			response = Akeychat.OfAskeyDataResponse.parseFrom(ak.im.doc.Base64Codec.decode(resultText));
			// The decoded reply's result field goes to IqResponseUtils together with the reply,
			// and the return value replaces response; an error before that point leaves response
			// unchanged.
			response = IqResponseUtils.dealIqResponseParam(response.getResult(),response);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public QueryAskeyDataIQ(String username) {
		super("queryaskeydata","http://akey.im/protocol/xmpp/iq/queryaskeydata");
		byUsername = true;

		setType(IQ.Type.get);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
		// The sender JID is the configured user name and XMPP domain joined with @.
		setFrom(AppConfigManager.getInstance().getUsername() + "@" + AppConfigManager.getInstance().getServer().getXmppDomain() );
		this.username = username;
	}


	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {

		xml.append(">");

		// A builder is created on every call but used only when byUsername is true.
		Akeychat.OfAskeyDataRequestForQR.Builder builder = Akeychat.OfAskeyDataRequestForQR.newBuilder();

		if (byUsername) {
			builder.setUsername(username);

			xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
		} else {
			// Reply instances echo the raw Base64 text under result, which is omitted while it is
			// null.
			xml.optElement("result", resultText);
		}

		return xml;
	}

	public static class QueryAskeyDataProvider extends IQProvider {

		@Override
		public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
			QueryAskeyDataIQ iq = new QueryAskeyDataIQ();
			boolean done = false;
			int eventType;
			while (!done) {
				eventType = parser.next();

				if (eventType == 4){
					iq.parseResults(parser);
				}
				else if (eventType == 3) {
					if (parser.getName().equals("queryaskeydata")) {
						done = true;
					}
				}
			}
			return iq;
		}
	}
}

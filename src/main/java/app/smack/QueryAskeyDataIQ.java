package app.smack;

import org.jivesoftware.smack.packet.XmlEnvironment;
import java.io.IOException;
import org.jivesoftware.smack.xml.XmlPullParserException;
import org.jivesoftware.smack.parsing.SmackParsingException;
import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.xml.XmlPullParser;

/**
 * 按用户名查询Akey数据
 */

public class QueryAskeyDataIQ extends AkeyIQ {

	private final String logTag = "QueryAskeyDataIQ";
	private static String username;
	private boolean byUsername;
	private String resultText;
	private Akeychat.OfAskeyDataResponse response;

	public Akeychat.OfAskeyDataResponse getResponse(){

		return response;
	}

	public QueryAskeyDataIQ() {
		super("queryaskeydata","http://akey.im/protocol/xmpp/iq/queryaskeydata");
	}

	protected void parseResults(XmlPullParser parser) throws IOException
	{
		try {

			resultText = parser.getText();
			// Any decode error is printed, and response keeps its prior value, which is null at
			// first.
			response = Akeychat.OfAskeyDataResponse.parseFrom(ak.im.doc.Base64Codec.decode(resultText));
			response = (Akeychat.OfAskeyDataResponse) IqResponseUtils.dealIqResponseParam(response.getResult(),response);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public QueryAskeyDataIQ(String username) {
		super("queryaskeydata","http://akey.im/protocol/xmpp/iq/queryaskeydata");
		byUsername = true;

		setType(IQ.Type.get);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
		// The sender is built as username@domain from the app config.
		setFrom(AppConfigManager.getInstance().getUsername() + "@" + AppConfigManager.getInstance().getServer().getXmppDomain() );
		QueryAskeyDataIQ.username = username;
	}


	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {

		xml.append(">");

		Akeychat.OfAskeyDataRequestForQR.Builder builder = Akeychat.OfAskeyDataRequestForQR.newBuilder();

		// Only the username constructor sets byUsername. Reply instances echo the raw result text
		// instead, which is null until parsed.
		if (byUsername) {
			builder.setUsername(username);

			xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
		} else {
			xml.optElement("result", resultText);
		}

		return xml;
	}

	public static class QueryAskeyDataProvider extends IQProvider {

		@Override
		public IQ parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment) throws XmlPullParserException, IOException, SmackParsingException {
			QueryAskeyDataIQ iq = new QueryAskeyDataIQ();
			boolean done = false;
			XmlPullParser.Event eventType;
			while (!done) {
				eventType = parser.next();

				// TEXT (4) is decoded; an END_TAG (3) named queryaskeydata ends parsing.
				if (eventType == XmlPullParser.Event.TEXT_CHARACTERS){
					iq.parseResults(parser);
				}
				else if (eventType == XmlPullParser.Event.END_ELEMENT) {
					if (parser.getName().equals("queryaskeydata")) {
						done = true;
					}
				}
			}
			return iq;
		}
	}
}

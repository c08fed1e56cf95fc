/*
 * Sends a set IQ carrying a directory name and id as a Base64-encoded MiyunDirectoryModifyRequest
 * protobuf, and decodes the reply into a MiyunDirectoryModifyResponse. The two-argument
 * constructor builds the request and addresses it to the configured XMPP domain. The no-argument
 * constructor serves the provider and leaves isRequest false, so its builder echoes the raw result
 * text instead. The provider sends every text node up to the closing element through parseResults.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MiyunDirectoryModifyIQ extends AkeyIQ{

	private final String tag = "MiYunDirectoryModify";
	private String resultText;
	private long directoryId;
	private String directoryName;
	/**
	 * False for provider-built replies, which switches the builder from the encoded req to the
	 * stored result text.
	 */
	private boolean isRequest;
	private Akeychat.MiyunDirectoryModifyResponse response;

	public MiyunDirectoryModifyIQ() {
		super("miyundirectorymodify", "http://akey.im/protocol/xmpp/iq/miyundirectorymodify");
	}
	public MiyunDirectoryModifyIQ(String directoryName, long directoryId) {
		super("miyundirectorymodify", "http://akey.im/protocol/xmpp/iq/miyundirectorymodify");
		isRequest = true;
		this.directoryName = directoryName;
		this.directoryId = directoryId;
		setType(IQ.Type.set);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
	}


	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
		buf.append(">");
		if(isRequest){
			Akeychat.MiyunDirectoryModifyRequest.Builder builder = Akeychat.MiyunDirectoryModifyRequest.newBuilder();
			builder.setName(directoryName).setDirectoryId(directoryId);
			// The protobuf bytes go through Base64 so they fit as XML text; parseResults decodes
			// the reply the same way.
			buf.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
		}else{
			buf.optElement("result", resultText);
		}

		return buf;


	}

	public Akeychat.MiyunDirectoryModifyResponse getResponse() {
		return response;
	}


	protected void parseResults(XmlPullParser parser) throws Exception {
		try {
			// The raw text is kept first, so the builder can still echo it while getResponse is
			// null.
			resultText = parser.getText();
			response = Akeychat.MiyunDirectoryModifyResponse.parseFrom(ak.im.doc.Base64Codec.decode(resultText));
			response = IqResponseUtils.dealIqResponseParam(response.getResult(),response);

		} catch (Exception e) {
			// Decode or parse errors are only printed; response stays as it was, which is null for
			// a new instance.
			e.printStackTrace();
		}
	}


	/**
	 * The new <>miyundirectorymodify</> IQ provider.
	 */
	public static class MiyunDirectoryModifyProvider extends IQProvider {

		public MiyunDirectoryModifyProvider() {
			super();
		}

		@Override
		public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {

			MiyunDirectoryModifyIQ var = new MiyunDirectoryModifyIQ();
			boolean done = false;

			while (!done) {
				int eventType = parser.next();
				// Each text event, whitespace included, is decoded, and the last one that parses
				// wins.
				if (eventType == XmlPullParser.TEXT) {
					var.parseResults(parser);
				} else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("miyundirectorymodify")) {
					done = true;
				}
			}
			return var;
		}
	}

}

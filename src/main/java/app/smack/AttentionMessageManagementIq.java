/*
 * Builds the attentionmessagemanagement IQ and reads the server's reply to it. The four-argument
 * constructor makes an outgoing set request addressed to the XMPP domain, holding a session id, a
 * list of sequence numbers and a cancel flag. getIQChildElementBuilder packs these into an
 * AttentionMessageManagementRequest and sends its Base64Codec text in a req element. For a reply,
 * the provider builds an empty instance, feeds each text node to parseResults, and stops at the
 * closing attentionmessagemanagement tag. Callers then read the decoded response through
 * getmResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 全局接收消息管理
 */
public class AttentionMessageManagementIq extends AkeyIQ {
	private Akeychat.AttentionMessageManagementResponse mResponse;
	private String mResult;
	/**
	 * True only for instances made by the four-argument constructor. The no-argument one, which
	 * the provider uses, leaves it false, so a reply instance writes a fixed result element
	 * instead of req.
	 */
	private boolean mIsRequest;

	private List<Long> seqNos;
	private String sessionId;
	boolean cancel;

	public AttentionMessageManagementIq(String id, List<Long> ids, boolean cancel) {
		super("attentionmessagemanagement", "http://akey.im/protocol/xmpp/iq/attentionmessagemanagement");
		mIsRequest = true;
		this.sessionId = id;
		seqNos = ids;
		this.cancel = cancel;
		setType(IQ.Type.set);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
	}

	public AttentionMessageManagementIq() {
		super("attentionmessagemanagement", "http://akey.im/protocol/xmpp/iq/attentionmessagemanagement");
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder (IQChildElementXmlStringBuilder xml) {
		xml.append(">");

		if (mIsRequest) {
			Akeychat.AttentionMessageManagementRequest.Builder builder = Akeychat.AttentionMessageManagementRequest.newBuilder();
			builder.setSessionId(sessionId);
			// Protobuf setters and addAll reject null, so sessionId and every entry of seqNos must
			// be non-null when the IQ is serialized.
			builder.addAllSeqNos(seqNos);
			builder.setCancel(cancel);
			xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
		} else {
			xml.optElement("result", "pull some messages ");
		}

		return xml;
	}

	public Akeychat.AttentionMessageManagementResponse getmResponse() {
		return mResponse;
	}

	/**
	 * Every text node inside the IQ reaches here. A decode or parse failure is printed and
	 * swallowed, so mResponse keeps its previous value, which is null if nothing parsed.
	 */
	protected void parseResults(XmlPullParser parser) throws Exception {
		try {
			mResult = parser.getText();
			mResponse = Akeychat.AttentionMessageManagementResponse.parseFrom(ak.im.doc.Base64Codec.decode(mResult));
			Akeychat.OpBaseResult baseResult = mResponse.getResult();
			mResponse = IqResponseUtils.dealIqResponseParam(baseResult,mResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static class AttentionMessageManagementIqProvider extends IQProvider {
		public AttentionMessageManagementIqProvider() {
		}

		@Override
		public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
			AttentionMessageManagementIq attentionMessageManagementIq = new AttentionMessageManagementIq();
			boolean done = false;
			while (!done) {
				int eventType = parser.next();
				String elementName = parser.getName();
				if (eventType == XmlPullParser.TEXT) {
					attentionMessageManagementIq.parseResults(parser);
				} else if (eventType == XmlPullParser.END_TAG) {
					if (elementName.equals("attentionmessagemanagement")) {
						done = true;
					}
				}
			}
			return attentionMessageManagementIq;
		}
	}
}

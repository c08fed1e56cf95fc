/*
 * Builds and parses the IQ that deletes a MUC review. The two-argument constructor makes a set
 * request addressed to the server's XMPP domain, whose child carries a Base64-encoded protobuf
 * request under "req". The provider builds an empty instance and passes each text node to
 * parseResults, which decodes the response. mIsRequest picks which of the two forms is serialised.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Deletes a MUC review, identified by room name and review id. The element name is mucreview; only
 * the namespace carries "#delete".
 */
public class MucReviewDeleteIq extends AkeyIQ{
	private String roomName;
	private long reviewId;

	/**
	 * Set only by parseResults, so it stays null until a reply's text decodes.
	 */
	private Akeychat.MucReviewDeleteResponse mResponse;
	private String mResult;
	private boolean mIsRequest;

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		// Closes the opening mucreview tag so that the child element is written inside it.
		xml.append(">");

		if (mIsRequest) {
			Akeychat.MucReviewDeleteRequest.Builder builder = Akeychat.MucReviewDeleteRequest.newBuilder();
			builder.setMucroomname(roomName);
			builder.setMucReviewId(reviewId);
			xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
		} else {
			// A parsed reply serialises its raw Base64 text again, or a null value if no text was
			// read.
			xml.optElement("req", mResult);
		}

		return xml;
	}

	public Akeychat.MucReviewDeleteResponse getmResponse() {
		return mResponse;
	}

	/**
	 * As MucReviewCloseIq: failures are only printed, which leaves getmResponse() null or earlier.
	 */
	protected void parseResults(XmlPullParser parser) throws Exception {
		try {
			mResult = parser.getText();
			mResponse = Akeychat.MucReviewDeleteResponse.parseFrom(ak.im.doc.Base64Codec.decode(mResult));
			Akeychat.OpBaseResult baseResult = mResponse.getResult();
			mResponse = IqResponseUtils.dealIqResponseParam(baseResult,mResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MucReviewDeleteIq(String roomName, long reviewId) {
		super("mucreview", "http://akey.im/protocol/xmpp/iq/mucreview#delete");
		this.roomName = roomName;
		this.reviewId = reviewId;
		mIsRequest = true;
		setType(Type.set);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
	}

	/**
	 * Used by the provider; mIsRequest stays false, so serialising writes mResult instead of a
	 * request.
	 */
	public MucReviewDeleteIq() {
		super("mucreview", "http://akey.im/protocol/xmpp/iq/mucreview#delete");
	}

	public static class MucReviewDeleteIqProvider extends IQProvider {
		public MucReviewDeleteIqProvider() {
		}

		@Override
		public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
			MucReviewDeleteIq iq = new MucReviewDeleteIq();
			boolean done = false;
			// Stops only at the closing mucreview tag; every text node before it is parsed, so a
			// later one overwrites the earlier result.
			while (!done) {
				int eventType = parser.next();
				String elementName = parser.getName();
				if (eventType == XmlPullParser.TEXT) {
					iq.parseResults(parser);
				} else if (eventType == XmlPullParser.END_TAG) {
					if (elementName.equals("mucreview")) {
						done = true;
					}
				}
			}
			return iq;
		}
	}
}

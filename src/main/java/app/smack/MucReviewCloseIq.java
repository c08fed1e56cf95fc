/*
 * Sends a room name and review id to the mucreview service under the mucreview#close namespace,
 * and decodes the MucReviewCloseResponse reply. The two-argument constructor builds a set IQ
 * addressed to the XMPP domain. The provider uses the empty constructor and fills it from the
 * reply's text nodes until the closing mucreview tag. getmResponse and getmResult then return the
 * decoded response and raw text.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucReviewCloseIq extends AkeyIQ{
	private String roomName;
	private long reviewId;

	private Akeychat.MucReviewCloseResponse mResponse;
	private String mResult;
	private boolean mIsRequest;

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		xml.append(">");

		if (mIsRequest) {
			Akeychat.MucReviewCloseRequest.Builder builder = Akeychat.MucReviewCloseRequest.newBuilder();
			// Protobuf setters reject null, so roomName must be non-null. reviewId is a primitive
			// long and is sent as given, zero included.
			builder.setMucroomname(roomName);
			builder.setMucReviewId(reviewId);
			xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
		} else {
			// A reply instance writes its stored text back under the same req element name that a
			// request uses.
			xml.optElement("req", mResult);
		}

		return xml;
	}

	public Akeychat.MucReviewCloseResponse getmResponse() {
		return mResponse;
	}

	public String getmResult() {
		return mResult;
	}

	protected void parseResults(XmlPullParser parser) throws Exception {
		try {
			// Each text node overwrites mResult before decoding, so getmResult returns the last
			// text seen even when its decode fails. mResponse changes only once parseFrom
			// succeeds.
			mResult = parser.getText();
			mResponse = Akeychat.MucReviewCloseResponse.parseFrom(ak.im.doc.Base64Codec.decode(mResult));
			Akeychat.OpBaseResult baseResult = mResponse.getResult();
			mResponse = IqResponseUtils.dealIqResponseParam(baseResult,mResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MucReviewCloseIq(String roomName, long reviewId) {
		super("mucreview", "http://akey.im/protocol/xmpp/iq/mucreview#close");
		this.roomName = roomName;
		this.reviewId = reviewId;
		mIsRequest = true;
		setType(Type.set);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
	}

	public MucReviewCloseIq() {
		super("mucreview", "http://akey.im/protocol/xmpp/iq/mucreview#close");
	}

	public static class MucReviewCloseIqProvider extends IQProvider {
		public MucReviewCloseIqProvider() {
		}

		@Override
		public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
			MucReviewCloseIq iq = new MucReviewCloseIq();
			boolean done = false;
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

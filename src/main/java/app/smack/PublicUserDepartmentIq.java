/*
 * Sends one paged publicuserdepartment query and decodes the PublicUserDepartmentResponse reply.
 * The public constructor fixes a department id, start index, page length and a needDepartmentId
 * flag. getIQChildElementBuilder packs these into a PublicUserDepartmentRequest, sent as a get IQ
 * from the current user's JID to the XMPP domain. The provider builds a private reply instance and
 * decodes each text node through parseResults until the closing publicuserdepartment tag. Callers
 * then read the response via getmResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 组织架构查询iq包
 */
public class PublicUserDepartmentIq extends AkeyIQ {
	private Akeychat.PublicUserDepartmentResponse mResponse;
	private String mResult;

	/**
	 * Public, and never set by parsing. It changes only through setmTotalCount or direct
	 * assignment.
	 */
	public long totalCount;
	public int pageOffset;
	public List<Object> extraItems;

	private boolean needDepartmentId;
	private boolean isQuery;

	private int startIndex;
	private int pageLength;

	/**
	 * Final, so each instance queries exactly one department. The reply instance fixes it at zero.
	 */
	private final long departmentId;

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		xml.append(">");

		Akeychat.PublicUserDepartmentRequest.Builder builder = Akeychat.PublicUserDepartmentRequest.newBuilder();
		if (isQuery) {
			builder.setNeedDepartmentId(needDepartmentId);
			// Example: new PublicUserDepartmentIq(7, 40, 20, true) sends index 40 and len 20 for
			// department 7 with needDepartmentId true. The log line prints len under the label
			// offset.
			builder.setIndex(startIndex);
			builder.setLen(pageLength);
			builder.setDepartmentId(departmentId);
			Log.i("QueryDepartment","search id:"+departmentId+",start:"+startIndex+",offset:"+pageLength+",isNeedDep:"+needDepartmentId);
			xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
		} else {
			// A reply instance echoes its stored text under result, and only once a text node has
			// been received.
			if (mResult != null)
				xml.optElement("result", mResult);
		}

		return xml;
	}

	public PublicUserDepartmentIq(long departmentId, int startIndex, int pageLength,boolean isNeedDep) {
		super("publicuserdepartment", "http://akey.im/protocol/xmpp/iq/publicuserdepartment");

		setType(Type.get);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
		setFrom(UserManager.getInstance().getUserMe().getJID());
		this.departmentId = departmentId;
		this.startIndex = startIndex;
		this.pageLength = pageLength;
		isQuery = true;
		needDepartmentId = isNeedDep;
	}

	private PublicUserDepartmentIq() {
		super("publicuserdepartment", "http://akey.im/protocol/xmpp/iq/publicuserdepartment");
		setType(Type.get);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
		setFrom(UserManager.getInstance().getUserMe().getJID());
		departmentId = 0;
		isQuery = false;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public Akeychat.PublicUserDepartmentResponse getmResponse() {
		return mResponse;
	}

	protected void parseResults(XmlPullParser parser) throws Exception {
		try {
			mResult = parser.getText();

			// The decoded response is replaced by what dealIqResponseParam returns for its
			// OpBaseResult. A failure is printed and swallowed, leaving mResponse as it was.
			mResponse = Akeychat.PublicUserDepartmentResponse.parseFrom(ak.im.doc.Base64Codec.decode(mResult));
			Akeychat.OpBaseResult serverResult = mResponse.getResult();
			mResponse = IqResponseUtils.dealIqResponseParam(serverResult,mResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setmTotalCount(long mTotalCount) {
		this.totalCount = mTotalCount;
	}

	public static class PublicUserDepartmentIqProvider extends IQProvider {
		public PublicUserDepartmentIqProvider() {
		}

		@Override
		public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
			PublicUserDepartmentIq PublicUserDepartmentIq = new PublicUserDepartmentIq();
			boolean done = false;
			while (!done) {
				int eventType = parser.next();
				String elementName = parser.getName();
				if (eventType == XmlPullParser.TEXT) {
					PublicUserDepartmentIq.parseResults(parser);
				} else if (eventType == XmlPullParser.END_TAG) {
					if (elementName.equals("publicuserdepartment")) {
						done = true;
					}
				}
			}
			return PublicUserDepartmentIq;
		}
	}
}

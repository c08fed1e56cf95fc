/*
 * Sends a set IQ that creates a group room, and reads back the server's result, the room's version
 * code, the room-list version code and an E2E key bundle. Requests come from the Group constructor
 * and serialize the group as JSON in a req element. The other constructors leave group null, so
 * the builder instead writes back whichever result and version fields are set. The provider uses
 * the private constructor and walks start tags until the closing create tag, handing each known
 * child to a parse method that reads its text with nextText.
 */
package app.smack;

import ak.im.module.Group;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class CreateGroupIQ extends AkeyIQ {

	private final String tag = "CreateGroupextension";

	private final String reason;
	private final Group group;// 创建群组
	private final String successStatus = "success";
	private String createResult;// 创建结果
	/**
	 * -1 means the value was not received, and the builder then omits the element; text that is
	 * not a number also leaves it at -1.
	 */
	private long groupVersionCode = -1;// 群组版本号
	private long listVersionCode = -1;// 群组列表版本号
	private Akeychat.E2EKeysPrivateBundle keyBundle;

	/**
	 * Decodes the element text from Base64 into an E2EKeysPrivateBundle; any failure is printed
	 * and leaves keyBundle unchanged, which is null for a freshly parsed reply.
	 */
	protected void parseKeyBundle(XmlPullParser parser) {
		String muckeybundle;

		try {
			muckeybundle = parser.nextText();
			keyBundle = Akeychat.E2EKeysPrivateBundle.parseFrom(
					ak.im.doc.Base64Codec.decode(muckeybundle));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void parseGroupVersionCode(XmlPullParser parser) throws Exception {
		String group_version_code;
		try {
			group_version_code = parser.nextText();
			// For example, the text 42 sets 42, which the builder then emits as versioncode; text
			// such as 4x throws NumberFormatException, which is only logged.
			this.groupVersionCode = Long.parseLong(group_version_code);
		} catch (Exception e) {
			Log.w(tag, "encounter excp in parse g-v-c:" + e.getMessage());
		}
	}

	protected void parseListVersionCode(XmlPullParser parser) throws Exception {
		String member_list_version_code;
		try {
			member_list_version_code = parser.nextText();
			this.listVersionCode = Long.parseLong(member_list_version_code);
		} catch (Exception e) {
			Log.w(tag, "encounter excp in parse m-l-v-c:" + e.getMessage());
		}
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder buf) {
		buf.append(">");

		// A request is recognised by a non-null group; parsed replies and the result-only
		// constructor take the else branch.
		if (this.group != null) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("reason", reason);
				JSONObject jsonObject2 = new JSONObject();
				jsonObject2.put("news", group.getNews());
				jsonObject2.put("avatarUrl", group.getAvatarUrl());
				if(group.isSecurity()){
					jsonObject2.put("security", "security_group");
				}else{
					jsonObject2.put("security", "plain_group");
				}
				// These flags and isPublic are sent as the strings "true" or "false", while
				// galneZaAllowed is a JSON boolean.
				jsonObject2.put("only_owner_voice", group.isOnlyOwnerVoice()+"");
				jsonObject2.put("only_audio", group.isOnlyAudio()+"");
				// description is sent as a JSON string nested inside the outer object, not as an
				// object.
				jsonObject.put("description", jsonObject2.toString());
				jsonObject.put("name", group.getSimpleName());
				jsonObject.put("members", new JSONArray(group.getMemberListName()));
				jsonObject.put("subject", group.getNickName());
				jsonObject.put("galneZaAllowed", true);
				jsonObject.put("isPublic", group.isPubilcGroup()+"");
				jsonObject.put("sendMessageLimit", 3);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.w(tag, "illegal group params,create group failed.");
			}
			buf.optElement("req", jsonObject.toString());
		} else {
			if (this.groupVersionCode != -1) {
				buf.optElement("versioncode", this.groupVersionCode);
			}
			if (this.listVersionCode != -1) {
				buf.optElement("mucroomlistversioncode", this.listVersionCode);
			}
			if (this.createResult != null) {
				buf.optElement("result", this.createResult);
			}
		}

		return buf;
	}

	public Akeychat.E2EKeysPrivateBundle getKeyBundle() {
		return keyBundle;
	}

	public String getmCreateResult() {
		return createResult;
	}

	public long getmGroupVersionCode() {
		return groupVersionCode;
	}

	public long getmListVersionCode() {
		return listVersionCode;
	}

	protected void parseResults(XmlPullParser parser) throws Exception {
		String result;
		try {
			result = parser.nextText();
			this.createResult = result;
		} catch (Exception e) {
			Log.w(tag, "encounter excp in parse results" + e.getMessage());
		}
	}

	public void setKeyBundle(Akeychat.E2EKeysPrivateBundle keyBundle) {
		this.keyBundle = keyBundle;
	}

	public void setmGroupVersionCode(long group_version_code) {
		this.groupVersionCode = group_version_code;
	}

	public void setmListVersionCode(long member_list_version_code) {
		this.listVersionCode = member_list_version_code;
	}

	private CreateGroupIQ() {
		super("create", "http://akey.im/protocol/xmpp/iq/mucroom");
		this.setType(Type.set);
		this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
		this.setFrom(UserManager.getInstance().getUserMe().getJID());
		this.group = null;
		this.reason = null;
	}

	/**
	 * Builds a reply-shaped IQ whose builder writes only the given result, since group is null and
	 * both version codes stay -1.
	 */
	public CreateGroupIQ(String createResult) {
		super("create", "http://akey.im/protocol/xmpp/iq/mucroom");
		this.setType(Type.set);
		this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
		this.setFrom(UserManager.getInstance().getUserMe().getJID());
		this.group = null;
		this.reason = null;
		this.createResult = createResult;
	}

	/**
	 * Like the other constructors, this one dereferences the current user's JID from UserManager
	 * and the server from AppConfigManager, so both must be available at construction.
	 */
	public CreateGroupIQ(Group group, String reason) {
		super("create", "http://akey.im/protocol/xmpp/iq/mucroom");
		this.setType(Type.set);
		this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
		this.setFrom(UserManager.getInstance().getUserMe().getJID());
		this.group = group;
		this.reason = reason;
	}

	public static class CreateGroupProvider extends IQProvider {

		public CreateGroupProvider() {
			super();
		}

		@Override
		public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
			CreateGroupIQ groupExtension = new CreateGroupIQ();
			boolean done = false;
			Log.i("CreateGroupextension", "start parse iq result in CreateGroupextension");
			while (!done) {
				int eventType = parser.next();
				String elementName;
				if (eventType == XmlPullParser.START_TAG) {
					elementName = parser.getName();
					// Unknown start tags are ignored, so only these four children change the
					// parsed instance.
					if ("result".equals(elementName)) {
						groupExtension.parseResults(parser);
					} else if ("versioncode".equals(elementName)) {
						groupExtension.parseGroupVersionCode(parser);
					} else if ("mucroomlistversioncode".equals(elementName)) {
						groupExtension.parseListVersionCode(parser);
					} else if ("muckeybundle".equals(elementName)) {
						groupExtension.parseKeyBundle(parser);
					}

				} else if (eventType == XmlPullParser.END_TAG
						&& parser.getName().equals("create")) {
					// Only the closing create tag stops the loop; the end tags of the children are
					// passed over.
					done = true;
				}

			}
			// getChildElementXML runs the builder on the parsed instance, so the log shows the
			// result and version codes as they would be re-serialised.
			Log.i(
					"CreateGroupextension",
					"end parse iq result in create group ext:"
							+ groupExtension.getChildElementXML());

			return groupExtension;
		}
	}

}

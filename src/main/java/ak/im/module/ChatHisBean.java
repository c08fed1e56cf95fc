/*
 * Bean holding the summary of one conversation in the chat history list: who it is with, the last
 * message's sender, content, type, direction and time, the unread count, and the @-mention,
 * attention and receipt text. setTimestamp keeps the display time in step with the timestamp, and
 * the @/attention source is kept non-null.
 */
package ak.im.module;

import ak.im.utils.DateUtils;

import android.text.TextUtils;

public class ChatHisBean {
	private String id;// 联系人id
	private String chatType;// 消息类型,GROUP/CHAT
	private String from;// 最后消息者form
	private String with;// 最后消息者的名字
	private String content;// 最后发出的信息
	private String time;// 最后发出信息的时间
	private String destroy;// 销毁时间
	private String type;// 最后消息的类型
	private String timestamp;// 时间戳
	private String dir;// 最后消息的方向
	private int unreadCount;// 未读消息数

	private String mAtOrAttenMsgSrc = "";//如果为空字符串代表最后一条消息不是@群成员或者关注消息，如果不为空，代表是@群成员或者关注消息，内容为此消息发送者的jid
	/**
	 * Public field with no accessor; callers use it directly.
	 */
	public long lastSeqNO;

	private String mAtmsg; //群聊中的@消息的内容
	private String mAttention; //群聊中的关注消息的内容
	private String mReplyInfo; //回执文本信息
	private boolean lastMsgWasEncrypted = false;

	public String getChatType() {
		return chatType;
	}

	public String getContent() {
		return content;
	}

	public String getDestroy() {
		return destroy;
	}

	public String getDir() {
		return dir;
	}

	public String getFrom() {
		return from;
	}

	public String getId() {
		return id;
	}

	public String getTime() {
		return time;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getType() {
		return type;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public String getWith() {
		return with;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDestroy(String destroy) {
		this.destroy = destroy;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Parses the string as a long and formats it with DateUtils.getMDHM into time, so any earlier
	 * setTime value is overwritten; call setTime afterwards to override it.
	 */
	public void setTimestamp(String timestamp) {
		// Null or empty clears time; a non-numeric string makes Long.parseLong throw
		// NumberFormatException before either field changes, leaving the old timestamp and time.
		if (!TextUtils.isEmpty(timestamp)) {
			Long.parseLong(timestamp);
			time = DateUtils.getMDHM(Long.parseLong(timestamp));
		}
		else {
			time = null;
		}
		this.timestamp = timestamp;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public void setWith(String with) {
		this.with = with;
	}

	public String getmAtOrAttenMsgSrc() {
		return mAtOrAttenMsgSrc;
	}

	/**
	 * Null is stored as the empty string, which by the field's rule means the last message is not
	 * an @ or attention message, so the getter never returns null.
	 */
	public void setmAtOrAttenMsgSrc(String atOrAttenMsgSrc) {
		this.mAtOrAttenMsgSrc = atOrAttenMsgSrc == null?"":atOrAttenMsgSrc;
	}

	public String getmAtmsg() {
		return mAtmsg;
	}

	public void setmAtmsg(String mAtmsg) {
		this.mAtmsg = mAtmsg;
	}

	public String getmAttention() {
		return mAttention;
	}

	public void setmAttention(String mAttention) {
		this.mAttention = mAttention;
	}

	public String getmReplyInfo() {
		return mReplyInfo;
	}

	public void setmReplyInfo(String mReplyInfo) {
		this.mReplyInfo = mReplyInfo;
	}

	public boolean isLastMsgWasEncrypted() {
		return lastMsgWasEncrypted;
	}

	public void setLastMsgWasEncrypted(boolean lastMsgWasEncrypted) {
		this.lastMsgWasEncrypted = lastMsgWasEncrypted;
	}

	/**
	 * Content, timestamp, lastSeqNO and the @/attention source are left out of this string.
	 */
	@Override
	public String toString() {
		return "ChatHisBean [id=" + id + ", chatType=" + chatType + ", lastWasEncrypted=" + lastMsgWasEncrypted + ", from=" + from + ", with=" + with + ", time="
				+ time + ", destroy=" + destroy + ", type=" + type + ", dir=" + dir + ", unreadCount=" + unreadCount + ", mAtmsg=" + mAtmsg + ", mAttention" +
				"=" + mAttention + ", mReplyInfo=" + mReplyInfo + "]";
	}

}

/*
 * Tracks one conversation's state for the session list: the peer, unread count, last and top
 * message text, and several message sequence markers for server, local and fetched ranges. It also
 * holds read markers for the server and the local UI. Which read rules apply depends on chatType
 * through AkeyChatUtils.useOldLoadMsg. In old-load mode, server read sequences are ignored and the
 * unread count is stored as given. toString encodes its dump in Base64.
 */
package ak.im.module;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.AppUtils;

import ak.im.doc.Base64Codec;

import chat.UnSyncSeqTracker;

public class AKSessionBean {

    /**
     * Peer identifier; isReadStatus checks it against the current user and assistant.
     */
    private String with;
    private int unread;
    private long premierTime;
    private String lastMessage = "";
    //服务器最新消息序号
    private long lastMessageSeqNo;
    /**
     * -1 marks that no real latest sequence has been set yet.
     */
    private long lastMsgSeqReal = -1;
    private long localLastMessageSeq;
    private String lastTopMessage = "";
    private String sessionId = "";
    private String chatType = "";
    //第一条消息序号
    private long firstMessageSeqNo;
    //自己（本地）最新未同步的消息序号
    private UnSyncSeqTracker mUnSyncToLocalSeq = new UnSyncSeqTracker();
    //本地已经获取到的首条消息序号
    private long fetchedFirstSeqNo = -1;
    //本地已经获取到的最新消息序列号
    private long fetchedLastSeqNo = -1;
    private boolean readStatus = false;

    /**
     * Package-private, so classes in the same package can read it directly.
     */
    FeedbackSession feedbackSession = null;

    public String getSessionId() {
        return sessionId;
    }

    public long getLastMessageSeqNo() {
        return lastMessageSeqNo;
    }

    public long getFirstMessageSeqNo() {
        return firstMessageSeqNo;
    }

    public long getFetchedFirstSeqNo() {
        return fetchedFirstSeqNo;
    }

    public long getFetchedLastSeqNo() {
        return fetchedLastSeqNo;
    }

    public int getUnread() {
        return unread;
    }

    /**
     * Autoboxes the primitive field; the matching setter unboxes, so passing null to it throws
     * NullPointerException.
     */
    public Long getPremierTime() {
        return premierTime;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public String getWith() {
        return with;
    }

    /**
     * Never returns null; a null set through the setter comes back as "".
     */
    public String getLastTopMessage() {
        if (lastTopMessage==null){
            return "";
        }
        return lastTopMessage;
    }

    public String getChatType() {
        return chatType;
    }

    public long getLocalLastMessageSeq() {
        return localLastMessageSeq;
    }

    public UnSyncSeqTracker getUnSyncToLocalSeq() {
        return mUnSyncToLocalSeq;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Stores the result of AppUtils.cut32Protobuf for key rather than key itself.
     */
    public void setLastMessageSeqNo(long key) {
        this.lastMessageSeqNo = AppUtils.cut32Protobuf(key);
    }

    public void setFirstMessageSeqNo(long firstMessageSeqNo) {
        this.firstMessageSeqNo = firstMessageSeqNo;
    }

    public void setFetchedFirstSeqNo(long fetchedFirstSeqNo) {
        this.fetchedFirstSeqNo = fetchedFirstSeqNo;
    }

    public synchronized void setFetchedLastSeqNo(long fetchedLastSeqNo) {
        this.fetchedLastSeqNo = fetchedLastSeqNo;
    }

    /**
     * The outcome depends on chatType, lastMessageSeqNo and readServerSeq as they are at call
     * time, so set those first. In old-load mode the value is kept as given, negatives included.
     * Otherwise, with lastMessageSeqNo 50 and readServerSeq 50, the count becomes 0 whatever is
     * passed. With readServerSeq 48, -3 becomes 0 and 2 stays 2.
     */
    public void setUnread(int unread) {
        if(AkeyChatUtils.useOldLoadMsg(chatType)){
            this.unread=unread;
        }else {
            //已读序号等于服务器最新消息序号时，未读数为0
            if (lastMessageSeqNo<=0 || readServerSeq!=lastMessageSeqNo) {
                this.unread=Math.max(0,unread);
            }else {
                this.unread = 0;
            }
        }
    }

    public void setPremierTime(Long premierTime) {
        this.premierTime = premierTime;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setWith(String with) {
        this.with = with;
    }

    public void setLastTopMessage(String lastTopMessage) {
        this.lastTopMessage = lastTopMessage;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public void setLocalLastMessageSeq(long localLastMessageSeq) {
        this.localLastMessageSeq = localLastMessageSeq;
    }


    /**
     * True if this session is flagged as read, or if app config marks all sessions as read-only.
     * In both cases the peer must not be the current user or the assistant.
     */
    public boolean isReadStatus() {
        return (readStatus || AppConfigManager.getInstance().isOnlyReadSession()) && !UserManager.getInstance().isMeOrAssistant(with);
    }

    public void setReadStatus(boolean readStatus) {
        this.readStatus = readStatus;
    }

    /**
     * 获取最新的消息的seq
     */
    public long getLastMsgSeqReal() {
        return lastMsgSeqReal;
    }

    public void setLastMsgSeqReal(long lastMsgSeqReal) {
        this.lastMsgSeqReal = lastMsgSeqReal;
    }

    /**
     * -1 means no locally read sequence has been recorded.
     */
    private long readLocalSeq = -1;

    public void setReadLocalSeq(long readLocalSeq) {
        this.readLocalSeq = readLocalSeq;
    }

    public long getReadLocalSeq() {
        return this.readLocalSeq;
    }

    private long readLocalMsgTime=-1;

    /**
     * 为本地已经读取的消息，更新一层读取时间属性
     */
    public void setReadLocalMsgTime(long readLocalMsgTime) {
        this.readLocalMsgTime = readLocalMsgTime;
    }

    public long getReadLocalMsgTime() {
        return this.readLocalMsgTime;
    }

    /**
     * Held only for whoever restores the read position in the UI; not used by other logic here.
     */
    private int readLocalMsgUiTop = 0;

    public void setReadLocalMsgUiTop(int readLocalMsgUiTop) {
        this.readLocalMsgUiTop = readLocalMsgUiTop;
    }

    public int getReadLocalMsgUiTop() {
        return this.readLocalMsgUiTop;
    }

    /**
     * -1 means no server read sequence yet; setUnread compares it with lastMessageSeqNo.
     */
    private long readServerSeq = -1;

    /**
     * 已读状态信息（服务器同步）
     */
    public void setReadServerSeq(long readServerSeq) {
        // In old-load mode the call is dropped and the stored value stays as it was.
        if(AkeyChatUtils.useOldLoadMsg(getChatType())){
            return;
        }
        this.readServerSeq = readServerSeq;
    }

    public long getReadServerSeq() {
        // Checked on each read, so changing chatType after a set changes what this returns without
        // touching the stored value.
        if(AkeyChatUtils.useOldLoadMsg(getChatType())){
            return  -1;
        }
        return this.readServerSeq;
    }


    @Override
    public String toString() {
        String s="AKSessionBean{" +
                "with='" + with + '\'' +
                ", unread=" + unread +
                ", premierTime=" + premierTime +
                ", lastMessage='" + lastMessage + '\'' +
                ", lastMsgSeqReal='" + lastMsgSeqReal + '\'' +
                ", lastTopMessage='" + lastTopMessage + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", chatType='" + chatType + '\'' +
                ", firstMessageSeqNo=" + firstMessageSeqNo +
                ", lastMessageSeqNo=" + lastMessageSeqNo +
                ", localLastMessageSeq=" + localLastMessageSeq +
                ", fetchedFirstSeqNo=" + fetchedFirstSeqNo +
                ", fetchedLastSeqNo=" + fetchedLastSeqNo +
                ", mUnSyncToLocalSeq=" + mUnSyncToLocalSeq +
                ", readStatus=" + readStatus +
                ", readLocalSeq=" + readLocalSeq +
                ", readLocalMsgTime=" + readLocalMsgTime +
                ", readLocalMsgUiTop=" + readLocalMsgUiTop +
                ", readServerSeq=" + readServerSeq +
                '}';
        // Returns the dump Base64-encoded rather than as readable text; getBytes uses the platform
        // default charset.
        return Base64Codec.encodeBytes(s.getBytes());
    }

    /**
     * 设置反馈对象
     */
    public void setFeedbackSession(FeedbackSession feedbackSession) {
        this.feedbackSession = feedbackSession;
    }

    /**
     * 获取反馈对象
     */
    public FeedbackSession getFeedbackSession() {
        return feedbackSession;
    }

}

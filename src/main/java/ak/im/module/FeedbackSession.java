/*
 * Holds one customer-service feedback session as a mutable record: the user's details (nickname,
 * phone, AkeyID, description text, photo keys), the sequence window of the super-admin reception,
 * the window already fetched locally, and flags for unread and auto reply. Every field is plain
 * state with a getter and setter and no checks, so callers must keep the sequence values
 * consistent themselves. All fields except localLastMessageSeq are package-private, so other code
 * in ak.im.module can read and write them directly without going through the setters.
 */
package ak.im.module;

/**
 * 省心专属客服接待Session
 */
public class FeedbackSession {
    /*The session ID of this feedback thread*/
    String sessionId;
    /*超级管理员接待开始的序列号*/
    long firstSeq;
    /*超级管理员接待last seq*/
    long lastSeq;
    /*客服反馈未读标记*/
    boolean unRead;
    /*客服Session排序标签*/
    long timestamp;
    /*用户昵称*/
    String nickName;
    /*用户填写的电话*/
    String phone;
    /*用户的AkeyID，可能为空*/
    String akeyId;
    /*会话描述信息*/
    String content;
    /*fetched first seq  */
    long fetchedFirstSeqNo = 0;
    /*fetched last seq  */
    long fetchedLastSeqNo = 0;
    /*此session绑定的最后一条消息的seq，它可能在fetchedFirstSeq 和fetchedLastSeq之间，也可能在两者之外*/
    private long localLastMessageSeq = 0;
    /*是否是自动回复的反馈session*/
    boolean is_auto_reply;
    /*用户信息拍照图片原图*/
    String photo_original_key = "";
    /*用户信息拍照图片缩略图*/
    String photo_thumb_key = "";

    public String getAkeyId() {
        return akeyId;
    }

    public String getContent() {
        return content;
    }

    public long getFetchedFirstSeqNo() {
        return fetchedFirstSeqNo;
    }

    public long getFetchedLastSeqNo() {
        return fetchedLastSeqNo;
    }

    public long getFirstSeq() {
        return firstSeq;
    }

    public long getLastSeq() {
        return lastSeq;
    }

    public long getLocalLastMessageSeq() {
        return localLastMessageSeq;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoto_original_key() {
        return photo_original_key;
    }

    public String getPhoto_thumb_key() {
        return photo_thumb_key;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isIs_auto_reply() {
        return is_auto_reply;
    }

    public boolean isUnRead() {
        return unRead;
    }

    public void setAkeyId(String akeyId) {
        this.akeyId = akeyId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Nothing here checks that the fetched window stays ordered or lies inside firstSeq..lastSeq;
     * the getters return whatever pair the caller stored.
     */
    public void setFetchedFirstSeqNo(long fetchedFirstSeqNo) {
        this.fetchedFirstSeqNo = fetchedFirstSeqNo;
    }

    public void setFetchedLastSeqNo(long fetchedLastSeqNo) {
        this.fetchedLastSeqNo = fetchedLastSeqNo;
    }

    public void setFirstSeq(long firstSeq) {
        this.firstSeq = firstSeq;
    }

    public void setIs_auto_reply(boolean is_auto_reply) {
        this.is_auto_reply = is_auto_reply;
    }

    public void setLastSeq(long lastSeq) {
        this.lastSeq = lastSeq;
    }

    public void setLocalLastMessageSeq(long localLastMessageSeq) {
        this.localLastMessageSeq = localLastMessageSeq;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Accepts null, which replaces the empty-string default, so getPhoto_original_key can then
     * return null.
     */
    public void setPhoto_original_key(String photo_original_key) {
        this.photo_original_key = photo_original_key;
    }

    public void setPhoto_thumb_key(String photo_thumb_key) {
        this.photo_thumb_key = photo_thumb_key;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUnRead(boolean unRead) {
        this.unRead = unRead;
    }

    @Override
    public String toString() {
        // Includes every field, so the output contains the stored phone, nickname and description
        // text.
        return "FeedbackSession{" +
                "sessionId='" + sessionId + '\'' +
                ", firstSeq=" + firstSeq +
                ", lastSeq=" + lastSeq +
                ", unRead=" + unRead +
                ", timestamp=" + timestamp +
                ", nickName='" + nickName + '\'' +
                ", phone='" + phone + '\'' +
                ", akeyId='" + akeyId + '\'' +
                ", content='" + content + '\'' +
                ", fetchedFirstSeqNo=" + fetchedFirstSeqNo +
                ", fetchedLastSeqNo=" + fetchedLastSeqNo +
                ", localLastMessageSeq=" + localLastMessageSeq +
                ", is_auto_reply=" + is_auto_reply +
                ", photo_original_key=" + photo_original_key +
                ", photo_thumb_key=" + photo_thumb_key +
                '}';
    }

    /*******************************************************************
     * FeedbackSession Construction
     ******************************************************************/
    public FeedbackSession(String sessionId, long firstSeq, long lastSeq, boolean unRead, long timestamp, String nickName, String phone, String akeyId, boolean is_auto_reply, String photo_original_key, String photo_thumb_key) {
        // Sets eleven fields. Content, both fetched sequence numbers and localLastMessageSeq keep
        // their defaults (null and 0). The photo keys take whatever is passed, null included, in
        // place of their empty-string initialisers.
        this.sessionId = sessionId;
        this.firstSeq = firstSeq;
        this.lastSeq = lastSeq;
        this.unRead = unRead;
        this.timestamp = timestamp;
        this.nickName = nickName;
        this.phone = phone;
        this.akeyId = akeyId;
        this.is_auto_reply = is_auto_reply;
        this.photo_original_key = photo_original_key;
        this.photo_thumb_key = photo_thumb_key;
    }

    public FeedbackSession() {
        // The declarations already give both keys empty strings; reassigning the same values here
        // leaves their getters returning "" rather than null until a setter changes them.
        photo_original_key = "";
        photo_thumb_key = "";
    }
}

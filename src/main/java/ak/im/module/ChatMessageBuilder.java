/*
 * Collects the values for one chat message before it is made: text content, target, chat type,
 * file paths and flags, web-page preview fields, app and card details, and a replied-to message.
 * Callers fill it through setters and later read each value back through the matching getter.
 * Nothing here checks, combines or converts the values. Most setters return the builder so calls
 * can be chained. setBatchSign, setTransform, setUniqueId, setWebTitle and setEmoticon return
 * void, so a chain has to stop before any of them.
 */
package ak.im.module;

public class ChatMessageBuilder {

    private String messageContentType;
    private String with;
    private String chatType;
    private String content;
    /**
     * Starts as the empty string rather than null, so getAttention returns "" until setAttention
     * is called. Passing null to setAttention does replace it with null.
     */
    private String attention = "";

    /**
     * Both this flag and isDirectory start false and change only through setImageFile and
     * setDirectory.
     */
    private boolean isImageFile;
    private boolean isDirectory;
    private boolean doNotZip = false;//发送文件的包是否压缩，false压缩，true不压缩

    /**
     * Holds a reference, not a copy: setTransform stores the caller's ChatMessage itself, so later
     * changes to that object show through getTransform.
     */
    private ChatMessage transform;
    private String destroy;
    private String destroyType;
    private String srcFilePath;
    private String thumbnailPath;
    /**
     * Stays 0 until setTimestamp is called; the builder never fills in the current time.
     */
    private long timestamp;
    /**
     * Defaults to 0 and is stored exactly as passed to setNoShotLength, with no range check.
     */
    private int noshotLength;//不截屏的时长
    private int audioLen;

    private String webUrl;
    private String webThumbUrl;
    private String webTitle;
    private String webDes;

    private String appName;
    private String appId;
    private String appIcon;

    private String cardNickname;
    private String cardAvatarUrl;
    private String cardName;
    private String cardAKeyID;
    private String cardType;
    private String batchSign;
    private String uniqueId;

    /**
     * Stored as the caller's own object, like transform; getReplyedMessage returns that same
     * instance, or null if it was never set.
     */
    private ChatMessage replyedMessage;


    public String getAppIcon() {
        return appIcon;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAttention() {
        return attention;
    }

    public int getAudioLen() {
        return audioLen;
    }

    public String getBatchSign() {
        return batchSign;
    }

    public String getCardAKeyID() {
        return cardAKeyID;
    }

    public String getCardAvatarUrl() {
        return cardAvatarUrl;
    }

    public String getCardName() {
        return cardName;
    }

    public String getCardNickname() {
        return cardNickname;
    }

    public String getCardType() {
        return cardType;
    }

    public String getChatType() {
        return chatType;
    }

    public String getContent() {
        return content;
    }

    public String getDestroy() {
        return destroy;
    }

    public String getDestroyType() {
        return destroyType;
    }

    public String getMessageContentType() {
        return messageContentType;
    }

    public int getNoshotLength() {
        return noshotLength;
    }

    public ChatMessage getReplyedMessage() {
        return replyedMessage;
    }

    public String getSrcFilePath() {
        return srcFilePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ChatMessage getTransform() {
        return transform;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getWebDes() {
        return webDes;
    }

    public String getWebThumbUrl() {
        return webThumbUrl;
    }

    public String getWebTitle() {
        return webTitle;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getWith() {
        return with;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public boolean isDoNotZip() {
        return doNotZip;
    }

    public boolean isImageFile() {
        return isImageFile;
    }

    public ChatMessageBuilder setAppIcon(String appIcon) {
        this.appIcon = appIcon;
        return this;
    }

    public ChatMessageBuilder setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public ChatMessageBuilder setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public ChatMessageBuilder setAttention(String attention) {
        this.attention = attention;
        return this;
    }

    public ChatMessageBuilder setAudioLen(int audioLen) {
        this.audioLen = audioLen;
        return this;
    }

    /**
     * Returns void, unlike most setters here, so it cannot appear in the middle of a chained call.
     */
    public void setBatchSign(String batchSign) {
        this.batchSign = batchSign;
    }

    public ChatMessageBuilder setCardAKeyID(String cardAKeyID) {
        this.cardAKeyID = cardAKeyID;
        return this;
    }

    public ChatMessageBuilder setCardAvatarUrl(String cardAvatarUrl) {
        this.cardAvatarUrl = cardAvatarUrl;
        return this;
    }

    public ChatMessageBuilder setCardName(String cardName) {
        this.cardName = cardName;
        return this;
    }

    public ChatMessageBuilder setCardNickname(String cardNickname) {
        this.cardNickname = cardNickname;
        return this;
    }

    public ChatMessageBuilder setCardType(String cardType) {
        this.cardType = cardType;
        return this;
    }

    public ChatMessageBuilder setChatType(String chatType) {
        this.chatType = chatType;
        return this;
    }

    public ChatMessageBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public ChatMessageBuilder setDestroy(String destroy) {
        this.destroy = destroy;
        return this;
    }

    public ChatMessageBuilder setDestroyType(String destroyType) {
        this.destroyType = destroyType;
        return this;
    }

    public ChatMessageBuilder setDirectory(boolean directory) {
        isDirectory = directory;
        return this;
    }

    public ChatMessageBuilder setDoNotZip(boolean doNotZip) {
        this.doNotZip = doNotZip;
        return this;
    }

    public ChatMessageBuilder setImageFile(boolean imageFile) {
        isImageFile = imageFile;
        return this;
    }

    public ChatMessageBuilder setMessageContentType(String messageContentType) {
        this.messageContentType = messageContentType;
        return this;
    }

    /**
     * Writes the noshotLength field, which is read back through getNoshotLength (lowercase s).
     */
    public ChatMessageBuilder setNoShotLength(int noshotLength) {
        this.noshotLength = noshotLength;
        return this;
    }

    public ChatMessageBuilder setReplyedMessage(ChatMessage replyedMessage) {
        this.replyedMessage = replyedMessage;
        return this;
    }

    /**
     * Writes srcFilePath, the value that getSrcFilePath returns; there is no setSrcFilePath.
     */
    public ChatMessageBuilder setSrcPath(String srcFilePath) {
        this.srcFilePath = srcFilePath;
        return this;
    }

    public ChatMessageBuilder setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
        return this;
    }

    public ChatMessageBuilder setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    /**
     * Returns void, so it breaks a chain of calls.
     */
    public void setTransform(ChatMessage transform) {
        this.transform = transform;
    }

    /**
     * Returns void, so it breaks a chain of calls.
     */
    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public ChatMessageBuilder setWebDes(String webDes) {
        this.webDes = webDes;
        return this;
    }

    public ChatMessageBuilder setWebThumbUrl(String webThumbUrl) {
        this.webThumbUrl = webThumbUrl;
        return this;
    }

    /**
     * Returns void, unlike setWebUrl, setWebThumbUrl and setWebDes, which all return the builder.
     */
    public void setWebTitle(String webTitle) {
        this.webTitle = webTitle;
    }

    public ChatMessageBuilder setWebUrl(String webUrl) {
        this.webUrl = webUrl;
        return this;
    }

    public ChatMessageBuilder setWith(String with) {
        this.with = with;
        return this;
    }

    /**
     * Declared below the methods, but still initialised with the other fields when the builder is
     * constructed. It stays false until setEmoticon(true) is called.
     */
    private boolean isEmoticon = false;

    public boolean isEmoticon() {
        return isEmoticon;
    }

    /**
     * Returns void, so it must come last in a chain.
     */
    public void setEmoticon(boolean emoticon) {
        isEmoticon = emoticon;
    }

}

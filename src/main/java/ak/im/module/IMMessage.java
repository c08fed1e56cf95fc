/*
 * Holds one chat message as strings plus two lazily read views of its content. Values cross
 * process and activity boundaries through a Parcel: writeToParcel and the Parcel constructor move
 * the twenty-one plain fields in one fixed order, while the card and the approval notice are not
 * written and are read again from content on first use after unparcelling. getCardInfo and
 * getApprovalNoticeInfo cache what they read; getShareInfo decodes on every call. ArticleMsgInfo
 * is a separate Parcelable with its own CREATOR.
 */
package ak.im.module;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ak.im.doc.Base64Codec;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import com.google.gson.Gson;

/**
 * A chat message as stored and shown: who it is with, its direction, type, content and the
 * states of sending, reading and burning. ChatMessage adds the kind-specific parts.
 */
public class IMMessage implements Parcelable {
    /**
     * Fields are protected so subclasses can set them directly; all but cardInfo and
     * approvalNoticeInfo go through the Parcel.
     */
    protected String uniqueId;
    protected String id;
    protected String with;
    protected String from;
    /**
     * "card" here is what lets getCardInfo parse content; any other value leaves the card null
     * unless loadsCardInfo is called directly.
     */
    protected String type;
    protected String chatType;
    /**
     * Raw payload, which the readers below treat as JSON for cards and approval notices and as
     * Base64 text of an encoded AKWebShare for shared pages.
     */
    protected String content;
    protected String dir;
    protected String destroy;
    /**
     * "error" and "inprogress" are the two values isNormalStatus treats as not normal.
     */
    protected String status;
    protected String readStatus;
    /**
     * "encryption" here is what isRawEncryption tests.
     */
    protected String security;
    protected String time;
    protected String timestamp;
    protected String unStableChatOwner;
    protected String fromHD;
    protected String bot_type;
    protected String content_translate;
    protected String original_content;
    protected int translateStatus;
    protected long encryptVer;
    /**
     * Cache filled by getCardInfo or loadsCardInfo; it is not parcelled and setContent does not
     * clear it, so a card already read stays even if content changes.
     */
    private CardInfo cardInfo;
    /**
     * Cache filled on the first successful getApprovalNoticeInfo; like cardInfo it is not
     * parcelled and not cleared by setContent.
     */
    private ApprovalNoticeInfo approvalNoticeInfo;

    /**
     * Leaves every field null or zero; callers fill it through the setters.
     */
    public IMMessage() {
    }

    /** Reads the fields in the order writeToParcel writes them. */
    protected IMMessage(Parcel in) {
        // Each read must match writeToParcel in position and type: a Parcel carries no field
        // names, so reading out of order would put, say, id into uniqueId and shift every later
        // field.
        uniqueId = in.readString();
        id = in.readString();
        with = in.readString();
        from = in.readString();
        type = in.readString();
        chatType = in.readString();
        content = in.readString();
        dir = in.readString();
        destroy = in.readString();
        status = in.readString();
        readStatus = in.readString();
        security = in.readString();
        time = in.readString();
        timestamp = in.readString();
        unStableChatOwner = in.readString();
        fromHD = in.readString();
        bot_type = in.readString();
        content_translate = in.readString();
        original_content = in.readString();
        // translateStatus and encryptVer come last as int and long, so adding a field means
        // inserting its write and its read at the same place in both methods.
        translateStatus = in.readInt();
        encryptVer = in.readLong();
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Null strings may be written; readString gives them back as null.
        out.writeString(uniqueId);
        out.writeString(id);
        out.writeString(with);
        out.writeString(from);
        out.writeString(type);
        out.writeString(chatType);
        out.writeString(content);
        out.writeString(dir);
        out.writeString(destroy);
        out.writeString(status);
        out.writeString(readStatus);
        out.writeString(security);
        out.writeString(time);
        out.writeString(timestamp);
        out.writeString(unStableChatOwner);
        out.writeString(fromHD);
        out.writeString(bot_type);
        out.writeString(content_translate);
        out.writeString(original_content);
        out.writeInt(translateStatus);
        out.writeLong(encryptVer);
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWith() {
        return with;
    }

    public void setWith(String with) {
        this.with = with;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getDestroy() {
        return destroy;
    }

    public void setDestroy(String destroy) {
        this.destroy = destroy;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getUnStableChatOwner() {
        return unStableChatOwner;
    }

    public void setUnStableChatOwner(String unStableChatOwner) {
        this.unStableChatOwner = unStableChatOwner;
    }

    public String getFromHD() {
        return fromHD;
    }

    public void setFromHD(String fromHD) {
        this.fromHD = fromHD;
    }

    public String getBot_type() {
        return bot_type;
    }

    public void setBot_type(String bot_type) {
        this.bot_type = bot_type;
    }

    public String getContent_translate() {
        return content_translate;
    }

    public void setContent_translate(String content_translate) {
        this.content_translate = content_translate;
    }

    public String getOriginal_content() {
        return original_content;
    }

    public void setOriginal_content(String original_content) {
        this.original_content = original_content;
    }

    public int getTranslateStatus() {
        return translateStatus;
    }

    public void setTranslateStatus(int translateStatus) {
        this.translateStatus = translateStatus;
    }

    public long getEncryptVer() {
        return encryptVer;
    }

    public void setEncryptVer(long encryptVer) {
        this.encryptVer = encryptVer;
    }

    /** A message still being sent, or one whose sending failed, is not in a normal state. */
    public static boolean isNormalStatus(String status) {
        // Any other value, null included, counts as normal: isNormalStatus(null) is true,
        // isNormalStatus("error") is false.
        return !"error".equals(status) && !"inprogress".equals(status);
    }

    /** An encrypted message whose text is not to be shown as is. */
    public static boolean isRawEncryption(IMMessage msg) {
        // A null message gives false; the check looks at security alone, not at type or content.
        return msg != null && "encryption".equals(msg.getSecurity());
    }

    /** The card, read from the content the first time it is asked (a stored or received card carries only its content). */
    public CardInfo getCardInfo() {
        // Parsing is tried only while no card is cached and type is "card"; if it fails cardInfo
        // stays null, so every later call parses again.
        if (cardInfo == null && "card".equals(type)) loadsCardInfo(content);
        return cardInfo;
    }

    /** Reads a card (user, group, channel or bot) from its JSON content; bad JSON leaves no card. */
    public void loadsCardInfo(String json) {
        try {
            // A null result clears any earlier card instead of keeping it.
            JSONObject o = JSON.parseObject(json);
            if (o == null) {
                cardInfo = null;
                return;
            }
            CardInfo c = new CardInfo();
            // Keys map as read: name, nickname, akeyid to akeyId, photo_thumb_url to avatarUrl and
            // card_type to cardType; a key absent from the JSON leaves its field null.
            c.name = o.getString("name");
            c.nickname = o.getString("nickname");
            c.akeyId = o.getString("akeyid");
            c.avatarUrl = o.getString("photo_thumb_url");
            c.cardType = o.getString("card_type");
            // The card is stored only after every key is read, so a failure part way leaves no
            // half-filled card.
            cardInfo = c;
        } catch (Exception e) {
            e.printStackTrace();
            // Malformed JSON also drops any earlier card, matching the null case above.
            cardInfo = null;
        }
    }

    /** The approval notice carried as JSON content, read once. */
    public ApprovalNoticeInfo getApprovalNoticeInfo() {
        // Null or empty content skips parsing and returns null; a failed parse also leaves null,
        // so the next call tries again, while a success is kept for the message's life.
        if (approvalNoticeInfo == null && !TextUtils.isEmpty(content)) {
            try {
                // Gson gets the raw class, so data comes back untyped: JSON objects as maps,
                // arrays as lists, numbers as doubles.
                approvalNoticeInfo = new Gson().fromJson(content, ApprovalNoticeInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return approvalNoticeInfo;
    }

    /** The shared web page carried as encoded Akeychat.AKWebShare content; null when it is not one. */
    public Akeychat.AKWebShare getShareInfo() {
        // Nothing is cached: each call decodes and parses content again.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            // The Base64 text is decoded to bytes and read as an AKWebShare protobuf; an exception
            // in either step gives null.
            return Akeychat.AKWebShare.parseFrom(Base64Codec.decode(content));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Plain public holder filled by loadsCardInfo; any field may be null when its key is absent.
     */
    public static class CardInfo {
        public String name;
        public String nickname;
        public String akeyId;
        public String avatarUrl;
        public String cardType;
    }

    /**
     * Gson target for an approval notice; it has no setters, so its values come from the parse in
     * getApprovalNoticeInfo.
     */
    public static class ApprovalNoticeInfo<T> {
        private String workflowid;
        private String workflowdefineid;
        private String author;
        private String operator;
        private String status;
        private T data;

        public String getWorkflowid() {
            return workflowid;
        }

        public String getWorkflowdefineid() {
            return workflowdefineid;
        }

        public String getAuthor() {
            return author;
        }

        public String getOperator() {
            return operator;
        }

        public String getStatus() {
            return status;
        }

        public T getData() {
            return data;
        }
    }

    /**
     * A channel article carried as a message, parcelled on its own through its CREATOR.
     */
    public static class ArticleMsgInfo implements Parcelable {
        public String articleId;
        public String channelName;
        public String channelNick;
        public String articleTitle;
        public String articleAbstract;
        public String articleImgKey;
        /**
         * true by default, so an article built with the no-arg constructor may be forwarded until
         * set otherwise; parcelling keeps whatever value it holds.
         */
        public boolean allowForward = true;
        public long timestamp;

        public ArticleMsgInfo() {
        }

        /**
         * Reads in writeToParcel's order: six strings, then allowForward, then timestamp.
         */
        protected ArticleMsgInfo(Parcel in) {
            articleId = in.readString();
            channelName = in.readString();
            channelNick = in.readString();
            articleTitle = in.readString();
            articleAbstract = in.readString();
            articleImgKey = in.readString();
            // The boolean travels as an int; writeToParcel writes 1 or 0, and any nonzero value
            // reads back as true.
            allowForward = in.readInt() != 0;
            timestamp = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(articleId);
            out.writeString(channelName);
            out.writeString(channelNick);
            out.writeString(articleTitle);
            out.writeString(articleAbstract);
            out.writeString(articleImgKey);
            out.writeInt(allowForward ? 1 : 0);
            out.writeLong(timestamp);
        }

        /**
         * Android needs this public static CREATOR to rebuild an ArticleMsgInfo from a Parcel.
         */
        public static final Creator<ArticleMsgInfo> CREATOR = new Creator<ArticleMsgInfo>() {
            public ArticleMsgInfo createFromParcel(Parcel in) {
                return new ArticleMsgInfo(in);
            }

            public ArticleMsgInfo[] newArray(int size) {
                // Returns an array of nulls of the asked size, as the Creator contract expects.
                return new ArticleMsgInfo[size];
            }
        };
    }
}

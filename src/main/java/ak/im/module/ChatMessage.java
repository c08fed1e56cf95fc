/*
 * Models one chat message on top of IMMessage, adding an attachment, encryption options, a
 * sequence number and several payloads decoded from the message content. Vote, review, red packet
 * and article payloads are parsed from getContent() when their getter first runs, then kept in
 * fields. Static helpers classify type and chat-type strings. getRefMessage resolves a quoted
 * message through MessageManager and, failing that, builds one from the attachment's reference
 * fields. The Parcel constructor and writeToParcel must read and write the same fields in the same
 * order, after the superclass's own data.
 */
package ak.im.module;

import ak.im.modules.redpacket.RedPacketMessageBody;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UnstableChatManager;
import ak.im.uitls.GsonUtil;
import ak.im.utils.Log;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ak.im.doc.Base64Codec;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.Nullable;
import org.pjsip.pjsua2.app.AKCallInfo;
import org.pjsip.pjsua2.app.CallLog;

import redpacket.RedPacketTipsBody;

/**
 * Cloneable lets getRefMessage copy this message as the starting point for a quoted message it has
 * to rebuild.
 */
public class ChatMessage extends IMMessage implements Cloneable {
    /**
     * Type strings matched against getType(); the ones marked deprecated are still accepted by
     * isCallType and isSupportedMessage.
     */
    public static final String HISTORY_MSG_HINT = "history_msg_hint";
    public static final String TIPS = "tips";
    public static final String UNREAD_TIPS = "unread_tips";
    public static final String CHAT_TEXT = "text";
    public static final String CHAT_VIDEO = "video";
    public static final String CHAT_AUDIO = "audio";
    public static final String CHAT_IMAGE = "image";
    public static final String CHAT_FILE = "file";
    public static final String CHAT_CARD = "card";
    public static final String CHAT_VOTE = "muc_vote";//新版投票
    public static final String CHAT_REVIEW = "muc_review";//群拉人申请
    public static final String CHAT_ARTICLE = "articles";
    public static final String CHAT_SHARE_WEB = "webpage";
    public static final String CHAT_TYPE_APPROVAL_NOTICE = "notification";
    /**
     * @deprecated 已弃用
     */
    @Deprecated
    public static final String CHAT_CALL = "call";
    public static final String CHAT_AK_CALL = "ak_call";
    public static final String SCREENSHOT = "screenshot";
    /**
     * @deprecated 已弃用
     */
    @Deprecated
    public static final String CHAT_SIP_CALL = "sip_call";//sip
    public static final String CHAT_MIMO_TEXT = "mimo_text";
    public static final String CHAT_RED_PACKET = "redpocket";
    public static final String GROUP_CHAT_AK_CALL = "ak_mcu_call";
    public static final String SIGN_IN = "sign_in";
    /**
     * @deprecated 已弃用
     */
    @Deprecated
    public static final String CHAT_VOIP_CALL = "voip_call";
    public static final String VOIP_AUDIO_CONTROL = "voip_audio_control";
    public static final String VOIP_VIDEO_CONTROL = "voip_video_control";
    public static final String VOIP_AUDIO_STATUS = "voip_audio_status";
    public static final String VOIP_OUTPUT_SWITCH = "outputswitch";
    public static final String VOIP_KICK="voip_kick";
    public static final String MESSAGE_UNKNOWN = "unknown";
    public static final String AK_CLOUD_HINT_MSG_UID = "00000000000000000000000";

    /**
     * Keys and names for passing message data elsewhere; within this class only IMMESSAGE_KEY is
     * read, through getImmessageKey.
     */
    public static final String MSG_KEY = "msg_key";
    public static final String FOLDER_KEY = "folder_key";
    public static final String IMMESSAGE_KEY_COUNT = "message.im.key.count";
    public static final String IMMESSAGE_KEY_ARRAY = "message.im.key.array";
    public static final String REPLY_ME_KEY = "replyMe";
    public static final String FILE_PATH_KEY = "attachment.file.path.key";//文件路径
    public static final String IMMESSAGE_KEY = "message.im.key";
    public static final String PROP_IM_MSGTYPE = "message.prop.im.msgtype";
    public static final String ERASE_NO_SHOT_TYPE = "erase_no_shot_type";
    public static final String ANIMATION_NO_SHOT_TYPE = "animation_no_shot_type";
    public static final String NO_SHOT_TYPE_KEY = "no_shot_type_key";
    public static final String TIMES_TAMP = "timestamp";
    public static final String TIMESTAMP = "time";
    public static String getImmessageKey() {
        return IMMESSAGE_KEY;
    }
    /**
     * Null for messages without an attachment; getRefMessage and isDirectory check for null before
     * reading it.
     */
    private Attachment attachment;
    /**
     * Second half of a security option string of the form security@akeyType; set by
     * setAKeyTypeBySecurityOptions and appended again by getSecurityOptions.
     */
    private String akeyType;
    @Deprecated
    private CallLog callLog;
    /**
     * Both counts default to -1 until a value is set and travel through the Parcel unchanged.
     */
    private int mUnReadCount = -1;
    /**
     * Kept as JSON arrays; toString and writeToParcel treat null as an empty array, and the Parcel
     * constructor falls back to an empty array if the stored text does not parse.
     */
    private JSONArray mShouldReadJidList;

    private int mUnBurnCount = -1;
    private JSONArray mShouldBurnJidList;

    private JSONArray mBeAtJidsList;
    private String mAttention ="";
    private String replyInfo;
    /**
     * Filled by parseArticleContent and returned by getArticlesInfo; it stays null when the
     * content is empty or fails to decode.
     */
    public ArrayList<ArticleMsgInfo> mArticles;
    /**
     * When true, getArticlesInfo returns mArticles without parsing again.
     */
    protected boolean isParsedArticle;
    private Akeychat.E2EMessageHead e2EHead=null;
    private Akeychat.E2EMessage e2EMessage=null;
    private AKCallInfo callInfo;
    /**
     * Key material held only in memory; writeToParcel does not write these arrays.
     */
    private byte[] messageKey;
    private byte[] messageIV;
    private byte[] macKey;
    private Akeychat.MucSignInInfo inInfo;// 群签到的详细信息
    private Akeychat.MucVoteMessageInfo mVoteInfo;
    private Akeychat.MucReviewMessageInfo mReviewInfo;
    private NotificationBean notificationBean;
    private RedPacketMessageBody mRedPacketMessageBody;
    private RedPacketTipsBody mRedPacketTipsBody;
    private String batchSign;
    /**
     * -1 means no sequence number yet; hasNormalSeqNO and isSeqNOValid both need a value of at
     * least 1.
     */
    private long mSeqNO = -1;
    private boolean isGif=false;
    private boolean isRefGif=false;
    private String localThumbnailPath;
    private String localRefThumbnailPath;

    public boolean isNeedCheckWhetherMsgExist() {
        return needCheckWhetherMsgExist;
    }

    public void setNeedCheckWhetherMsgExist(boolean needCheckWhetherMsgExist) {
        this.needCheckWhetherMsgExist = needCheckWhetherMsgExist;
    }

    /**
     * Defaults to true; within this class only its getter and setter touch it.
     */
    private boolean needCheckWhetherMsgExist = true;
    private String mimoTalkAddress;
    private String mimoTalkChatType;
    private String mimoMessageBody;
    private String mimoInstruction;
    private String displayedMimoContent;
    private boolean isNewTransform=false;
    private boolean isImageFile;
    private String msgStorage;

    public boolean isImageFile() {
        return isImageFile;
    }

    public void setImageFile(boolean imageFile) {
        isImageFile = imageFile;
    }

    public String getMsgStorage() {
        return msgStorage;
    }

    public void setMsgStorage(String msgStorage) {
        this.msgStorage = msgStorage;
    }

    public boolean isNewTransform() {
        return isNewTransform;
    }

    public void setNewTransform(boolean newTransform) {
        isNewTransform = newTransform;
    }

    public String getMimoInstruction() {
        return mimoInstruction;
    }

    public String getMimoMessageBody() {
        return mimoMessageBody;
    }

    public String getMimoTalkAddress() {
        return mimoTalkAddress;
    }

    public String getMimoTalkChatType() {
        return mimoTalkChatType;
    }

    public void setMimoTalkAddress(String mimoTalkAddress) {
        this.mimoTalkAddress = mimoTalkAddress;
    }

    public void setMimoTalkChatType(String mimoTalkChatType) {
        this.mimoTalkChatType = mimoTalkChatType;
    }

    public String getDisplayedMimoContent() {
        return displayedMimoContent;
    }

    public void setMimoContent(String displayedMimoContent) {
        this.displayedMimoContent = displayedMimoContent;
    }
    /**
     * True only when all three reference parts are non-empty; TextUtils.isEmpty treats null as
     * empty.
     */
    public static boolean isRefMessage(String refUid,String refType,String refBody){
        return !TextUtils.isEmpty(refUid)&&!TextUtils.isEmpty(refType)&&!TextUtils.isEmpty(refBody);
    }
    /**
     * 获取引用消息
     */
    public ChatMessage getRefMessage(){
        // Without an attachment there are no reference fields to look up, so null is returned and
        // the ids are logged.
        if(getAttachment()==null){
            Log.i("getRefMessage","attachment is null,id:"+getUniqueId()+",with:"+getWith());
            return null;
        }else{
            // Lookup order: the message store by unique id first, then the shared map of quoted
            // messages built earlier, and only then a new message made from the attachment's ref
            // fields.
            String uid=getAttachment().getRefUid();
            ChatMessage chatMessage= MessageManager.getInstance().getOneMessageByUniqueId(uid);
            if(chatMessage!=null){
                return chatMessage;
            }else{
                HashMap<String,ChatMessage> refMessageMap= MessageManager.getInstance().getRefMsgMap();
                if(refMessageMap.containsKey(uid)){
                    return refMessageMap.get(uid);
                }else {
                    // Starting from a clone means every field not overwritten below, such as chat
                    // partner and chat type, comes from the quoting message.
                    ChatMessage refMessage;
                    try {
                        refMessage = (ChatMessage) this.clone();
                    } catch (CloneNotSupportedException e) {
                        refMessage=new ChatMessage();
                    }
                    // Only id, sequence number, type and attachment come from the reference; the
                    // attachment is rebuilt from the stored ref body text.
                    refMessage.setUniqueId(uid);
                    refMessage.setmSeqNO(getAttachment().getRefSeq());
                    refMessage.setType(getAttachment().getRefMsgType());
                    Log.i("refbody",getAttachment().getRefBody());
                    refMessage.setAttachment(Attachment.loads(getAttachment().getRefBody()));
                    // Putting the message into the shared map before saving means a later call for
                    // the same uid returns this instance without rebuilding it.
                    refMessageMap.put(uid,refMessage);
                    MessageManager.getInstance().batchSaveRefMessages(refMessage);
                    return refMessage;
                }
            }
        }
    }

    public String getLocalThumbnailPath() {
        return localThumbnailPath;
    }

    public void setLocalThumbnailPath(String localThumbnailPath) {
        this.localThumbnailPath = localThumbnailPath;
    }

    /**
     * A message counts as an article only when both the article title and the content URL are
     * non-empty.
     */
    public static boolean isArticle(Attachment attachment) {
        if(attachment == null){
            return false;
        }
        return !TextUtils.isEmpty(attachment.getArticleTitle()) && !TextUtils.isEmpty(attachment.getArticleContentUrl());
    }
    /**
     * Any security string containing "encryption" passes; a null message gives false.
     */
    public static boolean isEncryptedMessage(ChatMessage chatMessage){
        if(chatMessage!=null){
            String securityOptions=chatMessage.getSecurity();
            if(securityOptions.contains("encryption")){
                return true;
            }
        }
        return  false;
    }
    /**
     * True for five call types, three of them deprecated; any other value, null included, gives
     * false.
     */
    public static final boolean isCallType(String type) {
        return CHAT_CALL.equals(type) || CHAT_VOIP_CALL.equals(type) || CHAT_AK_CALL.equals(type) || GROUP_CHAT_AK_CALL.equals(type)
                || CHAT_SIP_CALL.equals(type);
    }

    /**
     * Seven chat types count as single-style chats; null or empty returns false before any
     * comparison.
     */
    public static final boolean isGeneralizedSingleMessage(String chatType) {
        if (TextUtils.isEmpty(chatType))
            return false;
        return "single".equals(chatType) || "channel".equals(chatType)
                || "bot".equals(chatType) || "unstable".equals(chatType)
                || "approval_notice".equals(chatType)||"session_type_notification".equals(chatType)
                || "feedback".equals(chatType);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ChatMessage o = null;
        try {
            o = (ChatMessage) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public CallLog getCallLog() {
        return callLog;
    }

    public void setCallLog(CallLog callLog) {
        this.callLog = callLog;
    }

    public String getAKeyType() {
        return akeyType;
    }

    public void setAKeyType(String akeyType) {
        this.akeyType = akeyType;
    }

    /**
     * Keeps the part before "@": "encryption@k1" becomes "encryption"; null, or any value
     * containing "plain", sets "plain".
     */
    public void setSecurityBySecurityOptions(String SecurityOptions) {
        if (SecurityOptions != null && !SecurityOptions.contains("plain")) {
            String[] SecurityOptionsArray = SecurityOptions.split("@");
            setSecurity(SecurityOptionsArray[0]);
        } else {
            setSecurity("plain");
        }
    }

    /**
     * Pairs with setSecurityBySecurityOptions: "encryption@k1" gives akeyType "k1", while null or
     * a value without "@" clears it to null.
     */
    public void setAKeyTypeBySecurityOptions(String SecurityOptions) {
        // SecurityOptions has the form security@akeyType; take the part after "@"
        if (SecurityOptions != null && SecurityOptions.contains("@")) {
            String[] SecurityOptionsArray = SecurityOptions.split("@");

            akeyType = SecurityOptionsArray[1];
        } else {
            akeyType = null;
        }
    }

    /**
     * Reverses the two setters: security "encryption" with akeyType "k1" yields "encryption@k1"; a
     * security without "encryption", or a null akeyType, comes back unchanged.
     */
    public String getSecurityOptions() {
        String security = getSecurity();
        if (security == null)
            return null;
        if (akeyType != null && security.contains("encryption")) {
            security = security + "@" + akeyType;
        }
        return security;
    }

    public String getmAttention() {
        return mAttention;
    }

    public void setmAttention(String mAttention) {
        this.mAttention = mAttention;
    }

    public void setRefGif(boolean isRefGif) {
        this.isRefGif = isRefGif;
    }

    public boolean isRefGif() {
        return isRefGif;
    }

    public void setGif(boolean isGif) {
        this.isGif = isGif;
    }

    public boolean isGif() {
        return isGif;
    }

    public void setLocalRefThumbnailPath(String localRefThumbnailPath) {
        this.localRefThumbnailPath = localRefThumbnailPath;
    }

    public String getLocalRefThumbnailPath() {
        return localRefThumbnailPath;
    }

    private boolean pPrivacy = false;

    public boolean ispPrivacy() {
        return pPrivacy;
    }

    public void setpPrivacy(boolean pPrivacy) {
        this.pPrivacy = pPrivacy;
    }

    public long getmSeqNO() {
        return mSeqNO;
    }

    public void setmSeqNO(long mSeqNO) {
        this.mSeqNO = mSeqNO;
    }

    /**
     * Both checks give the same answer for a long: 0 and the default -1 fail, 1 and above pass.
     */
    public boolean hasNormalSeqNO() {
        return mSeqNO > 0;
    }

    public boolean isSeqNOValid() {
        return mSeqNO >= 1;
    }

    /**
     * A directory is an attachment whose akc type is "directory"; no attachment means false.
     */
    public boolean isDirectory() {
        if (attachment == null)
            return false;
        return "directory".equals(attachment.getAkcType());
    }

    /**
     * Copies only status, read status and sequence number from the given message, leaving content
     * and attachment untouched.
     */
    public void updateStatus(ChatMessage chatMessage) {
        setStatus(chatMessage.getStatus());
        setReadStatus(chatMessage.getReadStatus());
        setmSeqNO(chatMessage.getmSeqNO());
    }

    public ChatMessage() {
    }

    @Override
    public String toString() {
        // Null JSON lists are replaced with empty arrays before printing, so calling toString also
        // initialises these fields.
        if (mShouldReadJidList == null)
            mShouldReadJidList = new JSONArray();
        if (mShouldBurnJidList == null)
            mShouldBurnJidList = new JSONArray();
        if (mBeAtJidsList == null)
            mBeAtJidsList = new JSONArray();
        String ret = super.toString();
        ret += ", akeyType: " + akeyType + ", attachment: " + attachment + ",mUnReadCount:" + mUnReadCount + ",mShouldReadJidList" + mShouldReadJidList.toString() +
                ",mUnBurnCount:" + mUnBurnCount + ",mShouldBurnJidList" + mShouldBurnJidList.toString() +
                ",mBeAtJidsList" + mBeAtJidsList.toString() +
                ",mAttention:" + mAttention + ",replyInfo:" + replyInfo
                + ",owner:" + getUnStableChatOwner()
                + ",fromHD:" + getFromHD()
                + ",mSeqNO:" + mSeqNO + ",isImageFile:" + isImageFile +",msgStorage:"+msgStorage;

        return ret;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the superclass's part; a
     * change on one side must be mirrored on the other.
     */
    private ChatMessage(Parcel in) {
        super(in);
        attachment = in.readParcelable(Attachment.class.getClassLoader());
        akeyType = in.readString();
        callLog = in.readParcelable(CallLog.class.getClassLoader());
        mUnReadCount = in.readInt();
        mUnBurnCount = in.readInt();
        // Each list arrives as JSON text; text that fails to parse becomes an empty array instead
        // of aborting the read.
        try {
            mShouldReadJidList = JSON.parseArray(in.readString());
        } catch (JSONException e) {
            mShouldReadJidList = new JSONArray();
            e.printStackTrace();
        }
        try {
            mShouldBurnJidList = JSON.parseArray(in.readString());
        } catch (JSONException e) {
            mShouldBurnJidList = new JSONArray();
            e.printStackTrace();
        }
        try {
            mBeAtJidsList = JSON.parseArray(in.readString());
        } catch (JSONException e) {
            mBeAtJidsList = new JSONArray();
            e.printStackTrace();
        }
        mAttention=in.readString();
        mSeqNO = in.readLong();
        // The flag arrives as the string "true" or "false"; Boolean.parseBoolean turns anything
        // else, null included, into false.
        isImageFile=Boolean.parseBoolean(in.readString());
        msgStorage=in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(attachment, flags);
        out.writeString(akeyType);
        out.writeParcelable(callLog, flags);
        out.writeInt(mUnReadCount);
        out.writeInt(mUnBurnCount);
        // A null list is written as an empty JSON array, so the reader always gets parseable text.
        if (mShouldReadJidList == null)
            out.writeString(new JSONArray().toString());
        else
            out.writeString(mShouldReadJidList.toString());
        if (mShouldBurnJidList == null)
            out.writeString(new JSONArray().toString());
        else
            out.writeString(mShouldBurnJidList.toString());

        if (mBeAtJidsList == null)
            out.writeString(new JSONArray().toString());
        else
            out.writeString(mBeAtJidsList.toString());

        // A null attention text is set to an empty string on this object before it is written.
        if(mAttention==null)
            mAttention="";
        out.writeString(mAttention);
        out.writeLong(mSeqNO);
        out.writeString(isImageFile+"");
        out.writeString(msgStorage);
    }

    public AKCallInfo getCallInfo() {
        return callInfo;
    }

    public void setCallInfo(AKCallInfo callInfo) {
        this.callInfo = callInfo;
    }

    public byte[] getMessageKey() {
        return messageKey;
    }

    public void setMessageKey(byte[] messageKey) {
        this.messageKey = messageKey;
    }

    public byte[] getMessageIV() {
        return messageIV;
    }

    public void setMessageIV(byte[] messageIV) {
        this.messageIV = messageIV;
    }
    public byte[] getMacKey() {
        return macKey;
    }

    public void setMacKey(byte[] macKey) {
        this.macKey = macKey;
    }

    // 群签到
    public Akeychat.MucSignInInfo getInInfo() {
        return inInfo;
    }

    /**
     * Parcelable lookup point; it hands each Parcel to the private constructor above.
     */
    public static final Parcelable.Creator<ChatMessage> CREATOR = new Parcelable.Creator<ChatMessage>() {
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };

    public String getReplyInfo() {
        return replyInfo;
    }

    public void setReplyInfo(String replyInfo) {
        this.replyInfo = replyInfo;
    }

    public void setInInfo(Akeychat.MucSignInInfo inInfo) {
        this.inInfo = inInfo;
    }

    /** The vote a group vote card shows: a muc_vote message's content (base64 protobuf), read once. */
    public Akeychat.MucVoteMessageInfo getmVoteInfo() {
        // Decoded only while nothing is cached and the type is muc_vote; a decode failure is
        // logged and leaves the field null, so the next call tries again.
        if (mVoteInfo == null && CHAT_VOTE.equals(getType()) && !TextUtils.isEmpty(getContent())) {
            try {
                mVoteInfo = Akeychat.MucVoteMessageInfo.parseFrom(Base64Codec.decode(getContent()));
            } catch (Exception e) {
                Log.w("ChatMessage", "bad vote content " + getUniqueId());
            }
        }
        return mVoteInfo;
    }

    public void setmVoteInfo(Akeychat.MucVoteMessageInfo mVoteInfo) {
        this.mVoteInfo = mVoteInfo;
    }

    /** The review a group review card shows: a muc_review message's content (base64 protobuf), read once. */
    public Akeychat.MucReviewMessageInfo getmReviewInfo() {
        // Same lazy decode as getmVoteInfo, except that the type check uses CtrlMessage.MUC_REVIEW
        // instead of CHAT_REVIEW.
        if (mReviewInfo == null && CtrlMessage.MUC_REVIEW.equals(getType()) && !TextUtils.isEmpty(getContent())) {
            try {
                mReviewInfo = Akeychat.MucReviewMessageInfo.parseFrom(Base64Codec.decode(getContent()));
            } catch (Exception e) {
                Log.w("ChatMessage", "bad review content " + getUniqueId());
            }
        }
        return mReviewInfo;
    }

    public void setmReviewInfo(Akeychat.MucReviewMessageInfo mReviewInfo) {
        this.mReviewInfo = mReviewInfo;
    }

    /** The friend, group or complaint notification this message carries. */
    public NotificationBean getNotificationBean() {
        return notificationBean;
    }

    public void setNotificationBean(NotificationBean notificationBean) {
        this.notificationBean = notificationBean;
    }

    public RedPacketMessageBody getRedPacketMessageBody() {
        // Parsed from the JSON content on the first call without checking the message type; if
        // parsing yields null, the next call parses again.
        if(mRedPacketMessageBody == null){
            mRedPacketMessageBody =  GsonUtil.akGson().fromJson(getContent(), RedPacketMessageBody.class);
        }
        return mRedPacketMessageBody;
    }


    public void setRedPacketMessageBody(RedPacketMessageBody mRedPacketMessageBody) {
        this.mRedPacketMessageBody = mRedPacketMessageBody;
    }


    public String getBatchSign() {
        return batchSign;
    }

    public void setBatchSign(String batchSign) {
        this.batchSign = batchSign;
    }


    public RedPacketTipsBody getRedPacketTipsBody() {
        // Only a "tips_redpocket" message is parsed; for any other type the value stays whatever
        // was set, null by default.
        if (mRedPacketTipsBody == null && "tips_redpocket".equals(getType()))
            mRedPacketTipsBody = GsonUtil.akGson().fromJson(getContent(), RedPacketTipsBody.class);
        return mRedPacketTipsBody;
    }

    public void setRedPacketTipsBody(RedPacketTipsBody mRedPacketTipsBody) {
        this.mRedPacketTipsBody = mRedPacketTipsBody;
    }


    public void setE2EHead(Akeychat.E2EMessageHead e2EHead) {
        this.e2EHead = e2EHead;
    }

    public void setE2EMessage(Akeychat.E2EMessage e2EMessage) {
        this.e2EMessage = e2EMessage;
    }

    public Akeychat.E2EMessageHead getE2EHead() {
        return e2EHead;
    }

    public Akeychat.E2EMessage getE2EMessage() {
        return e2EMessage;
    }
    public JSONArray getmBeAtJidsList() {
        return mBeAtJidsList;
    }

    public void setmBeAtJidsList(JSONArray mBeAtJidsList) {
        this.mBeAtJidsList = mBeAtJidsList;
    }
    /**
     * Unstable chats keep file status in UnstableChatManager and all other chats in
     * MessageManager; both are keyed by unique id.
     */
    public String msgRecvFileStatus(){
        String status;
        if(getChatType().equals("unstable")){
            status=UnstableChatManager.getIntance().getFileMsgStatus(getUniqueId());
        }else{
            status= MessageManager.getInstance().getFileMsgStatus(getUniqueId());
        }
        return status;
    }

    /**
     * True only when the stored status is exactly "download"; a null status gives false.
     */
    public boolean msgRecvFileisDownloaded(){
        String status = msgRecvFileStatus();
        return "download".equals(status);
    }

    public boolean isSupportedMessage() {
        String type = getType();
        // Joined with | rather than ||, so every comparison runs, but the result is still true
        // when the type equals any listed value, deprecated call types included.
        return  CHAT_TEXT.equals(type)
                | CHAT_IMAGE.equals(type)
                | CHAT_AUDIO.equals(type)
                | CHAT_VIDEO.equals(type)
                | CHAT_FILE.equals(type)
                | CHAT_CARD.equals(type)
                | HISTORY_MSG_HINT.equals(type)
                | TIPS.equals(type)
                | SCREENSHOT.equals(type)
                | CHAT_CALL.equals(type)
                | CHAT_AK_CALL.equals(type)
                | GROUP_CHAT_AK_CALL.equals(type)
                | CHAT_SIP_CALL.equals(type)
                | CHAT_VOIP_CALL.equals(type)
                | CHAT_VOTE.equals(type)
                | CHAT_REVIEW.equals(type)
                | CHAT_ARTICLE.equals(type)
                | CHAT_SHARE_WEB.equals(type)
                | CHAT_MIMO_TEXT.equals(type)
                | CHAT_RED_PACKET.equals(type)
                | "tips_redpocket".equals(type)
                | SIGN_IN.equals(type)
                | MESSAGE_UNKNOWN.equals(type);
    }

    /**
     * Both article getters read only the first parsed article and return "" when there is none or
     * it is null.
     */
    public String getArticleImg() {
        ArrayList<ArticleMsgInfo> articleMsgInfos = getArticlesInfo();
        if (articleMsgInfos == null || articleMsgInfos.size() == 0)
            return "";
        ArticleMsgInfo first = articleMsgInfos.get(0);
        if (first == null)
            return "";
        return first.articleImgKey;
    }

    public String getArticleTitle() {
        ArrayList<ArticleMsgInfo> articleMsgInfos = getArticlesInfo();
        if (articleMsgInfos == null || articleMsgInfos.size() == 0)
            return "";
        ArticleMsgInfo first = articleMsgInfos.get(0);
        if (first == null)
            return "";
        return first.articleTitle;
    }

    /**
     * Each article is appended as title, a tab, then abstract, with nothing between articles: two
     * articles A/x and B/y give "A<tab>xB<tab>y". Returns null when no articles were parsed.
     */
    public String articleTitleAndAbstract() {
        ArrayList<ArticleMsgInfo> mMessageArticles = getArticlesInfo();
        if (mMessageArticles == null)
            return null;
        StringBuilder articleTitleAndAbstract = new StringBuilder();
        for (ArticleMsgInfo articleMsgInfo : mMessageArticles) {
            articleTitleAndAbstract.append(articleMsgInfo.articleTitle).append("\t").append(articleMsgInfo.articleAbstract);
        }
        return articleTitleAndAbstract.toString();
    }
    /**
     * More than one parsed article makes this a multi-article message; null or a single article
     * gives false.
     */
    public boolean isMultipleArticleMsg() {
        ArrayList<ArticleMsgInfo> articleMsgInfos = getArticlesInfo();
        return articleMsgInfos != null && articleMsgInfos.size() > 1;
    }

    /**
     * Parses only while mArticles is null; empty or undecodable content leaves it null, so each
     * later call tries again unless isParsedArticle is set.
     */
    public ArrayList<ArticleMsgInfo> getArticlesInfo() {
        if (isParsedArticle) {
            return mArticles;
        }
        if (mArticles == null) {
            String articleContent = getContent();
            parseArticleContent(articleContent);
        }
        return mArticles;
    }

    // Content holds encoded Akeychat.Articles protobuf data
    public void parseArticleContent(String articleContent) {
        try {
            // The content field is replaced with the given text before any decoding, even when
            // that text is empty.
            this.content = articleContent;
            if (TextUtils.isEmpty(articleContent))
                return;
            // The text is base64 of an Akeychat.Articles protobuf; each article in it becomes one
            // ArticleMsgInfo.
            Akeychat.Articles articles = Akeychat.Articles.parseFrom(Base64Codec.decode(articleContent));
            if (articles != null) {
                for (Akeychat.Article article : articles.getArticlesList()) {
                    ArticleMsgInfo articleMsgInfo = new ArticleMsgInfo();
                    articleMsgInfo.articleId = article.getArticleId();
                    articleMsgInfo.channelName = article.getChannelInnerId();
                    articleMsgInfo.articleTitle = article.getTitle();
                    // allowForward is assigned only when the protobuf carries that field;
                    // otherwise ArticleMsgInfo keeps its own default.
                    if (article.hasAllowForwarding()) {
                        articleMsgInfo.allowForward = article.getAllowForwarding();
                    }
                    articleMsgInfo.articleAbstract = article.getDigest();
                    articleMsgInfo.articleImgKey = article.getTitleImgKey();
                    // The list is created lazily, so content that decodes to no articles leaves
                    // mArticles null rather than empty.
                    if (mArticles == null) {
                        mArticles = new ArrayList<>();
                    }
                    mArticles.add(articleMsgInfo);
                }
            }
        } catch (Exception e) {
            // Any decode or protobuf error is printed and swallowed, keeping whatever articles
            // were added before it.
            e.printStackTrace();
        }
    }
}

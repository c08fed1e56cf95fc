/*
 * A subclass of IMMessage that adds no state of its own. Its body is the string keys and type
 * values that label these messages: property keys, receipt and destroy types, unstable-chat and
 * VOIP actions, group-chat receipts and similar. Parceling is passed entirely to IMMessage.
 * writeToParcel calls the parent writer, and the private Parcel constructor calls the parent
 * reader, so the two stay in the same order. isAttachmentMsg is a static test against a fixed set
 * of data-type strings.
 */
package ak.im.module;

import android.os.Parcel;
import android.os.Parcelable;

public class CtrlMessage extends IMMessage {
    /**
     * Android's Parcelable contract requires this field. createFromParcel rebuilds the message
     * through the private constructor, so a CtrlMessage read from a Parcel holds only what
     * IMMessage restores. newArray returns a typed array whose slots are all null.
     */
    public static final Parcelable.Creator<CtrlMessage> CREATOR = new Parcelable.Creator<CtrlMessage>() {

        @Override
        public CtrlMessage createFromParcel(Parcel source) {
            return new CtrlMessage(source);
        }

        @Override
        public CtrlMessage[] newArray(int size) {
            return new CtrlMessage[size];
        }

    };
    /**
     * 消息控制类型总Key
     */
    public static final String CTRLMESSAGE_KEY = "message.ctrl.key";
    /**
     * 自动清除不稳定聊天时间设置
     */
    public static final String CTRL_SEND_UNSTABLECHAT_TIMER = "message.unstable.destroytime";

    /**
     * 该ctrl的收发的属性
     */
    public static final String PROP_CTRL_MSGTYPE = "message.prop.ctrl.msgtype";
    /**
     * 该系统消息收发的属性
     */
    public static final String PROP_SYSMSGTYPE = "message.prop.sys.msgtype";
    /**
     * 是否收到消息的回执的属性
     */
    public static final String PROP_RECEIVE_ID = "message.prop.received";
    //处理远程服务连接状态
    public static final String REMOTE_SERVER_STATUS = "remote_server_connection_status";
    //远程服务不能使用
    public static final String REMOTE_SERVER_UNAVAILABLE = "remote_server_unavailable";
    /**
     * 消息回执及销毁相关
     */
    public static final String READ_RECEIPTS = "read_receipts";
    public static final String RECV_RECEIPTS = "recv_receipts";
    public static final String TRANSLATE_ATTEN_MSG = "translate_atten_msg";
    public static final String DESTROY_RECEIPTS = "destroy_receipts";
    public static final String REMOTE_DESTROY = "remote_destroy";
    public static final String REMOTE_DESTROY_RECEIPTS = "remote_destroy_receipts";
    /**
     * Messages are matched by these string values, not by constant names, and several values
     * differ from their names (here, no remote_ prefix). Senders and receivers must use the exact
     * strings.
     */
    public static final String REMOTE_NOT_REALLY_DESTROY_RECEIPTS = "not_really_destroy_receipts";
    public static final String ROOM_REMOTE_DESTROY = "room_remote_destroy";
    public static final String BULK_REMOTE_DESTROY = "bulk_remote_destroy";
    public static final String BULK_REMOTE_DESTROY_RECEIPTS = "bulk_remote_destroy_receipts";
    public static final String BULK_REMOTE_NOT_REALLY_DESTROY_RECEIPTS = "not_really_bulk_destroy_receipts";
    public static final String MUC_ROOM_REMOTE_DESTROY_RECEIPTS = "room_remote_destroy_receipts";

    public static final String CIPHER_TEXT_DESTROY = "ciphertext_destroy";
    public static final String CIPHER_TEXT_DESTROY_RECEIPTS = "ciphertext_destroy_receipts";

    public static final String JID_REMOTE_DESTROY = "jid_remote_destroy";
    public static final String JID_REMOTE_ALL_DESTROY = "jid_destroy_all_receipts";

    public static final String CTL_MSG_RED_PACKET_TIPS = "tips_redpocket";  //红包提示信息
    /**
     * 不稳定聊天接口的操作ctrl常量
     */
    public static final String CRL_MSG_CARD = "card";//卡片消息
    public static final String LAUNCH_UNSTABLECHAT_IN = "launch_unstablechat_in";//发起不稳定聊天邀请
    public static final String LAUNCH_UNSTABLECHAT_CONFIG = "launch_unstablechat_config"; //不稳定聊天设置接口
    public static final String LAUNCH_UNSTABLECHAT_ACCEPT = "launch_unstablechat_accept";   //接受不稳定聊天邀请
    public static final String LAUNCH_UNSTABLECHAT_REFUSE = "launch_unstablechat_refuse"; //拒绝不稳定聊天邀请
    /**
     * The value keeps the spelling "cancle", so this exact string is what is sent and compared.
     */
    public static final String LAUNCH_UNSTABLECHAT_CANNCLE = "launch_unstablechat_cancle"; //发起不稳定聊天取消邀请
    public static final String LAUNCH_UNSTABLECHAT_BUSY = "launch_unstablechat_busy"; //不稳定聊天忙
    public static final String LAUNCH_UNSTATBLECHAT_RING = "launch_unstablechat_ring";//不稳定聊天响铃
    public static final String UNSTABLECHAT_HEART = "unstablechat_heart";//不稳定聊天心跳
    public static final String DESTROY_UNSTABLECHAT_IN = "destroy_unstatblechat_in";//不稳定聊天阅后即焚
    public static final String REMOTE_DESTROY_UNSTABLECHAT = "remote_destroy_unstablechat";//不稳定聊天远程阅后即焚
    public static final String REMOTE_DESTROY_UNSTABLECHAT_RECEIP = "remote_destroy_unstablechat_receip"; //远程阅后即焚回执
    /**
     * 反馈已读回执
     */
    public static final String FEED_READ_RECEIPTS = "feedback_read_receipts";
    public static final String TIPS = "tips";
    public static final String REPORT = "report";
    public static final String FORBIDDEN_FROM = "forbiddenFrom";
    public static final String FORBIDDEN_TO = "forbiddenTo";
    public static final String ALERT = "alert";
    public static final String COLLECT_LOG = "collect_log";
    /**
     * 截屏
     */
    public static final String SCREENSHOT = "screenshot";

    public static final String CTRL_SEK_EXCHANGE = "sek_exchange";
    //    群聊回执
    public static final String MUC_CONFIRM = "muc_confirm_receipts";
    public static final String MUC_READ_RECEIPTS = "muc_read_receipts";
    public static final String MUC_DESTROY_RECEIPTS = "muc_destroy_receipts";
    public static final String MUC_REMOTE_DESTROY_RECEIPTS = "muc_remote_destroy_receipts";
    public static final String MUC_NOT_REALLY_REMOTE_DESTROY_RECEIPTS = "muc_not_really_remote_destroy_receipts";
    public static final String MUC_ALL_READ_RECEIPTS = "muc_all_read_receipts";
    public static final String MUC_ALL_DESTROY_RECEIPTS = "muc_all_destroy_receipts";
    /**
     * The value is "muc_all_destroyed_receipts", which is not what the constant name spells. Match
     * on the value.
     */
    public static final String MUC_ALL_REMOTE_DESTROY_RECEIPTS = "muc_all_destroyed_receipts";
    public static final String MUC_SOMEONE_READ_RECEIPTS = "muc_someone_read_receipts";
    public static final String MUC_SOMEONE_DESTROY_RECEIPTS = "muc_someone_destroy_receipts";
    public static final String MUC_SOMEONE_REMOTE_DESTROY_RECEIPTS = "muc_someone_destroyed_receipts";
    public static final String MUCROOM_REQUEST = "mucroom_request";
    public static final String MUCROOMOWNER_REPLY = "mucroomowner_reply";
    public static final String MUCROOM_REPLY = "mucroom_reply";
    public static final String MUC_SIGNIN = "muc_signin";
    public static final String MUC_REVIEW = "muc_review";
    public static final String MUC_VOTE = "muc_vote";

    /**
     * VOIP的操作ctrl常量
     */
    public static final String VOIP_INVITE_START = "voip_invite_start";
    public static final String VOIP_NOTIFY = "voip_notify";
    public static final String VOIP_END_NOTIFY = "voip_end_notify";

    /**
     * 判断数据类型是否为附件类消息
     */
    public static boolean isAttachmentMsg(String dataType) {
        boolean atached = "audio".equals(dataType)
                || "video".equals(dataType)
                || "image".equals(dataType)
                || "file".equals(dataType)
                || "articles".equals(dataType)
                || "webpage".equals(dataType)
                || CRL_MSG_CARD.equals(dataType)
                || MUC_VOTE.equals(dataType)
                || CTL_MSG_RED_PACKET_TIPS.equals(dataType)
                || "redpocket".equals(dataType);
        return atached;
    }

    /**
     * Creates an empty message. All of its state comes from IMMessage's no-argument constructor.
     */
    public CtrlMessage() {
    }

    /**
     * Private, so outside code builds one from a Parcel only through CREATOR.
     */
    private CtrlMessage(Parcel source) {
        super(source);
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that this class's parcelled contents contain no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the parent's state is written. Any field added to this class would need to be
        // written after this call, and read after super(source), in the same order.
        super.writeToParcel(dest, flags);
    }
}

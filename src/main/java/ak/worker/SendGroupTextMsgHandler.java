/*
 * Sends one chat message to a group over an XMPP multi-user chat and reports the outcome through a
 * ChatMessageSentListener. The constructor resolves the target Group once. execute() then looks up
 * the chat room, optionally waits, and checks the connection and sensitive words. It builds a
 * Smack Message with string properties, encrypting the body when the message is not "plain" and a
 * binding key is attached. It applies the mute, blackboard, frequency and role checks before
 * sending. Any exception in the build-and-send block is logged, and the stanza goes to
 * MessageReliabilityManager with a flag that says whether every local check had passed.
 */
package ak.worker;

import app.handler.ChatMessageSentListener;

import ak.application.AKApplication;
import ak.im.event.MessageHolder;
import event.SpeakForbiddenEvent;
import ak.im.event.ToastEvent;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupSpeakBean;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.DateUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;

import android.text.TextUtils;

import app.res.AppContextHolder;
import app.res.StringIds;

import com.alibaba.fastjson.JSON;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class SendGroupTextMsgHandler extends BaseSendMsgHandler {
    private final ChatMessage chatMessage;
    private final ChatMessageSentListener sendCallback;
    /**
     * Set only inside execute(); it stays null when the group could not be resolved, and a null
     * value sends execution to the disconnected/error branch.
     */
    private MultiUserChat groupChat;
    /**
     * Resolved once in the constructor and may be null when groupName has no matching group;
     * execute() checks it before fetching the room.
     */
    private Group group;

    public SendGroupTextMsgHandler(ChatMessage msg, boolean isCallback, ChatMessageSentListener callback, String groupName) {
        // The id handed to the base handler is the message's unique id, or an empty string when
        // msg is null.
        super(isCallback, msg == null ? "" : msg.getUniqueId());
        chatMessage = msg;
        sendCallback = callback;
        // The full group name is first reduced to its simple name, because the Group lookup is
        // keyed by the simple name.
        String groupSimpleName = GroupManager.getInstance().getSimpleNameByGroupname(groupName);
        group = GroupManager.getInstance().getGroupBySimpleName(groupSimpleName);
    }

    @Override
    public void execute() {
        Log.d("SendGroupTextMsgHandler", "Handler execute");
        if (group != null)
            groupChat = GroupManager.getInstance().getMUC(group.getName());
        else {
            Log.w("SendGroupTextMsgHandler", "group doesn't exist.");
            groupChat = null;
        }
        AKCAppConfiguration config = AKCAppConfiguration.instance;
        // A positive forwardInterval pauses this thread before each send; for example, 500 delays
        // the connection check by half a second. An interrupted sleep is only printed, and sending
        // continues.
        if (config.forwardInterval() > 0) {
            try {
                Thread.sleep(config.forwardInterval());
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
        XMPPConnectionManager.Companion companion = XMPPConnectionManager.Companion;
        XMPPConnection xmppConnection = companion.getInstance().getConnection();
        // A missing room, a missing connection and a closed connection all lead to the same
        // result: the message is marked "error" and reported through the callback, and nothing is
        // queued for retry.
        if (groupChat == null || xmppConnection == null || !xmppConnection.isConnected()) {
            Log.w("SendGroupTextMsgHandler", "xmpp is disconnected");
            chatMessage.setStatus("error");
            sendCallback.onSentResult(chatMessage, null);
        } else {
            //敏感文字禁发
            if (AppConfigManager.getInstance().checkSensitive(chatMessage)) {
                // Sensitive text is never sent. The user gets a toast, the local copy is deleted
                // by unique id, and the session's last message is refreshed. A MessageHolder event
                // is posted, and sendCallback is not invoked on this path.
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(
                        LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.lng_sensitive_text_fobid_send_info)));
                MessageManager messageManager = MessageManager.getInstance();
                String id = chatMessage.getUniqueId();
                Log.i("SendGroupTextMsgHandler", "checkSensitive del msg is " + messageManager.delMessageByUniqueId(id));
                SessionManager.getInstance().updateSessionLastMsgWhenDelLastMsg(chatMessage);
                EventBusUtils.sendEvent(new MessageHolder(chatMessage));
                return;
            }
            waitForConnection();
            Message msg = new Message();
            // Stays false until every local rejection check has passed. The catch block passes it
            // to addOFFLineMessage, so a stanza that failed a local check is marked differently
            // from one that failed inside sendMessage.
            boolean isOffLineMsg = false;
            try {
                String originalContent;
                // Any security value other than "plain" counts as encrypted, though the body is
                // encrypted only if a binding key is also attached.
                int isEncrypt = chatMessage.getSecurity().equals("plain") ? 0 : 1/*is encrypt*/;
                // The unique id is carried twice: as the stanza id and in message.prop.id.
                msg.setStanzaId(chatMessage.getUniqueId());
                msg.setTo(chatMessage.getWith());
                //关联id和消息id
                MessageManager.addProperty(msg, "message.prop.id", chatMessage.getUniqueId());
                String time = chatMessage.getTime();

                // When no formatted time is stored, it is rebuilt from the timestamp. A timestamp
                // that is not a number throws NumberFormatException, which the catch below handles
                // like any other failure.
                if (TextUtils.isEmpty(time)) {
                    time = DateUtils.getDate(Long.parseLong(chatMessage.getTimestamp()));
                }
                //设置逐条转发的sign
                if (chatMessage.isNewTransform())
                    MessageManager.addProperty(msg, "message.prop.sign.type", "bulk_forward");
                MessageManager.addProperty(msg, "message.prop.time", time);
                MessageManager.addProperty(msg, "message.prop.timestamp", chatMessage.getTimestamp());
                MessageManager.addProperty(msg, "message.prop.with", chatMessage.getWith());
                MessageManager.addProperty(msg, "message.prop.destroy", chatMessage.getDestroy());
                MessageManager.addProperty(msg, "message.prop.attention", chatMessage.getmAttention());
                // The @-mention list is sent as its JSON string. An empty string is sent when
                // there is none, so the property is always present.
                JSON jsonAt = chatMessage.getmBeAtJidsList();
                if (jsonAt != null) {
                    MessageManager.addProperty(msg, "message.prop.at", jsonAt.toString());
                } else {
                    MessageManager.addProperty(msg, "message.prop.at", "");
                }
                MessageManager.addProperty(msg, "message.prop.chattype", "group");
                AbstractXMPPConnection conn = companion.getInstance().getConnection();
                // The source device is the resource part of the full JID. For example,
                // "user@host/phone" yields "phone", and a bare JID adds no property.
                if (conn != null && conn.getUser() != null) {
                    String user = conn.getUser().toString();
                    if (user.contains("/"))
                        MessageManager.addProperty(msg, "message.prop.source_device", user.split("/")[1]);
                }
                //如果是MCU通话消息，需要设置通话类型
                if ("ak_mcu_call".equals(chatMessage.getType()))
                    MessageManager.addProperty(msg, "message.prop.call_type", chatMessage.getCallInfo().getCallType());
                //设置引用的消息属性
                String ref_uid = null;
                String ref_src = null;
                String ref_body = null;
                String ref_original_msg_type = null;
                // With no attachment, the quote fields stay null and the sequence stays -1, so the
                // quote properties below are skipped.
                long ref_seq = -1;
                byte[] ref_original_msg_head =null;
                if (chatMessage.getAttachment() != null) {
                    ref_uid = chatMessage.getAttachment().getRefUid();
                    ref_src = chatMessage.getAttachment().getRefSrc();
                    ref_body = chatMessage.getAttachment().getRefBody();
                    ref_seq = chatMessage.getAttachment().getRefSeq();
                    ref_original_msg_type = chatMessage.getAttachment().getRefMsgType();
                    ref_original_msg_head = chatMessage.getAttachment().getRefMsgHead();
                }
                String strRefOrignalMsgHead = null;
                //判断发言限制
                String speakLimitation = RoleManager.getInstance().judgeSpeakLimitByRole(chatMessage);

                // There are three cases. Plain security sends the content unchanged. Non-plain
                // security with no attached binding key also falls back to a plain body labelled
                // "plain". Otherwise encryptGroupText returns an array: index 0 is the body, index
                // 1 replaces the quoted body, and index 2 is the quoted message head; missing
                // entries clear those values.
                if (isEncrypt==0){
                    MessageManager.addProperty(msg, "message.prop.security", "plain");
                    msg.setBody(chatMessage.getContent());
                }else if (AKeyManager.getInstance().getAttachedBindingAKey() == null){
                    MessageManager.addProperty(msg, "message.prop.security", "plain");
                    msg.setBody(chatMessage.getContent());
                }else {
                    String[] data = AKeyManager.getInstance().encryptGroupText(
                            group, chatMessage.getContent(), ref_body, ref_original_msg_head);
                    // A null result from encryption ends the send: the message becomes "error",
                    // the callback is told, and nothing is queued.
                    if (data==null){
                        chatMessage.setStatus("error");
                        sendCallback.onSentResult(chatMessage, null);
                        return;
                    }
                    msg.setBody(data[0]);
                    if (data.length>1){
                        ref_body = data[1];
                    }else{
                        ref_body =null;
                    }
                    if (data.length>2){
                        strRefOrignalMsgHead = data[2];
                    }else{
                        strRefOrignalMsgHead =null;
                    }
                    originalContent = chatMessage.getOriginal_content();
                    int status = chatMessage.getTranslateStatus();
                    // The pre-translation text is encrypted separately only when it is non-empty
                    // and translateStatus is 0. An exception there is logged and treated like a
                    // null result, which cancels the send.
                    if (!TextUtils.isEmpty(originalContent) &&status ==0){
                        String[] originals = null;
                        try {
                            originals = AKeyManager.getInstance().encryptGroupText(group,originalContent,null,null);
                        } catch (Exception e) {
                            AkeyChatUtils.logException(e);
                        }
                        if (originals ==null){
                            Log.w("SendGroupTextMsgHandler","get illegal encrypted data cancel send");
                            chatMessage.setStatus("error");
                            sendCallback.onSentResult(chatMessage, null);
                            return;
                        }
                        MessageManager.addProperty(msg, "message.prop.original_text", originals[0]);
                    }
                    //添加加密信息
                    MessageManager.addProperty(msg, "message.prop.akey", AKeyManager.getInstance().getWorkingAKey().getType());
                    MessageManager.addProperty(msg, "message.prop.security", chatMessage.getSecurity());
                    MessageManager.addProperty(msg,  "message.prop.encryptVer",  1L);
                }


                // The quote is sent only when uid, source and body are all non-empty. If
                // encryption returned a single element, ref_body is now null and the quote is
                // dropped.
                if (!TextUtils.isEmpty(ref_uid) && !TextUtils.isEmpty(ref_src) && !TextUtils.isEmpty(ref_body)) {
                    MessageManager.addProperty(msg, "message.prop.ref_uid", ref_uid);
                    MessageManager.addProperty(msg, "message.prop.ref_seq", "" + ref_seq);
                    MessageManager.addProperty(msg, "message.prop.ref_src", ref_src);
                    MessageManager.addProperty(msg, "message.prop.ref_body", ref_body);
                    MessageManager.addProperty(msg, "message.prop.ref_original_msg_type", ref_original_msg_type);
                }
                if (!TextUtils.isEmpty(strRefOrignalMsgHead)){
                    MessageManager.addProperty(msg, "message.prop.ref_original_msg_head", strRefOrignalMsgHead);
                }
                // Any type other than "text", such as "ak_mcu_call", goes out as a control message
                // with its real type in ctrl.msgtype. "text" goes out as an ordinary chat message.
                if (!"text".equals(chatMessage.getType())) {
                    MessageManager.addProperty(msg, "message.prop.type", "message.prop.type.ctrl");
                    MessageManager.addProperty(msg, "message.prop.ctrl.msgtype", chatMessage.getType());
                }else{
                    MessageManager.addProperty(msg,"message.prop.im.msgtype", chatMessage.getType());
                    MessageManager.addProperty(msg, "message.prop.type", "message.prop.type.chat");
                }


                msg.setType(Message.Type.groupchat);
                msg.setFrom(UserManager.getBareJid(StringUtils2.getJidByName(AppConfigManager.getInstance().getUsername())));
                // Each local rejection below follows the same pattern: it sets "error", inserts a
                // local tip message into the group, and throws a bare Exception. The catch then
                // queues the stanza with isOffLineMsg still false and returns without calling
                // sendCallback.
                if (group.isMemberBanSpeak(AppConfigManager.getInstance().getUsername())) {//被禁言
                    EventBusUtils.sendEvent(new SpeakForbiddenEvent());
                    chatMessage.setStatus("error");
                    MessageManager.getInstance().generateOneTipsMessage(StringUtils2.getJidByName(group.getOwner()),
                            group.getName(), "group", "recv_message",
                            DateUtils.getRightTime(), LocalizedStringUtil.getString(AKApplication.getResourceForString(), StringIds.you_had_ban), true);
                    throw new Exception();
                } else if (!group.isOwnerOrManager(UserManager.getInstance().getUserMe().getJID())) {//自己不是群主或管理员
                    if (group.isOnlyOwnerVoice()) {
                        EventBusUtils.sendEvent(new SpeakForbiddenEvent());
                        chatMessage.setStatus("error");
                        MessageManager.getInstance().generateOneTipsMessage(StringUtils2.getJidByName(group.getOwner()),
                                group.getName(), "group", "recv_message",
                                DateUtils.getRightTime(), LocalizedStringUtil.getString(
                                        AKApplication.getResourceForString(), StringIds.this_group_has_been_muted),
                                true);
                        throw new Exception();
                    } else {
                        Log.i("SendGroupTextMsgHandler", "group is no speak," + group.getName() + "version is " + group.getmVersionCode());
                    }
                } else {
                    Log.i("SendGroupTextMsgHandler", "user is manager," + group.getName());
                }
                String attention = chatMessage.getmAttention();
                // "attention" messages are refused for ordinary members when the group forbids the
                // blackboard. Unlike the mute checks, this path posts no SpeakForbiddenEvent.
                if("attention".equals(attention)
                        && (group.isForbiddenBlackBoard() && !group.isOwnerOrManager(UserManager.getInstance().getUserMe().getJID()))) {
                    chatMessage.setStatus("error");
                    MessageManager.getInstance().generateOneTipsMessage(StringUtils2.getJidByName(group.getOwner()),
                            group.getName(), "group", "recv_message",
                            DateUtils.getRightTime(), StringUtils2.getStrByResId(StringIds.group_no_black_board),
                            true);
                    throw new Exception();
                }
                boolean isFrequent;
                GroupSpeakBean groupBean = new GroupSpeakBean(group.getName(), chatMessage.getUniqueId(),
                        DateUtils.format2ymFormat(time));
                // A false result takes the rate-limit branch. The third argument is true only when
                // the role imposes no limitation.
                isFrequent = AppConfigManager.getInstance().CheckGroupSpeakBeans(groupBean, true, TextUtils.isEmpty(speakLimitation));
                if (!isFrequent) {//频率过快
                    Log.d("devlog", DateUtils.format2ymFormat(time) + "send time is " + time);
                    // The limit shown in the tip depends on the group's speak frequency. A value
                    // of 1 gives "10". A value of 0 uses the role's send-message limit and drops
                    // the first two characters of the formatted tip. Any other value, such as 2,
                    // gives "5".
                    int frequency = group.getSpeakFrenquency();
                    String max = null;
                    String tips = null;
                    if (frequency == 1) {//beyond group limit
                        max = "10";
                    } else if (group.getSpeakFrenquency() == 0) {
                        max = RoleManager.getInstance().getUserMeRole().getRole_send_message_limit();
                        tips = LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.tips_group_speak_limite, max);
                        tips = tips.substring(2);
                    } else {
                        max = "5";
                    }
                    if (tips == null) {
                        tips = LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.tips_group_speak_limite, max);
                    }
                    MessageManager.getInstance().generateOneTipsMessage(StringUtils2.getJidByName(group.getOwner()),
                            group.getName(), "group", "recv_message",
                            DateUtils.getRightTime(), tips, true);
                    chatMessage.setStatus("error");
                    throw new Exception();
                } else {
                    if (!TextUtils.isEmpty(speakLimitation)) {
                        MessageManager.getInstance().generateOneTipsMessage(StringUtils2.getJidByName(group.getOwner()),
                                group.getName(), "group", "recv_message",
                                DateUtils.getRightTime(), speakLimitation, true);
                        chatMessage.setStatus("error");
                        throw new Exception();
                    }
                    // This is reached only after every local check has passed, so a failure inside
                    // sendMessage is queued with the flag set to true.
                    isOffLineMsg = true;
                }
                groupChat.sendMessage(msg);
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
                Log.w("SendGroupTextMsgHandler", "send message failure id is:" + chatMessage.getUniqueId());
                // Both local rejections and transport failures end here. The stanza is handed over
                // for later handling, and the status set earlier (or the unchanged status after a
                // transport failure) is not reported through the callback.
                MessageReliabilityManager.getInstance().addOFFLineMessage(msg, isOffLineMsg);
                return;
            }
            // "inprogress" is reported once sendMessage returns without throwing. It reflects a
            // successful hand-off to the room, not confirmed delivery.
            chatMessage.setStatus("inprogress");
            sendCallback.onSentResult(chatMessage, null);
        }
    }

    @Override
    protected AKeyManager.AttachEncryptInfo getKeyInfo() {
        return null;
    }
}

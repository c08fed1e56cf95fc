/*
 * Sends one chat message as an XMPP chat stanza from execute(). Feedback sessions first log
 * metrics and may get a local off-duty tip, and the thread may sleep for a configured interval.
 * Messages flagged as sensitive and feedback card messages are then deleted locally and dropped.
 * Otherwise it resolves the recipient JID and waits for the connection. It then builds the
 * stanza's properties for time, chat type, references, security and message type, encrypts the
 * body unless security is "plain", and sends it. Encryption failure, send failure and success each
 * report through the callback with a null result holder, while the two drop paths return without
 * calling it.
 */
package ak.worker;

import app.handler.ChatMessageSentListener;

import ak.im.module.ChatMessage;
import ak.im.module.IMMessage;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.sdk.manager.UnstableChatManager;
import ak.im.sdk.manager.UserManager;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.uitls.AKCCheckPoint;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.TimeUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.ResourceUtils;

import android.text.TextUtils;

import ak.im.event.MessageHolder;
import ak.im.event.ToastEvent;

import app.res.AppContextHolder;
import app.res.StringIds;

import java.util.HashMap;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.BareJid;

/**
 * Handler for text-like messages: plain text and control types such as calls or cards, all carried
 * in the stanza body and properties rather than as an uploaded attachment.
 */
public class SendTextMsgHandler extends BaseSendMsgHandler {

    private static final String TAG = "SendTextMsgHandler";

    private final ChatMessage chatMessage;
    private final ChatMessageSentListener callback;

    /**
     * Set inside execute from the message's peer, after any routing rewrite, and used as the
     * stanza's destination.
     */
    BareJid recipientJid;
    /**
     * Captured in execute before the recipient is resolved; the stanza is sent through this field,
     * not through the local connection read later.
     */
    private XMPPConnection connection;

    public SendTextMsgHandler(ChatMessage chatMessage, boolean delayed, ChatMessageSentListener callback) {
        // A null message gives the base class an empty unique id instead of throwing here.
        super(delayed, chatMessage != null ? chatMessage.getUniqueId() : "");
        this.chatMessage = chatMessage;
        this.callback = callback;
    }

    @Override
    protected AKeyManager.AttachEncryptInfo getKeyInfo() {

        // No attachment key info is supplied; any encryption happens inline on the body in
        // execute.
        return null;
    }


    @Override
    public void execute() {
        // The metrics block is wrapped in a try so that a logging or parsing failure never stops
        // the send.
        if (chatMessage != null && "feedback".equals(chatMessage.getChatType())) {

            try {
                // Each record's fields depend on whether this client handles feedback: the id uses
                // the peer's user name when it does, and the own user name when it does not.
                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                    put("t", AppConfigManager.getInstance().canDealFeedback() ? "1" : "0");
                    put("id", "feedback_" + (AppConfigManager.getInstance().canDealFeedback() ? UserManager.getInstance().getUserNameByJid(chatMessage.getWith()) : AppConfigManager.getInstance().getUsername()));
                    put("fr", AppConfigManager.getInstance().isLoginByFeedBack() ? AppConfigManager.getInstance().getCurrentFeedbackCode() + "" : "0");
                }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FEEDBACK.getValue());
                // Response time is measured once per feedback peer: only when the peer is not yet
                // in the reply list, and the peer is added right after logging.
                if (AppConfigManager.getInstance().canDealFeedback()) {
                    String feedbackSessionUsername = UserManager.getInstance().getUserNameByJid(chatMessage.getWith());
                    boolean isReply = AppConfigManager.getInstance().getFeedbackMasterReplyList().contains(feedbackSessionUsername);
                    if (!isReply) {
                        IMMessage firstMsg = MessageManager.getMinSeqVisibleMessage(chatMessage.getWith());
                        long firstTime = Long.parseLong(firstMsg.getTimestamp());
                        // The duration is now minus the first visible message's timestamp; for
                        // example, a first message at 1000 and a current time of 61000 gives "tt"
                        // 60000. A non-numeric timestamp makes parseLong throw, which the catch
                        // below absorbs.
                        long duration = TimeUtils.getRightTime() - firstTime;
                        AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                            put("id", "feedback_" + UserManager.getInstance().getUserNameByJid(chatMessage.getWith()));
                            put("tt", duration + "");
                        }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FEEDBACK_AVG.getValue());
                        AppConfigManager.getInstance().addToFeedbackMasterReplyList(feedbackSessionUsername);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, "Handler execute:" + chatMessage.getWith());
        // Off-server mode on a non-master client inserts a local tip into the feedback session.
        // Any status other than "immediately" is shown in brackets, so a status of later gives "
        // (later) ".
        if (AppConfigManager.getInstance().isOffServerModel() && !AppConfigManager.getInstance().isFeedBackMaster() && "feedback".equals(chatMessage.getChatType())) {
            String value = AppConfigManager.getInstance().getCurrentServerStatus();
            String suffix = "";
            if (!"immediately".equals(value)) {
                suffix = " (" + value + ") ";
            }
            MessageManager.getInstance().generateOneTipsMessage(chatMessage.getWith(), chatMessage.getWith(), chatMessage.getChatType(), "recv_message", TimeUtils.getRightTime(), ResourceUtils.getString(AppContextHolder.getResource(), StringIds.tips_for_off_duty, suffix), false);
        }
        // Thread.sleep takes milliseconds, so the send is delayed by the configured interval. An
        // interrupt is only printed, and sending continues.
        if (AKCAppConfiguration.instance.forwardInterval() > 0) {
            try {
                Thread.sleep(AKCAppConfiguration.instance.forwardInterval());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // May be replaced below for assistant messages; the rewritten value is also what goes into
        // message.prop.with.
        String with = chatMessage.getWith();
        connection = XMPPConnectionManager.Companion.getInstance().getConnection();
        //检测发送内容,是否是群部禁止的内容,是的话，提示一下，不让发送
        if (AppConfigManager.getInstance().checkSensitive(chatMessage)) {
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(AppContextHolder.getResource(), StringIds.lng_sensitive_text_fobid_send_info)));
            boolean isSuccess = MessageManager.getInstance().delMessageByUniqueId(chatMessage.getUniqueId()) > 0;
            Log.i(TAG, "checkSensitive del msg is " + isSuccess);
            SessionManager.getInstance().updateSessionLastMsgWhenDelLastMsg(chatMessage);
            EventBusUtils.sendEvent(new MessageHolder(chatMessage));
            return;
        }
        //专属客服发送卡片消息
        if ("feedback".equals(chatMessage.getChatType()) && "card".equals(chatMessage.getType())) {
            MessageManager.getInstance().delMessageByUniqueId(chatMessage.getUniqueId());
            SessionManager.getInstance().updateSessionLastMsgWhenDelLastMsg(chatMessage);
            EventBusUtils.sendEvent(new MessageHolder(chatMessage));
            try {
                FileUtil.uploadLogFile("error");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        if (AkeyChatUtils.isAKeyAssistant(with)) {
            with = "customerservice." + chatMessage.getWith().split("@")[1];
            recipientJid = UserManager.getDomainJid(with);
        } else if (!TextUtils.isEmpty(chatMessage.getMimoTalkChatType())) {//专属线路
            recipientJid = UserManager.getEntityJid(chatMessage.getWith().split("@")[0] + "@ptn." + chatMessage.getWith().split("@")[1]);
        } else {//普通消息
            recipientJid = UserManager.getEntityJid(with);
        }
        waitForConnection();
        org.jivesoftware.smack.packet.Message xmppMessage = new org.jivesoftware.smack.packet.Message();
        // Flips to true only after the stanza is fully built, so the offline queue can tell a
        // complete stanza from a partial one.
        boolean isChatMsg = false;
        try {
            //设置是否加密了
            boolean isCrypt = !"plain".equals(chatMessage.getSecurity());
            xmppMessage.setType(org.jivesoftware.smack.packet.Message.Type.chat);

            MessageManager.addProperty(xmppMessage, "message.prop.id", chatMessage.getUniqueId());

            String time = chatMessage.getTime();
            // Messages without a formatted time fall back to formatting their numeric timestamp; a
            // non-numeric timestamp throws into the send-failure handler.
            if (TextUtils.isEmpty(time))
                time = TimeUtils.getDate(Long.parseLong(chatMessage.getTimestamp()));
            //加一个额外属性,标明是批量转发过来的
            if (chatMessage.isNewTransform())
                MessageManager.addProperty(xmppMessage, "message.prop.sign.type", "bulk_forward");

            MessageManager.addProperty(xmppMessage, "message.prop.time", time);
            MessageManager.addProperty(xmppMessage, "message.prop.timestamp",
                    chatMessage.getTimestamp());
            MessageManager.addProperty(xmppMessage, "message.prop.chattype", chatMessage.getChatType());
            MessageManager.addProperty(xmppMessage, "message.prop.destroy", chatMessage.getDestroy());
            MessageManager.addProperty(xmppMessage, "message.prop.with", with);

            //提取引用消息相关数据
            String refUid = null;
            String refSrc = null;
            String refBody = null;
            byte[] refMsgHead = null;
            // -1 marks "no referenced sequence" and is sent as the string "-1" if a reference is
            // attached.
            long refSeq = -1;
            String originType = null;
            // Only single and feedback chats carry quoted-message data. Unstable chats instead
            // carry their owner and the currently active unstable session id.
            if ("single".equals(chatMessage.getChatType()) ||
                    "feedback".equals(chatMessage.getChatType())) {
                if (chatMessage.getAttachment() != null) {
                    refUid = chatMessage.getAttachment().getRefUid();
                    refSrc = chatMessage.getAttachment().getRefSrc();
                    refBody = chatMessage.getAttachment().getRefBody();
                    refMsgHead = chatMessage.getAttachment().getRefMsgHead();
                    refSeq = chatMessage.getAttachment().getRefSeq();
                    originType = chatMessage.getAttachment().getRefMsgType();
                }
            } else if ("unstable".equals(chatMessage.getChatType())) {
                MessageManager.addProperty(xmppMessage, "message.prop.unstablechatowner",
                        chatMessage.getUnStableChatOwner());
                MessageManager.addProperty(xmppMessage, "message.prop.unstable.sessionid",
                        UnstableChatManager.getIntance().getmActiveUnstableChatID());
            }
            String originalHead = null;
            //如果是加密消息发送
            if (isCrypt) {
                User destinationUser;
                //是不是自己发送给自己.如果是自己，则key为自己的key
                if (UserManager.getInstance().isUserMebyJID(chatMessage.getWith())) {
                    destinationUser = UserManager.getInstance().getUserMe();
                } else destinationUser = UserManager.getInstance().getUserIncontacters(chatMessage.getWith());
                MessageManager.addProperty(xmppMessage, "message.prop.security",
                        chatMessage.getSecurity());
                // Assistant messages go out with a plain body even when the message is marked
                // encrypted, and the security property is set again to "plain".
                if (AkeyChatUtils.isAKeyAssistant(chatMessage.getWith())) {
                    Log.i(TAG, "send to custom ");
                    MessageManager.addProperty(xmppMessage, "message.prop.security",
                            "plain");//需要设置安全类型
                    xmppMessage.setBody(chatMessage.getContent());
                    if (TextUtils.isEmpty(refBody))
                        refBody = null;
                } else {
                    String[] encryptedInfo = null;
                    MessageManager.addProperty(xmppMessage, "message.prop.akey",
                            AKeyManager.getInstance().getWorkingAKey().getType());
                    // Tells the receiver which encryption format produced the body.
                    MessageManager.addProperty(xmppMessage, "message.prop.encryptVer", 1L);
                    try {
                        // The returned array holds the encrypted body at index 0, the encrypted
                        // quoted body at index 1 and the quoted message's original head at index
                        // 2. Shorter arrays leave the missing parts null.
                        encryptedInfo = AKeyManager.getInstance().encryptSingleText(destinationUser, chatMessage.getContent(), refBody, refMsgHead);
                    } catch (Exception e) {
                        AkeyChatUtils.logException(e);
                    }
                    // A null result, from either an exception or the method itself, marks the
                    // message as an error and reports it through the callback without sending
                    // anything.
                    if (encryptedInfo == null) {
                        Log.w(TAG, "get illegal encrypted data cancel send");
                        chatMessage.setStatus("error");
                        callback.onSentResult(chatMessage, null);
                        return;
                    }
                    xmppMessage.setBody(encryptedInfo[0]);
                    refBody = encryptedInfo.length > 1 ? encryptedInfo[1] : null;
                    originalHead = encryptedInfo.length > 2 ? encryptedInfo[2] : null;
                    String original_content = chatMessage.getOriginal_content();
                    int translateStatus = chatMessage.getTranslateStatus();
                    Log.debug(TAG, "send translate " + original_content + "," + translateStatus);
                    // A message that still has untranslated original text (status 0) also sends
                    // that text, encrypted separately without reference data; failure here aborts
                    // the same way.
                    if (!TextUtils.isEmpty(original_content) && translateStatus == 0) {
                        encryptedInfo = null;
                        try {
                            encryptedInfo = AKeyManager.getInstance().encryptSingleText(destinationUser, original_content, null, null);
                        } catch (Exception e) {
                            AkeyChatUtils.logException(e);
                        }
                        if (encryptedInfo == null) {
                            Log.w(TAG, "get illegal encrypted data cancel send");
                            chatMessage.setStatus("error");
                            callback.onSentResult(chatMessage, null);
                            return;
                        }
                        MessageManager.addProperty(xmppMessage, "message.prop.original_text", encryptedInfo[0]);
                    }
                }
            } else {
                MessageManager.addProperty(xmppMessage, "message.prop.security",
                        "plain");
                xmppMessage.setBody(chatMessage.getContent());
                // An empty quoted body becomes null so the reference check below leaves out all
                // reference properties.
                if (TextUtils.isEmpty(refBody))
                    refBody = null;
                String content_translate = chatMessage.getContent_translate();
                int translateStatus = chatMessage.getTranslateStatus();
                // On the plain path the translated content is sent as-is under the original-text
                // property.
                if (!TextUtils.isEmpty(content_translate) && translateStatus == 0) {
                    MessageManager.addProperty(xmppMessage, "message.prop.original_text", content_translate);
                }

            }
            // Reference properties are added only when uid, source and body are all non-empty;
            // otherwise none of the five are sent.
            if (!TextUtils.isEmpty(refUid) && !TextUtils.isEmpty(refSrc) && !TextUtils.isEmpty(refBody)) {
                MessageManager.addProperty(xmppMessage, "message.prop.ref_uid", refUid);
                MessageManager.addProperty(xmppMessage, "message.prop.ref_seq", refSeq + "");
                MessageManager.addProperty(xmppMessage, "message.prop.ref_src", refSrc);
                MessageManager.addProperty(xmppMessage, "message.prop.ref_body", refBody);
                MessageManager.addProperty(xmppMessage, "message.prop.ref_original_msg_type", originType);
            }
            //组装音视频消息
            if ("ak_call".equals(chatMessage.getType()))
                MessageManager.addProperty(xmppMessage, "message.prop.call_type", chatMessage.getCallInfo().getCallType());
            //发送原始消息的时候，把原始消息头转发出去
            if (!TextUtils.isEmpty(originalHead))
                MessageManager.addProperty(xmppMessage, "message.prop.ref_original_msg_head", originalHead);
            // This local variable shadows the field and is used only to read the logged-in JID's
            // resource. For example, "u@d/phone" yields a source_device of "phone".
            AbstractXMPPConnection connection = XMPPConnectionManager.Companion.getInstance().getConnection();
            if (connection != null && connection.getUser() != null) {//设置DeviceID
                String user = connection.getUser().toString();
                if (user.contains("/"))
                    MessageManager.addProperty(xmppMessage, "message.prop.source_device", user.split("/")[1]);
            }

            //在这里把消息类型加上
            if (!"text".equals(chatMessage.getType())) {
                MessageManager.addProperty(xmppMessage, "message.prop.type", "message.prop.type.ctrl");
                MessageManager.addProperty(xmppMessage,
                        "message.prop.ctrl.msgtype",
                        chatMessage.getType());
            } else {
                MessageManager.addProperty(xmppMessage, "message.prop.im.msgtype", chatMessage.getType());
                MessageManager.addProperty(xmppMessage, "message.prop.type", "message.prop.type.chat");
            }

            // The stanza id and message.prop.id both carry the message's unique id.
            xmppMessage.setStanzaId(chatMessage.getUniqueId());
            xmppMessage.setTo(recipientJid);
            isChatMsg = true;
            this.connection.sendStanza(xmppMessage);
            Log.i(TAG, "end mSendMsg the getTime is " + chatMessage.getTime());
        } catch (Exception e) {
            // On any failure during building or sending, the message is marked as an error and the
            // stanza is queued for offline resend. A lost connection also triggers a reconnect
            // attempt, and the failure is then reported through the callback.
            AkeyChatUtils.logException(e);
            Log.w(TAG, "send message failure id is:" + chatMessage.getUniqueId());
            chatMessage.setStatus("error");
            //处理用于离线消息
            MessageReliabilityManager.getInstance().addOFFLineMessage(xmppMessage, isChatMsg);
            if (e instanceof SmackException.NotConnectedException) {
                try {
                    XMPPConnectionManager.Companion.getInstance().reconnect(false);
                } catch (Exception e1) {
                    AkeyChatUtils.logException(e1);
                }
            }
            callback.onSentResult(chatMessage, null);
            return;
        }
        // A successful sendStanza only means the stanza was handed to the connection, so the
        // status is set to "inprogress" rather than a final state before the callback is invoked.
        chatMessage.setStatus("inprogress");
        callback.onSentResult(chatMessage, null);
    }
}

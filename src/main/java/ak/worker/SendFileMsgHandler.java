/*
 * Sends one chat message that carries a file over XMPP, after its attachments are uploaded or once
 * they are already stored. execute runs first: it sets recipientJid, connection, transmitting and
 * sessionChatType, which the later steps read. It checks the error flag and the chat type, then
 * either starts the upload through uploadAllAttachments or, when the attachments are already
 * stored, calls onThumbUploaded directly. onThumbUploaded runs prepareMessage, which builds the
 * stanza, encrypts or dumps the attachment into its body and saves the storage record. It returns
 * "send" or "finish", and sendMessage then acts on that status on the io scheduler.
 */
package ak.worker;

import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.IMMessage;
import ak.im.module.Server;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UnstableChatManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.TokenManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.uitls.AKCCheckPoint;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;
import ak.im.utils.StringUtils;
import ak.im.utils.TimeUtils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import ak.im.doc.Base64Codec;

import com.asim.protobuf.Akeychat;
import com.view.akcencrypt.api.AKCEncryptWrapper;

import ak.im.event.MessageContainer;
import ak.im.event.MessageHolder;
import ak.im.event.ToastEvent;

import io.reactivex.Observable;

import app.res.AppContextHolder;
import app.res.StringIds;

import ak.im.schedule.Schedulers;

import java.util.HashMap;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.BareJid;

public class SendFileMsgHandler extends BaseSendMsgHandler{

    private static final String TAG = "SendFileMsgHandler";

    /**
     * Fixed at construction. When true, execute reports the message as an error and returns before
     * any upload or send.
     */
    private final boolean hasError;
    /**
     * Set by execute, either to the customer-service domain JID or to the entity JID of the peer;
     * prepareMessage addresses the stanza to it.
     */
    private BareJid recipientJid;
    /**
     * Taken from the connection singleton in execute and used by sendMessage to put the stanza on
     * the wire.
     */
    private XMPPConnection connection;
    /**
     * True when the message already has a storage record and its attachments are complete. It
     * skips the upload step and the source-file check, and only the storage record is rewritten,
     * not the attachment.
     */
    private boolean transmitting;
    /**
     * Mapped from the chat type in execute and passed to the token requests in onUploadFile and to
     * uploadAllAttachments.
     */
    private Akeychat.ChatType sessionChatType;

    public SendFileMsgHandler(boolean priority, boolean hasError, ChatMessage chatMessage,ProgressReportingHandler listener) {
        super(priority,chatMessage,listener);
        this.hasError=hasError;
    }

    /**
     * 这里执行前期的构建操作
     * 1，创建当前的Message消息
     * 2，添加属性
     * 3，添加附件
     * 4，加密附件
     * 5，数据库状态更改
     */
    private String prepareMessage() throws Exception {
        //首先判断是否阅后即焚消息
        String id=message.getUniqueId();
        // A message already marked for destroy is not sent. The UI is notified and the row is
        // deleted; "finish" still lets sendMessage clear the transform-table entry.
        if(MessageManager.isInDestroy(id)){
            //走销毁逻辑
            EventBusUtils.sendEvent(new MessageContainer(message));
            MessageManager.getInstance().delMessageByUniqueId(id);
            Log.w(TAG,"you destroy msg so we burn it and del it in db:"+id);
            return "finish";
        }
        // Falls back to the message's own attachment when the inherited field is unset. With
        // neither, there is nothing to send.
        if(attachment==null){
            attachment=message.getAttachment();
            if(attachment==null){
                Log.i(TAG,"error msg do not continue");
                return "finish";
            }
        }
        // When the message hits the sensitive check, the user gets a toast and the message is
        // deleted. The session's last message is then recomputed so the session list does not
        // point at the deleted row.
        boolean checkSensitive = AppConfigManager.getInstance().checkSensitive(message);
        if(checkSensitive){
            //如果是敏感词
            //提示信息
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.lng_sensitive_file_fobid_send_info)));
            //删除消息
            boolean isSuccess = MessageManager.getInstance().delMessageByUniqueId(message.getUniqueId()) > 0;
            Log.i(TAG,"checkSensitive del msg is1 "+isSuccess);

            //修改session最后一条消息
            SessionManager.getInstance().updateSessionLastMsgWhenDelLastMsg(message);

            //刷新ui界面消息
            EventBusUtils.sendEvent(new MessageHolder(message));
            return "finish";
        }

        // 组装消息，准备发送
        xmppMessage=new Message();
        xmppMessage.setType(Message.Type.chat);
        MessageManager.addProperty(xmppMessage,"message.prop.id", id);
        MessageManager.addProperty(xmppMessage,"message.prop.type", "message.prop.type.ctrl");
        MessageManager.addProperty(xmppMessage,"message.prop.time", message.getTime());
        MessageManager.addProperty(xmppMessage,"message.prop.timestamp", message.getTimestamp());
        String toJid = message.getWith();
        if(AkeyChatUtils.isAKeyAssistant(toJid)) {
            String resource = toJid.split("@")[1];
            toJid = "customerservice."+resource;
        }
        if(message.isNewTransform()){
            MessageManager.addProperty(xmppMessage, "message.prop.sign.type", "bulk_forward");
        }
        MessageManager.addProperty(xmppMessage, "message.prop.with", toJid);
        MessageManager.addProperty(xmppMessage, "message.prop.destroy", message.getDestroy());
        // Reads the full JID of the current connection. The resource after '/' is sent as
        // source_device, and when there is no resource the property is left out.
        String source_device = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection().getUser().toString();
        if(source_device.contains("/")){
            source_device = source_device.split("/")[1];
            MessageManager.addProperty(xmppMessage,"message.prop.source_device", source_device);
        }
        MessageManager.addProperty(xmppMessage, "message.prop.chattype", message.getChatType());
        markGifAttachment();
        String base64RefBody = null;
        String base64RefHead = null;
        String refSrc = attachment.getRefSrc();
        String refUid = attachment.getRefUid();
        long refSeq = attachment.getRefSeq();
        String refBody = attachment.getRefBody();
        String refMsgType = attachment.getRefMsgType();
        byte[] refHead = attachment.getRefMsgHead();
        // Any security value other than exactly "plain" is encrypted, including null.
        boolean encrypt = !"plain".equals(message.getSecurity());
        MessageManager.addProperty(xmppMessage,"message.prop.security", message.getSecurity());
        boolean is_unstable_chat = "unstable".equals(message.getChatType());
        // In read-only session mode, non-audio messages to the assistant, a bot or a channel are
        // dropped. A local tip is inserted in their place and nothing is sent.
        if(AppConfigManager.getInstance().isOnlyReadSession() &&
                (AkeyChatUtils.isAKeyAssistant(toJid)||"bot".equals(message.getChatType())||"channel".equals(message.getChatType())) && !"audio".equals(message.getType())) {
            MessageManager.getInstance().delMessageByUniqueId(message.getUniqueId());
            long curTime = TimeUtils.getRightTime();
            //提示只读通道不能交流
            MessageManager.getInstance().generateOneTipsMessage(message.getWith(),
                    message.getWith(),
                    message.getChatType(),
                    "recv_message",
                    curTime,
                    LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.send_hint_content1),
                    false);
            //修改session最后一条消息
            SessionManager.getInstance().updateSessionLastMsgWhenDelLastMsg(message);
            //刷新ui界面消息
            EventBusUtils.sendEvent(new MessageHolder(message));
            return "finish";
        }

        if (encrypt){
            // 用该消息的密钥对消息加密
            String akType = message.getAKeyType();
            // 用旧版本兼容一下，如果akey type为空，说明该版本发送的消息太老了
            if(TextUtils.isEmpty(akType)){
                akType= "akey.sw";
            }
            MessageManager.addProperty(xmppMessage,"message.prop.akey", akType);

            // With the new file encryption, a file key is derived by HKDF from the key info's
            // messageMF only when the attachment has none. A resend therefore keeps the key it had
            // before.
            if (AppConfigManager.getInstance().isUseNewEncryptFile()) {
                if (TextUtils.isEmpty(attachment.getFileKeyBase64())) {
                    byte[] infoBuff = AKCEncryptWrapper.getInstance().NativeHKDF(getKeyInfo().messageMF,
                            AKCEncryptWrapper.getInstance().totalLen());
                    attachment.setFileKeyBase64(Base64Codec.encodeBytes(infoBuff));
                }
                Log.d("lxw", "new key is set");
                attachment.setVerson(1);
            }
            // readOnly holds only when the attachment can be sent directly and the chat is not
            // unstable. It selects encryptVer 2, otherwise 1, and is also written into the
            // attachment before the dump below.
            boolean readOnly = canSendDirectly(attachment,message)&& !is_unstable_chat;
            long encryptVer = readOnly ? 2 : 1;
            MessageManager.addProperty(xmppMessage,"message.prop.encryptVer",encryptVer);
            attachment.setReadOnly(readOnly);

            String attachMsg = attachment.dumps(false);
            Log.i(TAG, "before sending size:" + attachMsg.length());
            AKeyManager.AttachEncryptInfo keyInfo = getKeyInfo();
            // A server file_encrypt_ver of 1 selects the older scheme, which keys on the recipient
            // User. Any other value uses the cached AttachEncryptInfo.
            boolean oldEncrypt = AppConfigManager.getInstance().getServer().getFile_encrypt_ver() == 1;

            String[] strEncryptData;
            //兼容以前的加密方式
            if (oldEncrypt) {
                User user = UserManager.getInstance().getUserInfoByJid(toJid);
                strEncryptData = AKeyManager.getInstance().encryptAttachment(user, attachMsg, refBody,refHead, message);
            }else {
                strEncryptData = AKeyManager.getInstance().encryptAttachment(keyInfo, attachMsg, refBody, refHead, message);
            }
            // A null result aborts the send. The message is reported as an error and "finish" is
            // returned.
            if(strEncryptData == null){
                message.setStatus("error");
                sendListener.onSentResult(message, null);
                Log.w(TAG,"encrypted data is null");
                return "finish";
            }
            // Index 0 is the encrypted attachment. Indexes 1 and 2, when present, are the
            // encrypted reference body and head; when they are missing, those values stay null.
            String strEncryptedBody = strEncryptData[0];
            xmppMessage.setBody(strEncryptedBody);// 消息体的值为加密后的Attachment
            if (strEncryptData.length > 1) {
                base64RefBody = strEncryptData[1];
            }
            if (strEncryptData.length > 2) {
                base64RefHead = strEncryptData[2];
            }
        } else { //AKEY_TYPE_NONE
            // Plain messages go out as the attachment dump without encryption. For feedback chats,
            // the read-only flag mirrors the read-only session mode.
            if("feedback".equals(message.getChatType())){
                boolean isReadOnly = AppConfigManager.getInstance().isOnlyReadSession();
                attachment.setReadOnly(isReadOnly);
            }
                String attachMsg = message.getAttachment().dumps(false);
                xmppMessage.setBody(attachMsg);
            // In plain mode the reference body is sent as stored, without encoding.
            if (!TextUtils.isEmpty(refBody)) {
                base64RefBody = refBody;
            }
        }
        // Reference (quote) properties are added only when uid, source and body are all non-empty.
        // The head is added only when the encrypted branch produced one.
        if(!TextUtils.isEmpty(refUid)&&!TextUtils.isEmpty(refSrc)&&!TextUtils.isEmpty(refBody)){
            MessageManager.addProperty(xmppMessage,"message.prop.ref_uid",refUid);
            MessageManager.addProperty(xmppMessage,"message.prop.ref_seq",""+refSeq);
            MessageManager.addProperty(xmppMessage,"message.prop.ref_src",refSrc);
            MessageManager.addProperty(xmppMessage,"message.prop.ref_body",base64RefBody);
            MessageManager.addProperty(xmppMessage,"message.prop.ref_original_msg_type",refMsgType);
            if (!TextUtils.isEmpty(base64RefHead)){
                MessageManager.addProperty(xmppMessage,"message.prop.ref_original_msg_head", base64RefHead);
            }
        }

        Log.w(TAG,"mSendMsg the getTime is "+message.getTime());
        String msgType = message.getType();
        MessageManager.addProperty(xmppMessage,"message.prop.ctrl.msgtype", msgType);
        // The stanza id is set to the message's unique id.
        xmppMessage.setStanzaId(message.getUniqueId());

        // Unstable chats also carry the owner and the id of the currently active unstable chat.
        if (is_unstable_chat){
            Log.i(TAG,"is unstable msg");
            MessageManager.addProperty(xmppMessage, "message.prop.unstablechatowner",
                    message.getUnStableChatOwner());
            MessageManager.addProperty(xmppMessage, "message.prop.unstable.sessionid",
                    UnstableChatManager.getIntance().getmActiveUnstableChatID());
        }
        // A new send needs the local source file. If it is missing, the message is marked as an
        // error and nothing is sent.
        if(!FileUtil.checkPathValid(message.getAttachment().getSrcUri()) && !transmitting){
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringIds.media_file_does_not)));
            //当原图不存在时，不发送此条消息
            message.setStatus("error");
            sendListener.onSentResult(message, null);
            return "finish";
        }
        // When transmitting, only the storage record is updated. Otherwise the attachment dump is
        // saved too, so the keys and flags set above persist.
        buildMsgStorage(xmppMessage,msgType, transmitting);
        if(transmitting){
            MessageManager.getInstance().updateMsgStorage(message.getUniqueId(), message.getMsgStorage()
            );
        }else{
            MessageManager.getInstance().updateMsgStorageAndAttachment(message.getUniqueId(),message.getMsgStorage(), message.getAttachment().dumps(true)
            );
        }
        // recipientJid comes from execute, so prepareMessage must not run before it.
        xmppMessage.setTo(recipientJid);
        return "send";
    }

    /**
     * Receives the status that prepareMessage returned. The transform-table entry is removed
     * whether or not a stanza was sent.
     */
    private void sendMessage(String status)throws Exception{
        try {
            if(status.equals("send")){
                connection.sendStanza(xmppMessage);
                Log.i(TAG, "sendXMPPMessage " + status);
            }
            Log.i(TAG, "sendXMPPMessage " + status);
            //发出去之后删除
            MessageManager.getInstance().removeFromTransformTable(uniqueId);
        }catch (Exception network_error){
            //如果发生异常，或者网络断开，存储到离线数据库里面
            network_error.printStackTrace();
            Log.w(TAG,"send file msg error");
            // A failed send queues the stanza as an offline message and returns early, so the
            // message is not reported as in progress.
            MessageReliabilityManager.getInstance().addOFFLineMessage(xmppMessage);
            MessageManager.getInstance().removeFromTransformTable(uniqueId);
            return;
        }

        // For "finish" or "error", the result was already reported earlier, so no progress report
        // follows.
        if(!status.equals("send")){
            return;
        }
        // After a successful send, the message is reported as "inprogress" through the listener.
        message.setStatus("inprogress");
        sendListener.onSentResult(message, null);
    }

    /**
     * Error callback of the subscription in onThumbUploaded. It signals the end of the send and
     * clears the transform-table entry.
     */
    private void onSendError(Throwable error)throws Exception{
        error.printStackTrace();
        Log.d("lxw","mSendMsg is "+message.getMsgStorage());
        MessageManager.remindSendEventFinish(message);
        MessageManager.getInstance().removeFromTransformTable(uniqueId);
    }

    /**
     * Runs after sendMessage returns normally. It signals the end of the send and removes the
     * transform-table entry again.
     */
    private void onSendComplete()throws Exception{
        Log.d("lxw","mSendMsg is "+message.getMsgStorage());
        MessageManager.remindSendEventFinish(message);
        MessageManager.getInstance().removeFromTransformTable(uniqueId);
    }

    @Override
    protected void onUploadFile(String appendToken,long expireTime) {
        String toJid = message.getWith();
        String toID = toJid.split("@")[0];
        Log.i(TAG,"init token "+appendToken+","+toID);
        // Stays -1 when the message has no attachment.
        int aType = -1;
        Attachment attachment = message.getAttachment();
        if (attachment != null) {
            aType = attachment.getAttType();
        }
        if ("seaweedfs".equals(AppConfigManager.getInstance().getServer(
        ).getCloudFS())) {
            this.seaweedfsToken = TokenManager
                    .getSingleton().getSeaweedUploadTokenFromServer(appendToken, expireTime, sessionChatType,
                            aType);
        } else if ("qiniu".equals(AppConfigManager.getInstance().getServer(
        ).getCloudFS())) {
            uploadToken = TokenManager.getSingleton().getUploadToken(toID, sessionChatType, expireTime,
                    aType);
        } else if ("aliyun".equals(AppConfigManager.getInstance().getServer()
                .getCloudFS())||"aws".equals(AppConfigManager.getInstance().getServer()
                .getCloudFS())) {
        } else
            Log.w(TAG, "unknown cloudfs type:" + AppConfigManager.getInstance().getServer(
            ).getCloudFS());
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onThumbUploaded() {
        String status = "error";
        try {
            status = prepareMessage();
        } catch (Exception e) {
            e.printStackTrace();
            message.setStatus("error");
            sendListener.onSentResult(message, null);
        }
        // Emits the single status on the io scheduler. sendMessage only puts the stanza on the
        // wire for "send". For "finish" or "error" it only clears the transform table.
        Observable.just(status)
                .observeOn(Schedulers.io())
        .subscribe(this::sendMessage,this::onSendError,this::onSendComplete);
    }

    /**
     * Resolves the recipient used for attachment keys. Your own JID gives your own user. Otherwise
     * the lookup name is the local part plus "#" plus the server id for the domain, so "u1@host"
     * with server id 7 looks up "u1#7". If that finds no name, the bare local part "u1" is used.
     */
    protected User getRecipientUser(){
        User recipient_user;
        String recipient_in_name;
        if (UserManager.getInstance().isUserMebyJID(message.getWith())) {
            recipient_user = UserManager.getInstance().getUserMe();
        } else {
            String[] split = message.getWith().split("@");
            String serId = null;
            if (split.length > 1) {
                serId = AppConfigManager.getInstance().getServerIdByDomain(split[1]);
            }
            if(serId!=null){
                String username = split[0] + "#" + serId;
                recipient_in_name = UserManager.getInstance().getUserNameByJid(username);
            }else{
                recipient_in_name = "";
            }
            if (TextUtils.isEmpty(recipient_in_name)) {
                recipient_in_name = split[0];
            }
            recipient_user = UserManager.getInstance().getUserInfoByName(recipient_in_name);
        }
        return recipient_user;
    }

    /**
     * 这里执行发送消息前附件上传和检测
     */
    @Override
    public void execute() {
        //发送反馈前，统计一下已过去的时间
        if (message != null) {
            if ("feedback".equals(message.getChatType())) {
                try {
                    AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                        put("t", AppConfigManager.getInstance().canDealFeedback() ? "1" : "0");
                        put("id", "feedback_" + (AppConfigManager.getInstance().canDealFeedback() ? UserManager.getInstance().getUserNameByJid(message.getWith()) : AppConfigManager.getInstance().getUsername()));
                        put("fr", AppConfigManager.getInstance().isLoginByFeedBack() ? "" + AppConfigManager.getInstance().getCurrentFeedbackCode() : "0");
                    }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FEEDBACK.getValue());
                    // When this client handles feedback and has not yet replied to this user, the
                    // delay since the user's earliest visible message is logged once. The user is
                    // then added to the reply list, so the delay is not logged again.
                    if (AppConfigManager.getInstance().canDealFeedback()) {
                        String userName = UserManager.getInstance().getUserNameByJid(message.getWith());
                        if (!AppConfigManager.getInstance().getFeedbackMasterReplyList().contains(userName)) {
                            IMMessage minSeqVisibleMessage = MessageManager.getMinSeqVisibleMessage(message.getWith());
                            long first_time = Long.parseLong(minSeqVisibleMessage.getTimestamp());
                            long now_time = TimeUtils.getRightTime();
                            // Elapsed time is the current time minus the first message's
                            // timestamp. With a first timestamp of 1000 and a current time of
                            // 61000, "tt" is "60000".
                            long time = now_time - first_time;
                            AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                                put("id", "feedback_" + UserManager.getInstance().getUserNameByJid(message.getWith()));
                                put("tt", "" + time);
                            }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FEEDBACK_AVG.getValue());
                            AppConfigManager.getInstance().addToFeedbackMasterReplyList(userName);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(TAG, "Handler execute");
        boolean isOffServModel = AppConfigManager.getInstance().isOffServerModel();
        // Off duty, a non-master feedback chat gets a local tip but is still sent. "immediately"
        // adds no text; any other status is wrapped, so "later" becomes " (later) ".
        if(isOffServModel&&!AppConfigManager.getInstance().isFeedBackMaster()&&"feedback".equals(message.getChatType())){
            String off_msg = AppConfigManager.getInstance().getCurrentServerStatus();
            String out = "immediately".equals(off_msg)?"":" ("+off_msg+") ";
            long curTime = TimeUtils.getRightTime();
            //提示当前不在工作时间
            MessageManager.getInstance().generateOneTipsMessage(message.getWith(),
                    message.getWith(),
                    message.getChatType(),
                    "recv_message",
                    curTime,
                    LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.tips_for_off_duty,out),
                    false);
        }
        transmitting = !TextUtils.isEmpty(message.getMsgStorage()) && isAttachmentComplete();
        Log.d(TAG, message.getMsgStorage() + "is transmit " + transmitting);
        String toJid = message.getWith();

        // The connection is checked for null only for non-assistant recipients.
        connection = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();

        if (AkeyChatUtils.isAKeyAssistant(toJid)) {
            String resource = message.getWith().split("@")[1];
            recipientJid = UserManager.getDomainJid("customerservice." + resource);
        } else {
            recipientJid = UserManager.getEntityJid(toJid);
            if (connection == null) {
                message.setStatus("error");
                sendListener.onSentResult(message, null);
                Log.w(TAG, "chat is null");
                MessageManager.remindSendEventFinish(message);
                MessageManager.getInstance().removeFromTransformTable(uniqueId);
                return;
            }
        }
        //转发消息间隔设置
        AKCAppConfiguration appConfig = AKCAppConfiguration.instance;
        // A positive forward interval blocks this thread for that long before each message.
        if (appConfig.forwardInterval() > 0) {
            try {
                Thread.sleep(appConfig.forwardInterval());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // "single", "unstable" and any other chat type not listed map to SingleChat.
        String chatType = message.getChatType();
        // Stays "channel" for channel chats, which do not set it below.
        String sessionType = "channel";
        if ("channel".equals(chatType)) {
            sessionChatType = Akeychat.ChatType.ChannelChat;
        } else if ("bot".equals(chatType)) {
            sessionChatType = Akeychat.ChatType.BotChat;
        } else if ("feedback".equals(chatType)) {
            sessionChatType = Akeychat.ChatType.FeedbackChat;
        } else {
            sessionChatType = Akeychat.ChatType.SingleChat;
        }
        // Checked after the fields are set but before sendState or any upload.
        if(hasError){
            message.setStatus("error");
            sendListener.onSentResult(message, null);
            Log.w(TAG,"is error");
            MessageManager.remindSendEventFinish(message);
            MessageManager.getInstance().removeFromTransformTable(uniqueId);
            return;
        }
        waitForConnection();
        Server curServer = AppConfigManager.getInstance().getServer();
        // The own-JID check comes before the type checks. sendState is 1 for your own chat, 2 for
        // feedback, single or unstable, 3 for channel and 5 for bot; any other type is marked as
        // an error and stops here.
        if( UserManager.getInstance().isUserMebyJID(message.getWith())){
            sendState = 1;
            sessionType = "miyun";
        }else if("feedback".equals(message.getChatType())||"single".equals(message.getChatType())||"unstable".equals(message.getChatType())){
            sendState = 2;
            sessionType = "chat";
        }
        else if ("channel".equals(message.getChatType())) {
            sendState = 3;
        } else if ("bot".equals(message.getChatType())) {
            sendState = 5;
            sessionType = "bot";
        } else {
            Log.w(TAG, "illegal session");
            markSendError();
            MessageManager.remindSendEventFinish(message,null);
            MessageManager.getInstance().removeFromTransformTable(uniqueId);
            return;
        }
        // When transmitting, the upload is skipped and the message goes straight to
        // onThumbUploaded. An unknown storage type or a null server is only logged, and in that
        // case the message is neither sent nor finished here.
        if (transmitting) {
            onThumbUploaded();
        } else {
            if(curServer!=null){
                if("seaweedfs".equals(curServer.getCloudFS())
                        ||"aliyun".equals(curServer.getCloudFS())||"aws".equals(curServer.getCloudFS())||"qiniu".equals(curServer.getCloudFS())){
                    uploadAllAttachments(sessionType, sessionChatType, curServer.getCloudFS());
                }else Log.w(TAG,"unknown cloudfs type:"+curServer.getCloudFS());
            }else Log.i(TAG,"server is null");
        }
    }

    @Override
    protected AKeyManager.AttachEncryptInfo getKeyInfo() {
        if(keyInfo==null) {
            String srcUri = message.getAttachment().getSrcUri();
            User recipientUser = getRecipientUser();
            keyInfo = AKeyManager.getInstance().getSingleAttachEncryptInfo(recipientUser, srcUri);
        }
        return keyInfo;
    }
    
}

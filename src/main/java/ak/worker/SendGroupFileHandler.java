/*
 * Sends a file message to a group chat over XMPP multi-user chat. execute resolves the room and
 * the "transmit" flag, then either uploads the attachments through the inherited upload flow or,
 * if they are already stored, jumps straight to onThumbUploaded. onUploadFile supplies the upload
 * token for the configured cloud store. onThumbUploaded runs prepareMessage, which builds and
 * possibly encrypts the stanza and applies the group's speaking rules, then hands the result to
 * onSendFinished, onSendError or onSendComplete through a one-item Observable. The fields muc,
 * isTransmit, keyInfo, attachment and xmppMessage are shared between these steps, so execute must
 * run before prepareMessage reads them.
 */
package ak.worker;

import ak.application.AKApplication;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupSpeakBean;
import ak.im.module.Server;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.TokenManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.DateUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;
import ak.im.utils.StringUtils2;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.asim.protobuf.Akeychat;
import com.view.akcencrypt.api.AKCEncryptWrapper;

import ak.im.doc.Base64Codec;

import event.EmptyMarkerEvent;
import ak.im.event.MessageContainer;
import ak.im.event.MessageHolder;
import ak.im.event.ToastEvent;

import io.reactivex.Observable;

import app.res.AppContextHolder;
import app.res.StringIds;

import ak.im.schedule.Schedulers;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * One handler instance sends one group file message; the target group is resolved once in the
 * constructor and reused by every later step.
 */
public class SendGroupFileHandler extends BaseSendMsgHandler {
    /**
     * Set in execute from the group's name; stays null when the group could not be resolved, which
     * makes execute fail the message early.
     */
    private MultiUserChat muc;
    /**
     * May be null if the recipient name matches no known group; only execute checks this before
     * the group is dereferenced.
     */
    private final Group mGroup;
    /**
     * True when the message already has stored upload data and a complete attachment; it skips the
     * upload step, the local file check and the attachment rewrite in prepareMessage.
     */
    private boolean isTransmit;

    /**
     * The recipient name is first reduced to the group's simple name and then looked up, so both
     * lookups must agree for mGroup to be non-null.
     */
    public SendGroupFileHandler(boolean is_use_StorageOnlyUris, ChatMessage msg, ProgressReportingHandler progressHandler, String to) {
        super(is_use_StorageOnlyUris,msg, progressHandler);
        mGroup = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance()
                .getSimpleNameByGroupname(to));

    }

    @Override
    protected void onUploadFile(String uri, long upLoadTS) {
        // Stays -1 when the message has no attachment or reading its type throws, and that value
        // is then passed to the token request.
        int fileConverLevel = -1;
        try {
            fileConverLevel = message.getAttachment().getAttType();
        } catch (Exception ignore) {
        }
        // The seaweedfs token is tied to the file URI, while the qiniu token is tied to the
        // group's simple name; aliyun and aws need no token from here, and any other store only
        // logs a warning.
        if ("seaweedfs".equals(AppConfigManager.getInstance().getServer().getCloudFS())) {
            seaweedfsToken = TokenManager.getSingleton().getSeaweedUploadTokenFromServer(uri, upLoadTS, Akeychat.ChatType.GroupChat, fileConverLevel);
        } else if ("qiniu".equals(AppConfigManager.getInstance().getServer().getCloudFS())) {
            uploadToken = TokenManager.getSingleton().getUploadToken(mGroup.getSimpleName(), Akeychat.ChatType.GroupChat, upLoadTS, fileConverLevel);
        } else if("aliyun".equals(AppConfigManager.getInstance().getServer().getCloudFS()) || "aws".equals(AppConfigManager.getInstance().getServer().getCloudFS())) {
            //upload to aliyun or aws, do nothing
        } else {
            Log.w("SendGroupFileMsgHandler", "unknown cloudfs type:" + AppConfigManager.getInstance().getServer().getCloudFS());
        }
    }

    /**
     * prepareMessage exceptions are swallowed, so every rule violation that throws reaches
     * onSendFinished as the "error" result and is reported as a failed send; onSendError runs only
     * if onSendFinished itself throws.
     */
    @Override
    @SuppressLint("CheckResult")
    protected void onThumbUploaded() {
        super.onThumbUploaded();
        String sendResult = "error";
        try {
            sendResult = prepareMessage();
        } catch (Exception ignore) {}
        Observable.just(sendResult)
                .observeOn(Schedulers.io())
                .subscribe(this::onSendFinished,this::onSendError,this::onSendComplete);
    }


    /**
     * Returns "send" when the stanza is ready, "finish" when sending stops early, and throws when
     * the group's rules forbid the send; onSendFinished treats every result other than "send" as a
     * failure.
     */
    private String prepareMessage()throws Exception{
        String uuid = message.getUniqueId();
        //如果消息已被销毁 那么退出
        if(MessageManager.isInDestroy(uuid)) {
            EventBusUtils.sendEvent(new MessageContainer(message));
            MessageManager.getInstance().delMessageByUniqueId(uuid);
            Log.w("SendGroupFileMsgHandler", "you destroy msg so we burn it and del it in db:" + uuid);
            return "finish";
        }
        // The attachment field may already have been filled by the inherited upload flow; only
        // otherwise is it taken from the message.
        if(attachment == null) {
            attachment = message.getAttachment();
        }
        if(attachment == null){
            Log.i("SendGroupFileMsgHandler","error msg do not continue");
            return "finish";
        }
        // A message flagged as sensitive is deleted, a toast is shown, and the session's last
        // message is recomputed because the deleted one may have been the last.
        if(AppConfigManager.getInstance().checkSensitive(message)){
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(AppContextHolder.getResource(),StringIds.lng_sensitive_file_fobid_send_info)));
            Log.i("SendGroupFileMsgHandler", "checkSensitive del msg is " + MessageManager.getInstance().delMessageByUniqueId(message.getUniqueId()));
            SessionManager.getInstance().updateSessionLastMsgWhenDelLastMsg(message);
            EventBusUtils.sendEvent(new MessageHolder(message));
            return "finish";
        }
        // The stanza is sent as a control message whose properties carry the message's identity,
        // timing, peer, destroy and attention settings.
        xmppMessage = new Message();
        MessageManager.addProperty(xmppMessage, "message.prop.id", uuid);
        MessageManager.addProperty(xmppMessage, "message.prop.type", "message.prop.type.ctrl");
        MessageManager.addProperty(xmppMessage, "message.prop.time", message
                .getTime());
        MessageManager.addProperty(xmppMessage, "message.prop.timestamp", message.getTimestamp());
        MessageManager.addProperty(xmppMessage, "message.prop.with", message
                .getWith());
        MessageManager.addProperty(xmppMessage, "message.prop.destroy",
                message.getDestroy());
        MessageManager.addProperty(xmppMessage, "message.prop.attention",
                message.getmAttention());
        MessageManager.addProperty(xmppMessage, "message.prop.chattype",
                "group");
        if(message.getmBeAtJidsList() != null){
            MessageManager.addProperty(xmppMessage, "message.prop.at",
                    message.getmBeAtJidsList().toString());
        }

        if(message.isNewTransform()) {
            MessageManager.addProperty(xmppMessage, "message.prop.sign.type",
                    "bulk_forward");
        }
        // The resource part of the full JID names the sending device, e.g. "me@host/phone" gives
        // "phone"; a bare JID adds no device property.
        String me = XMPPConnectionManager.ConnectionState.getInstance().getConnection().getUser().toString();
        if(me.contains("/")){
            String[] mes=me.split("/");
            MessageManager.addProperty(xmppMessage, "message.prop.source_device",
                    mes[1]);
        }
        xmppMessage.setStanzaId(message.getUniqueId());
        xmppMessage.setType(Message.Type.groupchat);
        xmppMessage.setTo(message.getWith());
        // This local shadows the field but refers to the same object, so the setters below also
        // change the field's attachment.
        Attachment attachment=this.attachment;
        markGifAttachment();
        // Any security value other than "plain" takes the encrypted path.
        boolean isEncrypt=!message.getSecurity().equals("plain");
        String refUid = attachment.getRefUid();
        long seq = attachment.getRefSeq();
        String refSrc = attachment.getRefSrc();
        String refBody = attachment.getRefBody();
        byte[] head = attachment.getRefMsgHead();
        String refMsgType = attachment.getRefMsgType();
        // A non-empty roleTip means the user's role limits the text's length or rows; it later
        // blocks the send and also feeds the group speak check.
        String roleTip ="";
        if(message.getAttachment() != null){
            Attachment tipAttachment=message.getAttachment();
            roleTip= RoleManager.getInstance().judgeSpeakLimitByRole(tipAttachment.getOriginTextLen(),tipAttachment.getOriginTextRow());
        }
        // With the newer file encryption, the attachment gets its own file key and version 1, and
        // the group itself rather than the key info is passed to the encryptor.
        boolean isUseFileXS = AppConfigManager.getInstance().isUseNewEncryptFile();
        String enRefBody = null;
        if(isEncrypt){
            //加密的file_pack json数据及文件
            AKeyManager.AttachEncryptInfo info=getKeyInfo();
            if(isUseFileXS){
                if(TextUtils.isEmpty(attachment.getFileKeyBase64())){
                    // The key is derived from the cached key info name with the length the native
                    // wrapper reports, then Base64 encoded; an existing key is kept, so retries
                    // reuse it.
                    attachment.setFileKeyBase64(Base64Codec.encodeBytes(AKCEncryptWrapper.getInstance().NativeHKDF(getKeyInfo().name,AKCEncryptWrapper.getInstance().totalLen())));
                }
                attachment.setVerson(1);
            }
            // A read-only attachment is sent with encryption version 2, otherwise version 1, and
            // the flag is also written into the attachment before it is dumped.
            boolean readOnly = canSendDirectly(attachment,message);
            long ver = readOnly ? 2L : 1L;
            MessageManager.addProperty(xmppMessage, "message.prop.encryptVer", ver);
            attachment.setReadOnly(readOnly);
            // The dumped attachment carries the file key, so only its size is logged.
            String filePack=attachment.dumps(false);
            // the dumped attachment carries the file key, so only its size is logged
            Log.i("SendGroupFileMsgHandler", "test attachment length is " + filePack.length());
            // Index 0 holds the encrypted body; an optional index 1 holds the encrypted reference
            // body.
            String[] encryptResult;
            if(isUseFileXS) {
                encryptResult = AKeyManager
                        .getInstance()
                        .encryptAttachment(mGroup, filePack, refBody, head, message);
            }else {
                encryptResult = AKeyManager
                        .getInstance()
                        .encryptAttachment(info, filePack, refBody, head, message);
            }
            // A failed encryption is reported here directly and stops the send.
            if (encryptResult == null) {
                message.setStatus("error");
                sendListener.onSentResult(message, null);
                Log.w("SendGroupFileMsgHandler", "encrypted data is null");
                return "finish";
            }
            //the main body
            xmppMessage.setBody(encryptResult[0]);

            MessageManager.addProperty(xmppMessage, "message.prop.security", message
                    .getSecurity());
            String oldAkeyType = message.getAKeyType();
            // Messages without a key type are labelled with the software key type "akey.sw".
            if (TextUtils.isEmpty(oldAkeyType))
                oldAkeyType = "akey.sw";
            MessageManager.addProperty(xmppMessage, "message.prop.akey",
                    oldAkeyType);

            if (encryptResult.length > 1)
                enRefBody = encryptResult[1];

        }else{
            //not encrypt
            MessageManager.addProperty(xmppMessage, "message.prop.security",
                    "plain");
            // In plain mode the attachment dump is the body and the reference body is forwarded
            // unchanged.
            xmppMessage.setBody(attachment.dumps(false));

            if(!TextUtils.isEmpty(refBody))
                enRefBody = refBody;
        }
        //ref消息
        if (!TextUtils.isEmpty(refUid) && !TextUtils.isEmpty(refSrc)
                && !TextUtils.isEmpty(refBody)) {
            MessageManager.addProperty(xmppMessage, "message.prop.ref_uid", refUid);
            MessageManager.addProperty(xmppMessage, "message.prop.ref_seq",
                    "" + seq);
            MessageManager.addProperty(xmppMessage, "message.prop.ref_src", refSrc);
            MessageManager.addProperty(xmppMessage, "message.prop.ref_body",
                    enRefBody);
            MessageManager.addProperty(xmppMessage, "message.prop.ref_original_msg_type",
                    refMsgType);
        }
        Log.i("SendGroupFileMsgHandler", "send file with attachment: "+ xmppMessage.getBody());
        String ctrlType=message.getType();
        MessageManager.addProperty(xmppMessage, "message.prop.ctrl.msgtype", ctrlType);
        // Outside transmit mode the local source file must still exist, and in every mode the
        // message must still be in the database; otherwise the send fails.
        if ((!isTransmit && !FileUtil.isFileExist(message
                .getAttachment().getSrcUri()))
                || (MessageManager.getInstance()
                .getOneMessageByUniqueId(message.getUniqueId())) == null) {
            message.setStatus("error");
            sendListener.onSentResult(message, null);
            return "finish";
        }
        // Attention messages are refused when the group forbids them and the sender is neither
        // owner nor manager; a local tip explains why.
        if ("attention".equals(message
                .getmAttention()) && mGroup.isForbiddenBlackBoard()
                && !mGroup.isOwnerOrManager(UserManager.getInstance().getUserMe().getJID())) {
            message.setStatus("error");
            MessageManager.getInstance().generateOneTipsMessage(
                    StringUtils2.getJidByName(mGroup.getOwner()),
                    mGroup.getName(), "group",
                    "recv_message", DateUtils.getRightTime(),
                    StringUtils2.getStrByResId(StringIds.group_no_black_board), true);
            throw new Exception();
        }
        // A member who is banned from speaking gets a tip, and the empty marker event is posted
        // before the send is aborted.
        mGroup.isMemberBanSpeak(AppConfigManager.getInstance().getUsername());
        if(mGroup.isMemberBanSpeak(AppConfigManager.getInstance().getUsername())){
            EventBusUtils.sendEvent(new EmptyMarkerEvent());
            message.setStatus("error");
            MessageManager.getInstance().generateOneTipsMessage(
                    StringUtils2.getJidByName(mGroup.getOwner()),
                    mGroup.getName(), "group",
                    "recv_message", DateUtils.getRightTime(),
                    ResourceUtils.getString(AKApplication.getResourceForString(),StringIds.you_had_ban), true);
            throw new Exception();
        }
        // When only the owner may speak, every non-manager send is refused; owners and managers
        // pass this check.
        if (!mGroup.isOwnerOrManager(UserManager.getInstance().getUserMe().getJID())) {
            if (mGroup.isOnlyOwnerVoice()) {
                EventBusUtils.sendEvent(new EmptyMarkerEvent());
                message.setStatus("error");
                MessageManager.getInstance().generateOneTipsMessage(
                        StringUtils2.getJidByName(mGroup.getOwner()),
                        mGroup.getName(), "group",
                        "recv_message", DateUtils.getRightTime(),
                        ResourceUtils.getString(AKApplication.getResourceForString(),StringIds.this_group_has_been_muted), true);
                throw new Exception();
            } else {
                Log.i("SendGroupFileMsgHandler",
                        "group is no speak," + mGroup.getName()
                                + "version is "
                                + mGroup.getmVersionCode());
            }
        } else {
            Log.i("SendGroupFileMsgHandler", "user is manager," + mGroup.getName());
        }
        //判断群是否满足限言的规则
        if (!AppConfigManager.getInstance().CheckGroupSpeakBeans(
                new GroupSpeakBean(mGroup.getName(), message.getUniqueId(), DateUtils.format2ymFormat(message.getTime())),
                true,TextUtils.isEmpty(roleTip))) {
            String value="10";
            String roleTip1=null;
            Log.d("lxw", DateUtils.format2ymFormat(message.getTime()) + "send time is " + message.getTime());
            // The limit shown in the tip depends on the group's frequency setting: 1 gives "10", 0
            // gives the role's own limit and a tip trimmed of its first two characters, and any
            // other value, e.g. 2, gives "5".
            if (mGroup.getSpeakFrenquency() == 1) {
                value="10";
            } else if(mGroup.getSpeakFrenquency() == 0) {
                value = RoleManager.getInstance().getUserMeRole().getRole_send_message_limit();
                roleTip1= ResourceUtils.getString(AppContextHolder.getResource(),StringIds.tips_group_speak_limite,value).substring(2);
            }else {
                value="5";
            }
            String tt=roleTip1==null?ResourceUtils.getString(AppContextHolder.getResource(),StringIds.tips_group_speak_limite,value):roleTip1;
            MessageManager.getInstance().generateOneTipsMessage(
                    StringUtils2.getJidByName(mGroup.getOwner()),
                    mGroup.getName(),
                    "group",
                    "recv_message",
                    DateUtils.getRightTime(),
                    tt, true);
            throw new Exception();
        }
        // The role limit is checked only after the group rules, so a group violation's tip takes
        // precedence.
        if(!TextUtils.isEmpty(roleTip)){
            MessageManager.getInstance().generateOneTipsMessage(
                    StringUtils2.getJidByName(mGroup.getOwner()),
                    mGroup.getName(),
                    "group",
                    "recv_message",
                    DateUtils.getRightTime(),
                    roleTip, true);
            throw new Exception();
        }
        // In transmit mode only the storage is updated because the attachment is unchanged;
        // otherwise the attachment with its new upload data is saved too.
        buildMsgStorage(xmppMessage,ctrlType,isTransmit);
        if(isTransmit)
            MessageManager.getInstance().updateMsgStorage(message.getUniqueId(), message.getMsgStorage());
        else
            MessageManager.getInstance().updateMsgStorageAndAttachment(message.getUniqueId(), message.getMsgStorage(),message.getAttachment().dumps(true));
        return "send";
    }


    /**
     * Handles the result of prepareMessage().
     * @param sendResult if it is "send", the prepared stanza is sent to the group;
     *                   any other value marks the message as failed.
     */
    private void onSendFinished(String sendResult)throws Exception{
        // A failure while sending stores the stanza for later delivery and returns before any
        // status is set, so the message is neither marked success nor error.
        try {
            if (sendResult.equals("send")) {
                muc.sendMessage(xmppMessage);
                Log.i("SendGroupFileMsgHandler", "sendXMPPMessage " + sendResult);
            }
            // The message leaves the transform table whether or not it was sent; onSendComplete
            // removes it again afterwards.
            MessageManager. getInstance().removeFromTransformTable(uniqueId);
            if(!sendResult.equals("send")){
                message.setStatus("error");
                sendListener.onSentResult(message, null);
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.w("SendGroupFileMsgHandler","send group file excp");
            MessageReliabilityManager.getInstance().addOFFLineMessage(xmppMessage);
            MessageManager.getInstance().removeFromTransformTable(uniqueId);
            return;
        }
        // Only a stanza actually passed to the room reaches this success report.
        message.setStatus("success");
        sendListener.onSentResult(message, null);
    }
    /**
     * Handles an error of the send pipeline.
     * @param throwable the error
     */
    private void onSendError(Throwable throwable)throws Exception{
        // Reached only when a subscriber callback throws, since prepareMessage errors are caught
        // before the Observable is created; the send event is still closed.
        throwable.printStackTrace();
        Log.d("lxw", "mSendMsg is " + message.getMsgStorage());
        //send event
        MessageManager.remindSendEventFinish(message);
        MessageManager.getInstance().removeFromTransformTable(uniqueId);
    }
    /**
     * Called when the send pipeline completes.
     */
    private void onSendComplete()throws Exception{
        // Runs once after the single result has been handled, closing the send event for both
        // success and failure.
        Log.d("lxw", "mSendMsg is " + message.getMsgStorage());
        //send event
        MessageManager.remindSendEventFinish(message);
        MessageManager.getInstance().removeFromTransformTable(uniqueId);
    }
    @Override
    public void execute(){
        // Must run before onThumbUploaded, because it sets muc and isTransmit which prepareMessage
        // and onSendFinished depend on.
        Log.d("SendGroupFileMsgHandler","Handler execute");
        if(mGroup != null) {
            muc = GroupManager.getInstance().getMUC(mGroup.getName());
        }
        else {
            Log.w("SendGroupFileMsgHandler", "group doesn't exist.");
            muc = null;
        }
        //forward a lot msg we will sleep a sometime.
        AKCAppConfiguration configuration = AKCAppConfiguration.instance;
        // A positive interval delays each send by that many milliseconds, spacing out bulk
        // forwards; an interruption only prints the stack trace and the send continues.
        if(configuration.forwardInterval() > 0) {
            try {
                Thread.sleep(configuration.forwardInterval());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //if the attachment is already uploaded, just use it.
        isTransmit = !TextUtils.isEmpty(message.getMsgStorage()) && isAttachmentComplete();
        Log.d("SendGroupFileMsgHandler", "is transmit " + isTransmit);

        // Without a room the message is failed and its send event closed immediately, and no
        // upload is attempted.
        if(muc == null){
            Log.w("SendGroupFileMsgHandler", "muc is null");
            message.setStatus("error");
            sendListener.onSentResult(message, null);
            MessageManager.remindSendEventFinish(message);
            MessageManager. getInstance().removeFromTransformTable(uniqueId);
            return;
        }
        Log.i("SendGroupFileMsgHandler", "mGroup :" + mGroup.getName());
        Log.i("SendGroupFileMsgHandler", "mGroup.isjion :"
                + mGroup.isJoined());
        waitForConnection();
        // Called here to fill the keyInfo cache before upload and encryption use it.
        getKeyInfo();
        sendState = 4;
        Server server = AppConfigManager.getInstance().getServer();
        // Already uploaded attachments go straight to message preparation.
        if(isTransmit) {
            onThumbUploaded();//attachments are completed and upload attachments step is skipped here.
            return;
        }
        // Only the four known stores start an upload; an unknown store or a missing server only
        // logs, and nothing is sent from here.
        if (null != server) {
            if("seaweedfs".equals(server.getCloudFS())
                    ||"aliyun".equals(server.getCloudFS())
                    ||"aws".equals(server.getCloudFS())
                    ||"qiniu".equals(server.getCloudFS())) {
                //for groupchat
                uploadAllAttachments("groupchat",Akeychat.ChatType.GroupChat,server.getCloudFS());
            } else {
                Log.w("SendGroupFileMsgHandler", "unknown cloudfs type:" + server.getCloudFS());
            }
        } else {
            Log.i("SendGroupFileMsgHandler", "server is null");
        }
    }

    @Override
    protected AKeyManager.AttachEncryptInfo getKeyInfo() {
        // Computed once from the group and the attachment's source URI and then cached, so later
        // calls during encryption return the same object.
        if(keyInfo == null){
            String fileKey = message.getAttachment().getSrcUri();
            keyInfo=AKeyManager.getInstance().getGroupAttachEncryptInfo(mGroup, fileKey);
        }
        return keyInfo;
    }

}

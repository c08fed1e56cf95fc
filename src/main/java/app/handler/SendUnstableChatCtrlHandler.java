/*
 * Sends one unstable-chat control stanza and turns its type and send outcome into a call-state
 * string. The type is read from the message.prop.sys.msgtype property at construction, and execute
 * needs the message, the connection and that type to be present. Depending on the type, the
 * outcome also starts or stops ringing, clears the active chat id, or deletes all unstable
 * messages. States other than busy, heartbeat and ring are then delivered with the target JID and
 * body, through the event bus or as a system broadcast.
 */
package app.handler;

import ak.application.AKApplication;
import ak.im.module.UnStableCallInfo;
import ak.im.receiver.UnStableChatStatusReceiver;
import ak.im.sdk.manager.UnstableChatManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.NoticeManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;

import android.content.Intent;

import ak.im.event.IntentWrapper;

import app.res.AppConstants;
import app.res.AppContextHolder;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

public class SendUnstableChatCtrlHandler implements ExecutableTask {
    private final Message message;
    private final String msgType;
    private final XMPPConnection connection;

    public SendUnstableChatCtrlHandler(Message message) {
        this.message = message;
        connection = XMPPConnectionManager.Companion.getInstance().getConnection();
        msgType = MessageManager.getStringProperty(message, "message.prop.sys.msgtype");
    }

    /**
     * Each known type maps to an _ok or _err state by isSuccess. launch_unstablechat_config and
     * unknown types leave state null, which still reaches the delivery step below.
     */
    private void sendCallStateBroadcast(String to,String msgBody,boolean isSuccess) {
        Intent intent = new Intent(AppConstants.unstableChatCallStateAction);
        String state = null;
        if(msgType.equals("launch_unstablechat_in")){
            if(isSuccess){
                state = "callstate_sendinvite_ok";
            }else {
                state = "callstate_sendinvite_err";
            }
        }else if(msgType.equals("launch_unstablechat_ring")){
            if(isSuccess){
                state = "callstate_sendring_ok";
            }else {
                state = "callstate_sendring_err";
            }
            // Ringing toward the target starts only after the ring request was sent.
            if (isSuccess) {
                UnstableChatManager.getIntance().startRing(to);
            }
        }else if(msgType.equals("launch_unstablechat_accept")){
            if(isSuccess){
                state = "callstate_sendaccept_ok";
            }else {
                state = "callstate_sendaccept_err";
            }
            // Accepting stops the ring whether or not the send succeeded.
            UnstableChatManager.getIntance().stopRing();
        }else if(msgType.equals("launch_unstablechat_busy")){
            if(isSuccess){
                state = "callstate_sendbusy_ok";
            }else {
                state = "callstate_sendbusy_err";
            }
        }else if(msgType.equals("launch_unstablechat_cancle")){
            if(isSuccess){
                state = "callstate_sendcancle_ok";
            }else {
                state = "callstate_sendcancle_err";
            }
            // Cancelling clears the active chat id on either outcome.
            UnstableChatManager.getIntance().setmActiveUnstableChatID(null);
        }else if(msgType.equals("launch_unstablechat_refuse")){
            if(isSuccess){
                state = "callstate_sendrefuse_ok";
            }else {
                state = "callstate_sendrefuse_err";
            }
        }else if(msgType.equals("destroy_unstatblechat_in")){
            if(isSuccess){
                state = "callstate_senddestroy_ok";
            }else {
                state = "callstate_senddestroy_err";
            }
            // Destroy wipes all unstable messages and their notification, and resets the
            // last-active time and chat id, on either outcome.
            UnstableChatManager.getIntance().deleteAllUnstableMessage();
            NoticeManager.getInstance().clearUnstableMessageNotify();

            UnstableChatManager.getIntance().setmLastActiveMsgTime(0);
            UnstableChatManager.getIntance().setmActiveUnstableChatID(null);

        }else if(msgType.equals("unstablechat_heart")){
            if(isSuccess){
                state = "callstate_sendheart_ok";
            }else {
                state = "callstate_sendheart_err";
            }
        }else if(msgType.equals("launch_unstablechat_config")){

        }
        // A failed invite, ring or accept, or any cancel, also clears the active chat id and stops
        // ringing.
        if("callstate_sendinvite_err".equals(state)||"callstate_sendring_err".equals(state)||
                "callstate_sendaccept_err".equals(state)||"callstate_sendcancle_ok".equals(state)||
                "callstate_sendcancle_err".equals(state)){
            Log.i("SendUnStableChatCtrlMsgHandler","cancle unstable call:"+state);
            UnstableChatManager.getIntance().setmActiveUnstableChatID(null);
            UnstableChatManager.getIntance().stopRing();
        }
        // Busy, heartbeat and ring states are not delivered; every other state, null included, is.
        if("callstate_sendbusy_ok".equals(state) || "callstate_sendbusy_err".equals(state)
                || "callstate_sendheart_err".equals(state)||
                "callstate_sendheart_ok".equals(state)||
                "callstate_sendring_ok".equals(state)||
                "callstate_sendring_err".equals(state)){
            //do nothing
        }else {
            intent.putExtra(UnStableChatStatusReceiver.callStateInfoKey,new UnStableCallInfo(to,state,msgBody));
            // judgeCalculator selects in-process delivery of the wrapped intent through the event
            // bus; otherwise the intent goes out as a broadcast from the app context.
            if (AKApplication.judgeCalculator()) {
                EventBusUtils.sendEvent(new IntentWrapper(intent));
            } else {
                AppContextHolder.get().sendBroadcast(intent);
            }
        }
    }

    @Override
    public void execute() {
        Log.d("SendUnStableChatCtrlMsgHandler", "Handler execute");
        // msgType must be non-null from here on, because sendCallStateBroadcast compares it with
        // msgType.equals.
        if (message == null || connection == null || msgType ==null) {
            Log.w("SendUnStableChatCtrlMsgHandler", "some var is null,con:"+connection + ",ctr:"+msgType+ ",msg:"+ message);
            return;
        }
        boolean isSuccess = false;
        try {
            //heart send,need recive
            if("unstablechat_heart".equals(msgType)){
                Log.i("SendUnStableChatCtrlMsgHandler","heart msg need receipt");
                // The outgoing heartbeat check starts with the received flag cleared, and the
                // stanza id is set to the body text before sending.
                UnstableChatManager.getIntance().setRecvHeart(false);
                UnstableChatManager.getIntance().startmOutHeartCheck();
                message.setPacketID(message.getBody());
            }
            connection.sendStanza(message);
            // isSuccess is true only if sendStanza returns; any exception leaves it false and
            // yields the _err state.
            isSuccess = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        // The target is passed as a string JID together with the body, to fill the delivered
        // UnStableCallInfo.
        sendCallStateBroadcast(UserManager.getStrJid(message.getTo()),message.getBody(),isSuccess);
    }
}

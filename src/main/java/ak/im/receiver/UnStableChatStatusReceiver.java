/*
 * Turns unstable-chat call state broadcasts into screens. It reads the call info from the extra
 * stored under callStateInfoKey. The listed call states open the in-call screen, and the two
 * accept states also open the chat activity, both from the same onReceive.
 */
package ak.im.receiver;

import ak.im.module.UnStableCallInfo;
import ak.im.sdk.manager.UnstableChatManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.NewUnStableChatActivity;
import ak.im.ui.activity.UnStableInCallScreen;
import ak.im.utils.Log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.res.AppConstants;

public class UnStableChatStatusReceiver extends BroadcastReceiver {
    /**
     * The key ends with AppConstants.pid, so the sender and this receiver must build it the same
     * way for the extra to be found.
     */
    public static final String callStateInfoKey = "callstateinfo_key_"+AppConstants.pid;
    /** The same extra key under the name the unstable chat manager uses. */
    public static final String CALL_INFO_KEY = callStateInfoKey;

    private Intent createCallIntent(Context context, UnStableCallInfo callInfo)
    {
        Intent intent = new Intent();
        intent.setClass(context, UnStableInCallScreen.class);
        // The in-call screen reads the info under its own key, not under callStateInfoKey.
        intent.putExtra("unstablecallinfo_key",callInfo);
        //因为在广播接收器里面startactivity，必须给activity添加flags如下，否则抛出异常
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    private void launchActivity(Context context, Intent intent){
        context.startActivity(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null)
            return;
        // A broadcast without the extra, or with it under another key, gives null here and is
        // ignored.
        UnStableCallInfo callInfo = intent.getParcelableExtra(callStateInfoKey);
        if(callInfo != null) {
            Log.i("UnStableChatStatusReceiver","state :" + callInfo.getState()
                    + " jid:" + callInfo.getJID() + " id:" + callInfo.getUnStableChatID());

            // Matching is by exact string, so a state sent with other spelling or case opens no
            // screen.
            if ("callstate_calling".equals(callInfo.getState())
                    || "callstate_sendinvite_ok".equals(callInfo.getState())
                    || "callstate_recvring".equals(callInfo.getState())
                    || "callstate_recvbusy".equals(callInfo.getState())
                    || "callstate_recvrefuse".equals(callInfo.getState())
                    || "callstate_recvinvite".equals(callInfo.getState())
                    || "callstate_recvaccept".equals(callInfo.getState())
                    || "callstate_recvcancle".equals(callInfo.getState())
                    || "callstate_canncle".equals(callInfo.getState())
                    || "callstate_recvring_outtime".equals(callInfo.getState())
                    || "callstate_sendcancle_ok".equals(callInfo.getState())
                    || "callstate_sendcancle_err".equals(callInfo.getState())
                    || "callstate_sendaccept_ok".equals(callInfo.getState())
                    || "callstate_sendaccept_err".equals(callInfo.getState())) {
                Intent newintent = createCallIntent(context, callInfo);
                launchActivity(context, newintent);
            }


            // Both accept states are also in the list above, so for them the in-call screen starts
            // first and the chat activity right after it.
            if("callstate_sendaccept_ok".equals(callInfo.getState())//接受则连接聊天界面
                    || "callstate_recvaccept".equals(callInfo.getState())) {
                Intent newintent = new Intent();
                newintent.setClass(context, NewUnStableChatActivity.class);
                newintent.putExtra("message.prop.chattype","unstable");
                // The chat key comes from the manager, looked up with the local user's JID and the
                // peer's JID from the call info.
                newintent.putExtra("unstable.key",
                        UnstableChatManager.getIntance().getUnstableChatOwner(UserManager.getInstance().getUserMe().getJID(), callInfo.getJID()));
                newintent.putExtra("aim_user", callInfo.getJID());
                newintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                launchActivity(context, newintent);
            }
        }
    }
}

/*
 * Runs the call screen for an unstable-chat session, for both outgoing calls and incoming invites,
 * driven by intents that carry an UnStableCallInfo under "unstablecallinfo_key". onCreate builds
 * the views, handles the launch intent and then binds to AKCoreService. Once the service is
 * connected, the hang-up and accept buttons send the local JID, the remote JID and the manager's
 * active chat id to it. handleCallIntent wakes and unlocks the screen, then picks a layout from
 * the state string: the outgoing layout, the incoming accept/reject layout, or a close after one
 * second. For incoming invites it also schedules a 30-second check that hangs up an unaccepted
 * call. Each return path of handleCallIntent releases the wake lock it acquired.
 */
package ak.im.ui.activity;

import ak.bluetooth.ble.AsimCoreService;

import ak.im.module.UnStableCallInfo;
import ak.im.module.User;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.NoticeManager;
import ak.im.sdk.manager.UnstableChatManager;
import ak.im.sdk.manager.UserManager;
import ak.im.service.AKCoreService;
import ak.im.utils.KeyguardHelper;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.view.CircleImageView;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import io.reactivex.Observable;
import ak.im.schedule.Schedulers;

import java.util.concurrent.TimeUnit;

import observer.ResultObserver;

/**
 * Relies on OldActivity for activityContext and getIBaseActivity(), which are used below.
 */
public class UnStableInCallScreen extends OldActivity {

    private Button cancelButton = null;
    private LinearLayout calledLayout = null;
    private Button rejectButton = null;
    private Button acceptButton = null;
    private TextView callStatusView = null;
    private TextView callerNameView, calleeNameView;
    private CircleImageView callerAvatar = null;
    private CircleImageView calleeAvatar = null;
    /**
     * Looked up among contacts from the intent's JID. hangUpCall, acceptCall and getStateText
     * dereference it, so they assume a valid intent has been handled.
     */
    private User remoteUser = null;
    private String callState = null;
    /**
     * Set from the first valid intent only. Later intents are compared against it to decide
     * whether this instance can show them.
     */
    private String unstableChatId = null;
    /**
     * Created lazily and not reference-counted, so a single release undoes any number of acquire
     * calls.
     */
    private PowerManager.WakeLock wakeLock;
    private KeyguardHelper screenLockHelper;
    private int statusCode = 0;

    protected AsimCoreService coreService = null;
    /**
     * Set true on connect but not cleared on disconnect, so callers also test coreService for
     * null.
     */
    protected boolean coreServiceBound = false;
    protected ServiceConnection coreConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i("UnStableInCallScreen", "connect asimcoreservice  OK");
            // The binder from AKCoreService is wrapped as the AsimCoreService AIDL interface,
            // which exposes the unstablechat_* calls.
            coreService = AsimCoreService.Stub.asInterface(service);
            coreServiceBound = true;
        }

        public void onServiceDisconnected(ComponentName arg0) {
            coreService = null;
        }
    };
    /**
     * Created only for incoming invites and disposed in onDestroy, so the 30-second check cannot
     * act after the screen is gone.
     */
    private ResultObserver<Long> timeoutSubscriber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //取消窗口标题
        super.onCreate(savedInstanceState);
        // Lets the call screen appear over the lock screen and turns the display on when it opens.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // Must come before setContentView, otherwise Android throws because window features can no
        // longer be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes2.unstablechat_call);
        //绑定组件
        initView();
        //接收处理intent
        handleCallIntent(getIntent());
        // Binding happens after the first intent is handled, so coreService is still null then and
        // the buttons do nothing until onServiceConnected runs.
        Intent cs = new Intent();
        cs.setClass(activityContext, AKCoreService.class);
        cs.setPackage(getPackageName());
        bindService(cs, coreConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bind in onCreate. stopRing ensures no ringtone outlives the screen.
        unbindService(coreConnection);
        UnstableChatManager.getIntance().stopRing();
        // Cancels a pending 30-second timeout so that hangUpCall is not called for a destroyed
        // screen.
        if (timeoutSubscriber != null) timeoutSubscriber.dispose();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        Log.d("UnStableInCallScreen", "Key down : " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back sends the whole task to the background instead of finishing, so the call
                // screen survives. Returning true consumes the key.
                moveTaskToBack(true);
                break;
            default:
                return super.onKeyDown(keyCode, msg);
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            Log.i("UnStableInCallScreen", "onNewIntent");
            // Replaces the stored intent so that later getIntent calls see the newest call info.
            setIntent(intent);
            handleCallIntent(intent);
            super.onNewIntent(intent);
        } else {
            Log.i("UnStableInCallScreen", "intent is null");
            if (null != wakeLock && wakeLock.isHeld()) {
                wakeLock.release();
            }
            finish();
        }
    }

    //延迟结束界面
    private void finishAfterDelay(long t) {
        // Posting on the decor view runs finish on the UI thread after t milliseconds, which
        // leaves the final status text visible briefly.
        getWindow().getDecorView().postDelayed(this::finish, t);
    }

    //初始化界面
    private void initView() {
        callerNameView = findViewById(ViewIds.tv_caller);
        calleeNameView = findViewById(ViewIds.tv_callee);
        cancelButton = findViewById(ViewIds.calling_cancel_btn);
        calledLayout = findViewById(ViewIds.called_layout);
        rejectButton = findViewById(ViewIds.reject_btn);
        acceptButton = findViewById(ViewIds.accept_btn);
        callStatusView = findViewById(ViewIds.call_status_txt);
        calleeAvatar = findViewById(ViewIds.iv_callee_avatar);
        callerAvatar = findViewById(ViewIds.iv_caller_avatar);

        // Reject on the incoming layout and cancel on the outgoing layout both end the call in the
        // same way.
        rejectButton.setOnClickListener(view -> hangUpCall());
        cancelButton.setOnClickListener(view -> hangUpCall());
        acceptButton.setOnClickListener(view -> acceptCall());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 处理cancel按键
     */
    private void hangUpCall() {
        // A tap before the service connects is silently ignored.
        if (coreServiceBound && coreService != null) {
            try {
                // Uses the manager's active chat id, not this screen's unstableChatId, as the
                // session to end.
                coreService.unstablechat_hangup(UserManager.getInstance().getUserMe().getJID(), remoteUser.getJID(), UnstableChatManager.getIntance().getmActiveUnstableChatID());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void acceptCall() {
        if (coreServiceBound && coreService != null) {
            try {
                // Accept is sent before the first heartbeat. Recording the time and the accepted
                // flag is what makes the 30-second check skip its hang-up.
                coreService.unstablechat_accept(UserManager.getInstance().getUserMe().getJID(), remoteUser.getJID(), UnstableChatManager.getIntance().getmActiveUnstableChatID());
                coreService.unstablechat_heart(UserManager.getInstance().getUserMe().getJID(), remoteUser.getJID(), UnstableChatManager.getIntance().getmActiveUnstableChatID());
                UnstableChatManager.getIntance().setmLastActiveMsgTime(System.currentTimeMillis());
                UnstableChatManager.getIntance().setAccepted(true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    //接收intent
    private void handleCallIntent(Intent intent) {
        if (intent == null) {
            Log.i("UnStableInCallScreen", "intent is null");
            if (null != wakeLock && wakeLock.isHeld()) {
                wakeLock.release();
            }
            getIBaseActivity().showToast(LocalizedStringUtil.getString(activityContext, StringIds.unstablechatcall_state_null));
            finish();
            return;
        } else {
            // The first intent creates the lock; later intents re-acquire the same non-counted
            // lock.
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                wakeLock = pm.newWakeLock(
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                                | PowerManager.ON_AFTER_RELEASE,
                        "UnStableInCallScreen:lockTag");
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire();
            } else {
                wakeLock.acquire();
            }
            if (null == screenLockHelper) {
                screenLockHelper = KeyguardHelper.getKeyguardManager(this);
                // Dismisses the keyguard while the call is shown. onStop locks it again.
                screenLockHelper.unlock();
            } else {
                screenLockHelper.unlock();
            }
        }
        UnStableCallInfo mUnStableCallInfo = intent.getParcelableExtra("unstablecallinfo_key");
        // An incomplete parcel returns without finishing, so the screen keeps whatever the
        // previous intent displayed.
        if (mUnStableCallInfo == null || mUnStableCallInfo.getJID() == null || mUnStableCallInfo.getState() == null) {
            Log.i("UnStableInCallScreen", "mUnStableCallInfo is null");
            if (null != wakeLock && wakeLock.isHeld()) {
                wakeLock.release();
            }
            return;
        }
        //如果当前unstableChatId为空，说明是oncreate的时候执行
        if (unstableChatId == null) {
            unstableChatId = mUnStableCallInfo.getUnStableChatID();
            Log.d("UnStableInCallScreen", "when oncreate ,this code will be executed");
        }
        //如果activity此时存活，那么onNewIntent一定会执行
        else {
            // The same chat id means this intent only updates the current screen in place.
            if (unstableChatId.equals(mUnStableCallInfo.getUnStableChatID())) {
                Log.d("UnStableInCallScreen", "when activity is exist,onNewIntent will be executed,unstableChatID is the same,this code will executed");
            }
            //会话id不同，直接退出，重新打开对应会话的界面
            else {
                Log.d("UnStableInCallScreen", "when activity is exist,onNewIntent will be executed,unstableChatID is not the same,this code will executed to make sure that the activity view is now unstableChatID's view");
                // For a different chat id a fresh screen is launched with the new info. With no
                // return here, this instance still runs the code below before it closes.
                finish();
                Intent intentMessage = new Intent();
                intentMessage.setClass(activityContext, UnStableInCallScreen.class);
                intentMessage.putExtra("unstablecallinfo_key", mUnStableCallInfo);
                intentMessage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intentMessage);
            }
        }
        callState = mUnStableCallInfo.getState();
        // A JID that is not among the contacts yields null, which closes the screen below.
        remoteUser = UserManager.getInstance().getUserIncontacters(mUnStableCallInfo.getJID());
        if (callState == null || remoteUser == null) {
            if (null != wakeLock && wakeLock.isHeld()) {
                wakeLock.release();
            }
            // Clears the call notification and resets to the outgoing layout before closing.
            NoticeManager.getInstance().clearUnstableAndUCallMessageNotify();
            cancelButton.setVisibility(View.VISIBLE);
            calledLayout.setVisibility(View.GONE);
            finish();
            return;
        }
        //调用状态
        callStatusView.setText(getStateText(this.callState, this));
        //收到邀请,先显示通话通知,30秒后未接听则自己挂断
        if ("callstate_recvinvite".equals(this.callState)) {
            // An invite that is not the manager's active chat finishes the screen, but the
            // notification and the timeout below are still set up for it.
            if (UnstableChatManager.getIntance().getmActiveUnstableChatID() == null
                    || !unstableChatId.equalsIgnoreCase(UnstableChatManager.getIntance().getmActiveUnstableChatID())) {
                Log.i("UnStableInCallScreen", "intent call id " + unstableChatId + ", managed active call id "
                        + UnstableChatManager.getIntance().getmActiveUnstableChatID() + ", finish");
                finish();
            }
            NoticeManager.getInstance().dispatchUnStableInCallNotify(mUnStableCallInfo);
            //30s后未接听则挂断
            timeoutSubscriber = new ResultObserver<Long>() {
                String chatId;
                String myJid, remoteJid;

                {
                    chatId = mUnStableCallInfo.getUnStableChatID();
                    myJid = UserManager.getInstance().getUserMe().getJID();
                    remoteJid = mUnStableCallInfo.getJID();
                }

                @Override
                public void onNext(Long aLong) {
                    // Hangs up only if all three conditions hold. For example, if the user
                    // accepted at second 12, isAccepted() is true at second 30 and the check only
                    // logs.
                    if (chatId.equalsIgnoreCase(UnstableChatManager.getIntance().getmActiveUnstableChatID())
                            && UnstableChatManager.getIntance().hasActiveUnstableChat(myJid, remoteJid)
                            && !UnstableChatManager.getIntance().isAccepted()) {
                        Log.i("UnStableInCallScreen", "CheckAcceptOutTime huangUp ");
                        hangUpCall();
                    }else {
                        Log.i("UnStableInCallScreen", "do not need check CheckAcceptOutTime or is not AcceptOutTime");
                    }
                }
            };
            // The timer emits once after 30 seconds on the io scheduler, so onNext, and any binder
            // call from hangUpCall, run off the main thread.
            Observable.timer(30L, TimeUnit.SECONDS, Schedulers.io())
                       .subscribe(timeoutSubscriber);
        }
        //拨打中
        if ("callstate_calling".equals(this.callState) ||
                "callstate_sendinvite_ok".equals(this.callState) ||
                "callstate_recvring".equals(this.callState)) {
            // Only the calling state posts a notification. sendinvite_ok and recvring only refresh
            // the views.
            if ("callstate_calling".equals(this.callState)) {
                NoticeManager.getInstance().dispatchUnStableInCallNotify(mUnStableCallInfo);
            }
            // On the outgoing side the local user is the caller and the remote user the callee.
            // The incoming branch below swaps them.
            GlideImageManager.getInstance().displayUserAvatar(remoteUser, calleeAvatar);
            GlideImageManager.getInstance().displayUserAvatar(UserManager.getInstance().getUserMe(), callerAvatar);
            callerNameView.setText(UserManager.getInstance().getUserMe().getNickName());
            calleeNameView.setText(remoteUser.getNickName());
            //呼出方通话界面的取消按键
            cancelButton.setVisibility(View.VISIBLE);
            //呼入方通话界面的挂断,接听和拒绝按键
            calledLayout.setVisibility(View.GONE);
        }
        //异常情况下的结束
        else if ("callstate_recvbusy".equals(this.callState) ||
                "callstate_recvrefuse".equals(this.callState) ||
                "callstate_recvcancle".equals(this.callState) ||
                "callstate_canncle".equals(this.callState) ||
                "callstate_recvring_outtime".equals(this.callState) ||
                "callstate_sendcancle_ok".equals(this.callState) ||
                "callstate_sendcancle_err".equals(this.callState) ||
                "callstate_recvaccept".equals(this.callState) ||
                "callstate_sendaccept_ok".equals(this.callState) ||
                "callstate_sendaccept_err".equals(this.callState)) {
            // Terminal states, including the accept results, all close after one second. The
            // status text set above stays visible for that second.
            NoticeManager.getInstance().clearUnstableAndUCallMessageNotify();
            finishAfterDelay(1000);
            if (null != wakeLock && wakeLock.isHeld()) {
                wakeLock.release();
            }
            return;
        }
        //有人呼入的时候显示
        else if ("callstate_recvinvite".equals(this.callState)) {
            // Reached only for recvinvite, because that state is absent from the two branches
            // above. The timeout block earlier is a separate if.
            cancelButton.setVisibility(View.GONE);
            calledLayout.setVisibility(View.VISIBLE);
            GlideImageManager.getInstance().displayUserAvatar(remoteUser, callerAvatar);
            GlideImageManager.getInstance().displayUserAvatar(UserManager.getInstance().getUserMe(), calleeAvatar);
            callerNameView.setText(remoteUser.getNickName());
            calleeNameView.setText(UserManager.getInstance().getUserMe().getNickName());
        }
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Restores the keyguard that handleCallIntent unlocked once the screen is no longer
        // visible.
        if (screenLockHelper != null)
            screenLockHelper.lock();
    }

    private final String getStateText(String state, Context c) {
        // Names longer than 8 characters are cut. For example, "ABCDEFGHIJ" becomes "ABCDEFGH...",
        // which is prefixed to the remote-side states below.
        String buddyName = remoteUser.getDisplayName();
        if (buddyName.length() > 8) {
            buddyName = buddyName.substring(0, 8) + "...";
        }
        if ("callstate_calling".equals(state)) {
            return LocalizedStringUtil.getString(c, StringIds.waiting_for_accept);
        }
        if ("callstate_sendinvite_ok".equals(state)) {
            return LocalizedStringUtil.getString(c, StringIds.unstablechatcall_state_connecting);
        }
        if ("callstate_canncle".equals(state)) {
            return LocalizedStringUtil.getString(c, StringIds.unstablechatcall_state_disconnected);
        }
        if ("callstate_recvring".equals(state)) {
            return LocalizedStringUtil.getString(c, StringIds.waiting_for_accept);
        }
        if ("callstate_recvinvite".equals(state)) {
            return LocalizedStringUtil.getString(c, StringIds.request_a_security_session);
        }
        if ("callstate_recvcancle".equals(state)) {
            return buddyName + LocalizedStringUtil.getString(c, StringIds.unstablechatcall_state_disconnected);
        }
        if ("callstate_recvrefuse".equals(state)) {
            return buddyName + LocalizedStringUtil.getString(c, StringIds.unstablechatcall_state_refuse);
        }
        if ("callstate_recvbusy".equals(state)) {
            return buddyName + LocalizedStringUtil.getString(c, StringIds.unstablechatcall_state_incall);
        }
        if ("callstate_recvring_outtime".equals(state)) {
            return buddyName + LocalizedStringUtil.getString(c, StringIds.no_response);
        }
        // States with no text, such as the accept results, give an empty status line.
        return "";
    }
}

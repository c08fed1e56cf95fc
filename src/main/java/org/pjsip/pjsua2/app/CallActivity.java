/*
 * Runs the full-screen call screen for one-to-one SIP calls and MCU conference calls, always
 * reading the live call from VoIpManager's current SipCall instead of keeping its own copy.
 * onCreate sorts the call by intent purpose and call type and builds the views. refreshUI then
 * fills in the avatar, names and control bar, and once media exists it passes pjsip CallInfo
 * through updateCallState and handleStateChanged. Later progress arrives as EventBus events,
 * mostly AKSipCallEvent, whose type number picks either a UI refresh or a finish. The flags
 * isTerminateCall and normalFinish, set before each finish(), let onDestroy choose between ending
 * the SIP session, keeping it behind a floating window, or just closing.
 */
package org.pjsip.pjsua2.app;

import ak.application.AKApplication;
import ak.im.module.Group;
import ak.im.module.IQException;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.ActivitySupport;
import ak.im.ui.activity.UserListActivity;
import im.ui.view.RippleBackgroundView;
import ak.im.uitls.AKCCheckPoint;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.ScreenUtils;
import ak.im.utils.StringUtils2;
import ak.im.utils.ValueConverter;
import app.smack.VoipUserSessionQueryIQ;
import ak.view.AKeyDialog;
import ak.view.CircleImageView;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

import ak.im.doc.DeviceUtils;

import ak.im.event.BluetoothScoEvent;
import event.CallNotFoundEvent;
import ak.im.event.CallPartyRemoval;
import ak.im.event.CallToastEvent;
import event.FinishConferenceEvent;
import ak.im.event.EndGroupCallEvent;
import event.LocalMuteEvent;
import event.NormalFinishEvent;
import ak.im.event.ToastEvent;
import ak.im.event.UserRef;

import app.res.AppContextHolder;
import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import ak.im.schedule.Schedulers;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import kotlin.jvm.functions.Function1;

import observer.ResultObserver;

import app.user.DisplayNameHelper;

import anim.ViewWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.XMPPConnection;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.VideoWindowHandle;

/**
 * The SurfaceTextureListener callbacks come only from the remote video TextureView, which is the
 * only surface registered in initView. As ProximityDirector, the activity tells CallSensorManager
 * when to track and receives the near/far reports.
 */
public class CallActivity extends ActivitySupport
        implements TextureView.SurfaceTextureListener, CallSensorManager.ProximityDirector {
    /**
     * Registered in onCreate for ACTION_CLOSE_SYSTEM_DIALOGS and unregistered in onDestroy. The
     * broadcast carries a "reason" extra, and only the home-key reason acts here. With overlay
     * permission the call stays visible as a floating window; without it, a snackbar offers a
     * shortcut to the overlay settings.
     */
    private android.content.BroadcastReceiver mHomeClick = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            Log.w(TAG, "home clicked, reason: " + reason);
            // A close-system-dialogs broadcast without a reason extra is ignored.
            if (TextUtils.isEmpty(reason)) {
                return;
            }
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                if (getIBaseActivity().ownFloatWindowPermission()) {
                    VoIpManager.getInstance().displayCallFloatWindow();
                } else {
                    getIBaseActivity().showSnackBar(LocalizedStringUtil.getString(context, StringIds.permission_deny_float_window), LocalizedStringUtil.getString(context, StringIds.go_setting), view ->
                            getIBaseActivity().gotoFloatingWindowSettings());
                }
            }
        }
    };
    private View mAccept;
    TextView mStateTextView;
    /**
     * The extra key and the reason values carried by ACTION_CLOSE_SYSTEM_DIALOGS; mHomeClick
     * compares against these.
     */
    private final static String SYSTEM_DIALOG_REASON_KEY = "reason";
    private final static String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private final static String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    /**
     * Intent extra key read in onCreate before initView. Passing false hides the collapse button,
     * and then the back key no longer collapses the screen either.
     */
    public static String showFloat = "showFloat";
    private String TAG = "VOIP-CallActivity";
    private View hangupView, buttonMute, loudspeakerView, floatButton, logoView, conferenceLayout, conferenceBarLayout;
    private View conferenceHangupView, mMuteView, mHandsfreeView, mInviteMemberView;
    private TextureView mPreviewSurface, mRemoteSurface;
    private TextView handsfressTxt;
    private TextView mTitleTxt, mNicknameTxt, mTimerTxt, mVideoCallees;
    private ImageView mVideoManageBtn, handsfreeBtn;
    private RecyclerView mRecyclerAudioMember;
    private CircleImageView mAvatar;
    private RippleBackgroundView mRippleView;
    /**
     * 是否为点对点呼叫
     */
    private boolean isP2PCall = false, isVideo = false;
    /**
     * The two usernames come from the current SipCall when one exists, otherwise from the intent
     * extras. mPurpose holds the "start_purpose" extra and is replaced by onNewIntent.
     */
    private String mCallerUsername, mPurpose, mCalleeUsername;
    private PowerManager localPowerManager = null;
    private PowerManager.WakeLock localWakeLock = null;
    /**
     * isTerminateCall tells onDestroy to end the SIP session rather than keep it behind a floating
     * window. isInviteTimeout is forwarded to the VoIpManager hang-up calls. Only the invite
     * timeout and manual hang-up set them to true; colapsoClick clears isTerminateCall.
     */
    private boolean isTerminateCall = false, isInviteTimeout = false;
    /**
     * The armed invite-timeout observer. cancelInviteTimeoutTask disposes it once the call is
     * accepted or the session is torn down.
     */
    private ResultObserver<Long> mConferenceInviteTimeOutSub;
    private CallSensorManager proximityManager;
    /**
     * True between onStart and onStop. The proximity manager reads it through
     * shouldActivateProximity.
     */
    private boolean isNeedDetectSensor = false;
    private VideoPreviewHandler previewHandler;
    /**
     * Child index in mRootView at which the video view that becomes the small window is
     * re-inserted after a swap in videoViewClick.
     */
    private int mSmallWindowViewIndex = 1;
    /**
     * Set by AKSipCallEvent type 8. Once true, a FinishConferenceEvent no longer stops the
     * conference.
     */
    boolean hadOneJoined = false;
    private RecyclerAdapter mAudioMemberAdapter;
    private RelativeLayout mRootView;
    /**
     * refreshUI skips all work while this is true.
     */
    private boolean inFinishing = false;
    private AKeyDialog dialog;
    private boolean showFloatButton = true;
    /**
     * -1 matches no Surface.ROTATION_* value, so the first call to handleOrientationChanged always
     * sends an orientation.
     */
    private int lastRotation = -1;
    /**
     * Set by the FinishConferenceEvent handler. It stops the disconnect branch of updateCallState
     * from closing the screen before the user answers the alert.
     */
    private boolean stopFinish = false;
    /**
     * Disposes the armed timeout and clears the field, so startInviteTimeout's null check lets a
     * new timeout be armed. Does nothing when no timeout is armed.
     */
    private void cancelInviteTimeoutTask() {
        if (mConferenceInviteTimeOutSub != null && !mConferenceInviteTimeOutSub.isDisposed()) {
            mConferenceInviteTimeOutSub.dispose();
            mConferenceInviteTimeOutSub = null;
        }
    }

    /**
     * Runs after initView in onCreate and must come before refreshUI, which needs the usernames
     * and the proximity manager. The wake lock is of the proximity-screen-off kind: while held,
     * the screen goes dark when something is close to the sensor. onProximityTrackingChanged
     * drives it and onStop releases it.
     */
    private void initVariables() {
        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        if (call == null) {
            mCallerUsername = getIntent().getStringExtra("call_er_key");
            mCalleeUsername = getIntent().getStringExtra("call_ee_key");
        } else {
            mCallerUsername = call.getCallUsername();
            mCalleeUsername = call.getCalleeUsername();
        }
        proximityManager = new CallSensorManager(this, this);
        localPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        localWakeLock = localPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                AKApplication.getAsimPackageName());
    }

    /**
     * Lets a small video view be dragged while still allowing taps. A view wider than half the
     * screen counts as the full-screen view and is never dragged. Each ACTION_MOVE shifts the view
     * by the finger's movement since the previous event, clamped to the screen minus the status
     * bar. ACTION_UP or CANCEL consumes the event only when the finger ends more than THRESHOLD
     * pixels from where it went down, so a drag does not also fire the click listener.
     */
    private static class MoveTouchListener implements View.OnTouchListener {

        float firstX, firstY, diffX, diffY;
        /**
         * lastX and lastY keep the ACTION_DOWN point for the tap test. THRESHOLD is measured in
         * raw screen pixels.
         */
        int lastX, lastY,
                THRESHOLD = 20;
        int windowWidth = ScreenUtils.screenWidth(),
                windowHeight = ScreenUtils.screenHeight() - ScreenUtils.getStatusBarHeight(AppContextHolder.get());

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Example: on a screen 1080 pixels wide, any view wider than 540 pixels is left to its
            // click listener.
            if (v.getWidth() > windowWidth >> 1) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    firstX = event.getRawX();
                    firstY = event.getRawY();
                    lastX = (int) firstX;
                    lastY = (int) firstY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    diffX = event.getRawX() - firstX;
                    diffY = event.getRawY() - firstY;
                    float moveX = v.getX() + diffX, moveY = v.getY() + diffY;
                    // Example: window width 1080, view width 360, candidate x 800. Since 800 + 360
                    // exceeds 1080, x becomes 720, which keeps the right edge on screen. A
                    // negative candidate is pinned to 0; the same rules apply vertically.
                    if (moveX + v.getWidth() > windowWidth && moveX > 0) {
                        moveX = windowWidth - v.getWidth();
                    } else if (moveX < 0) {
                        moveX = 0;
                    }
                    if (moveY + v.getHeight() > windowHeight && moveY > 0) {
                        moveY = windowHeight - v.getHeight();
                    } else if (moveY < 0) {
                        moveY = 0;
                    }
                    v.setX(moveX);
                    v.setY(moveY);
                    v.requestLayout();
                    // Resetting the reference point means the next move adds only the new
                    // movement; otherwise each event would re-add the whole distance dragged so
                    // far.
                    firstX = event.getRawX();
                    firstY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    // Example: down at (100,100) and up at (130,105) gives dx 30 > 20, so the
                    // event is consumed and no click fires. Up at (110,108) exceeds neither axis
                    // and falls through to default, returning false, so the click listener runs.
                    if (Math.abs(x - lastX) > THRESHOLD || Math.abs(y - lastY) > THRESHOLD) {
                        return true;
                    }
                default:
                    return false;
            }
            return false;
        }

    }

    /**
     * After one second on the io scheduler, sends a VoipUserSessionQueryIQ stanza over the current
     * XMPP connection. Nothing is sent if the activity is already finishing or there is no
     * connection, and any exception is only printed. onCreate calls this for conference calls.
     */
    private void clearConferenceRecord() {
        Observable.timer(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultObserver<Long>() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Long aLong) {
                        try {
                            Log.i(TAG, "do clearConferenceRecord " + isFinishing());
                            if (isFinishing()) {
                                return;
                            }
                            VoipUserSessionQueryIQ conferenceQueryIQ = new VoipUserSessionQueryIQ();
                            XMPPConnection connection = XMPPConnectionManager
                                    .ConnectionState.getInstance().getConnection();
                            if (connection == null) {
                                Log.w(TAG, "lwxcall not connect to server in clear all msg");
                                return;
                            }
                            connection.sendStanza(conferenceQueryIQ);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Shown to the conference caller on hang-up, and on an AKSipCallEvent type 3 from
     * "kick-owner". The dialog is built once and reused, and its listeners keep the call passed at
     * that first build. The first button leaves the conference list and hangs up, the second kicks
     * every other member and hangs up, the third only closes the dialog.
     */
    private void confCallerQuitSelection(SipCall call) {
        if (dialog == null) {
            View view = LayoutInflater.from(context).inflate(LayoutRes2.dialog_for_audio_conf, null);
            dialog = new AKeyDialog(this);
            dialog.setView(view).setViewWidth(236).setCanceledOnTouchOutside(true).show();
            view.findViewById(ViewIds.btn_1).setOnClickListener(v -> {
                Log.w(TAG, "normal quit the conference.");
                VoIpManager.getInstance().updateConferenceList(call.akeyCallId,
                        AppConfigManager.getInstance().getUsername(),
                        Akeychat.McuActionType.Leave);
                normalHangupCall(call);
                getIBaseActivity().dismissAlertDialog();
            });
            view.findViewById(ViewIds.btn_2).setOnClickListener(v -> {
                Log.w(TAG, "stop the entire conference");
                stopConference();
                normalHangupCall(call);
                getIBaseActivity().dismissAlertDialog();
            });
            view.findViewById(ViewIds.btn_3).setOnClickListener(v -> {
                dialog.dismiss();
            });
        }
        // Display goes through runOnUiThread, so this works from whatever thread the caller is on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    private void handleAcceptBtnInvisible() {
        mAccept.setVisibility(View.GONE);
    }

    private void updateStateText(String text) {
        mStateTextView.setText(text);
    }

    /**
     * Common exit for ending a call. P2P calls end through hungUpNewSipCall and conferences
     * through hungUpSipCall, both given the current isInviteTimeout and the cancel flag.
     * normalFinish is set before finish() so that onDestroy does not rebuild a floating window for
     * a call that no longer exists.
     */
    private void forceStopSipSession(String username, boolean isCancel) {
        if (isP2PCall) {
            VoIpManager.getInstance().hungUpNewSipCall(username, isInviteTimeout, isCancel);
        } else {
            VoIpManager.getInstance().hungUpSipCall(username, isInviteTimeout, isCancel);
        }
        normalFinish = true;
        finish();
    }

    /**
     * Called from onDestroy when isTerminateCall is set. A forced stop against mCalleeUsername
     * happens only when no current call remains, but the invite timeout is cancelled in every
     * case.
     */
    private void terminateSipSession() {
        SipCall call = VoIpManager.getInstance().getmCurrentCall();

        if (call == null) {
            forceStopSipSession(mCalleeUsername, false);
        }
        cancelInviteTimeoutTask();
    }


    /**
     * Arms a timeout of SipCall.INVITE_TIMEOUT seconds, replacing any armed one, and only while
     * there is no call or the call is not connected. When it fires on the main thread, it marks
     * the call as ended by timeout, lets VoIpManager handle the timeout for the callee, and
     * finishes; onDestroy then runs terminateSipSession.
     */
    private void startInviteTimeout() {
        cancelInviteTimeoutTask();
        SipCall call = VoIpManager.getInstance().getmCurrentCall();

        if (mConferenceInviteTimeOutSub == null && (call == null || !call.isConnected())) {
            mConferenceInviteTimeOutSub = new ResultObserver<Long>() {
                @Override
                public void onNext(Long aLong) {
                    isTerminateCall = true;
                    isInviteTimeout = true;
                    VoIpManager.getInstance().handleInviteTimeout(mCalleeUsername);
                    normalFinish = true;
                    finish();
                }
            };
            Observable.timer(SipCall.INVITE_TIMEOUT, TimeUnit.SECONDS, Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).
                    as(bindAutoDispose())
                    .subscribe(mConferenceInviteTimeOutSub);
        }
    }

    /**
     * Must run after onCreate sets isP2PCall, isVideo and showFloatButton. Those flags choose
     * between the P2P and conference variants of the timer and handsfree views, and decide whether
     * the float button is shown. Both video surfaces get a MoveTouchListener and the
     * videoViewClick click handler.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        mRootView = findViewById(ViewIds.root_view);
        conferenceHangupView = findViewById(ViewIds.conference_hangup);
        mRecyclerAudioMember = findViewById(ViewIds.rv_audio_member);
        mTitleTxt = findViewById(ViewIds.voip_title_txt);
        mStateTextView = findViewById(ViewIds.tv_voip_state);
        mPreviewSurface = findViewById(ViewIds.surfacePreviewCapture);
        mRemoteSurface = findViewById(ViewIds.surfaceIncomingVideo);
        mRemoteSurface.setSurfaceTextureListener(this);
        mPreviewSurface.setOnTouchListener(new MoveTouchListener());
        mRemoteSurface.setOnTouchListener(new MoveTouchListener());
        mPreviewSurface.setOnClickListener(this::videoViewClick);
        mRemoteSurface.setOnClickListener(this::videoViewClick);
        mVideoManageBtn = findViewById(ViewIds.video_conf_mg_img_btn);
        mVideoManageBtn.setOnClickListener(v -> {
            startActivity(new Intent(CallActivity.this, SipConferenceManageActivity.class));
        });
        mNicknameTxt = findViewById(ViewIds.nickname_txt);
        mVideoCallees = findViewById(ViewIds.video_callees_txt);
        mAvatar = findViewById(ViewIds.caller_avatar);
        mRippleView = findViewById(ViewIds.ripple_view);
        mRippleView.startRippleAnimation();
        mInviteMemberView = findViewById(ViewIds.voip_invite_view);
        mHandsfreeView = findViewById(ViewIds.voip_handsfree_view);
        mMuteView = findViewById(ViewIds.btn_mute);
        // P2P audio calls use the timer near the avatar; video and conference calls use the one in
        // the bottom bar.
        if (isP2PCall && !isVideo) {
            mTimerTxt = findViewById(ViewIds.timer_txt);
        } else {
            mTimerTxt = findViewById(ViewIds.bottom_timer_txt);
        }
        if (isP2PCall) {
            handsfressTxt = findViewById(ViewIds.button_loudspeaker_txt);
            handsfreeBtn = findViewById(ViewIds.button_loudspeaker_img);
        } else {
            handsfressTxt = findViewById(ViewIds.handsfree_txt);
            handsfreeBtn = findViewById(ViewIds.handsfree_btn);
        }
        // Handsfree starts selected. refreshHandsfreeView later sets it from the call's
        // loudspeaker state.
        handsfreeBtn.setSelected(true);
        handsfressTxt.setSelected(true);
        conferenceLayout = findViewById(ViewIds.invite_layout);
        floatButton = findViewById(ViewIds.show_float);
        floatButton.setOnClickListener(this::colapsoClick);
        buttonMute = findViewById(ViewIds.button_mute);
        loudspeakerView = findViewById(ViewIds.button_loudspeaker);
        hangupView = findViewById(ViewIds.buttonHangup);
        mAccept = findViewById(ViewIds.buttonAccept);
        conferenceBarLayout = findViewById(ViewIds.conference_bar_layout);
        if (!showFloatButton) {
            floatButton.setVisibility(View.GONE);
        }
        logoView = findViewById(ViewIds.logo_view);
    }


    /**
     * Fires once the remote TextureView has a SurfaceTexture, which refreshVideoWindow needs
     * before it can bind the video window.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.i(TAG, "surface changed");
        refreshVideoWindow();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Detaches the call's video window from the surface being destroyed. Returning true lets the
     * TextureView release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.i(TAG, "surface destroyed");
        hideRemoteVideoWindow();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Handles three cases. A call with a video window and outgoing video gets the remote surface
     * bound as its pjsip window, but only once the texture exists, otherwise
     * onSurfaceTextureAvailable does it later. A call without outgoing video hides both surfaces.
     * Anything else is only logged. Every case ends in refreshPreviewVideo.
     */
    private void refreshVideoWindow() {
        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        if (call != null && call.vidWin != null && call.isOutputVideo()) {
            Log.i(TAG, "let remote view visible");
            if (mRemoteSurface.getSurfaceTexture() != null) {
                // pjsip only accepts calls from threads registered with it, so the current thread
                // is registered before vidWin is touched.
                VoIpManager.getInstance().makeSureCurrentThreadIsRegisteredInPjSip();
                VideoWindowHandle videoWindowHandle = new VideoWindowHandle();
                videoWindowHandle.getHandle().setWindow(new Surface(mRemoteSurface.getSurfaceTexture()));
                try {
                    call.vidWin.setWindow(videoWindowHandle);
                } catch (Exception e) {
                    Log.w(TAG, "set vid window exception");
                    e.printStackTrace();
                }
            }
        } else if (call != null && !call.isOutputVideo()) {
            Log.i(TAG, "let remote view gone");
            if (mRemoteSurface.getVisibility() == View.VISIBLE) {
                mRemoteSurface.setVisibility(View.GONE);
            }
            if (mPreviewSurface.getVisibility() == View.VISIBLE) {
                mPreviewSurface.setVisibility(View.GONE);
            }
        } else {
            Log.i(TAG, "for some reason remote video do not display:" + call);
        }
        refreshPreviewVideo();
    }

    /**
     * Hides the remote view and gives pjsip a handle with a null window, so decoded video is no
     * longer drawn to a surface that is going away. The thread is registered first, as in
     * refreshVideoWindow.
     */
    private void hideRemoteVideoWindow() {
        mRemoteSurface.setVisibility(View.GONE);
        VoIpManager.getInstance().makeSureCurrentThreadIsRegisteredInPjSip();
        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        if (call != null && call.vidWin != null) {
            VoIpManager.getInstance().makeSureCurrentThreadIsRegisteredInPjSip();
            VideoWindowHandle videoWindowHandle = new VideoWindowHandle();
            videoWindowHandle.getHandle().setWindow(null);
            try {
                call.vidWin.setWindow(videoWindowHandle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies one CallInfo snapshot. Role 0 hides the accept button. The last SIP status code is
     * turned into state text, and then the invite state picks the layout change. If the status
     * code cannot be read, the method returns without changing anything.
     */
    private void updateCallState(CallInfo ci) {
        if (ci.getRole() == 0) {
            handleAcceptBtnInvisible();
        }
        int last_status_code = 0;
        try {
            last_status_code = ci.getLastStatusCode();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "we get last status code failed");
            return;
        }
        Log.i(TAG, "check ci state:" + ci.getState() + ",ci state text:" + ci.getStateText() + ",last status code:" + last_status_code +
                ",last reason:" + ci.getLastReason());

        handleStateChanged(last_status_code);
        // These are pjsip's invite states: 3 early, 4 connecting, 5 confirmed, 6 disconnected.
        // Connecting switches only P2P screens to the in-call layout, while confirmed switches
        // every call.
        if (ci.getState() == 4) {
            if (isP2PCall) {
                refreshViewAfterAccept();
            }

        } else if (ci.getState() == 3) {
            final SipCall call = VoIpManager.getInstance().getmCurrentCall();
            // In the early state, only the callee's control bar is redrawn.
            if (call != null && call.getCalleeUsername().equals(AppConfigManager.getInstance().getUsername())) {
                refreshControlBar(false);
            }
        } else if (ci.getState() == 5) {
            handleAcceptBtnInvisible();
            refreshViewAfterAccept();
        } else if (ci.getState() == 6) {
            // On disconnect, a conference call has its media stopped, is marked invalid, and is
            // dropped from VoIpManager. A 404 does not finish here, because handleStateChanged's
            // 404 branch closes the screen after two seconds. stopFinish holds the screen open
            // while the FinishConferenceEvent alert is showing.
            SipCall call = VoIpManager.getInstance().getmCurrentCall();
            if (call != null && call.isConference) {
                call.stopMedia();
                call.setCallValid(false);
                VoIpManager.getInstance().setCurrentCall(null);
            }
            if (404 == last_status_code) {
                handleStateChanged(last_status_code);
            } else {
                if(stopFinish) {
                    return;
                }
                normalFinish = true;
                finish();
            }
        }
    }

    /**
     * Maps a SIP status code to the state line. 100 (Trying) shows trying to the caller and
     * invite_call to the invitee. 180 (Ringing) shows ringing only to the caller of a
     * non-conference call. 403, 486, 603 and 500 each get their own text, and 486 also shows a
     * toast. 404 finishes after two seconds, and any other code clears the text.
     */
    @SuppressLint("CheckResult")
    private void handleStateChanged(int last_status_code) {
        if (100 == last_status_code) {
            SipCall call = VoIpManager.getInstance().getmCurrentCall();
            boolean isCaller = false;
            if (call != null) {
                // Counts as caller if the username matches either getCallUsername() or
                // getCaller().
                isCaller = AppConfigManager.getInstance().getUsername().equals(call.getCallUsername())
                        | AppConfigManager.getInstance().getUsername().equals(call.getCaller());
            }
            updateStateText(LocalizedStringUtil.getString(context, isCaller ?
                    StringIds.voip_state_trying : StringIds.invite_call));
        } else if (180 == last_status_code) {
            SipCall call = VoIpManager.getInstance().getmCurrentCall();
            String currentUsername = AppConfigManager.getInstance().getUsername();
            if (!call.isConference) {
                if (currentUsername.equals(call.getCallUsername()) || currentUsername.equals(call.getCaller())) {
                    updateStateText(LocalizedStringUtil.getString(context, StringIds.voip_state_ringing));
                    return;
                }
            }
            updateStateText(LocalizedStringUtil.getString(context, StringIds.invite_call));

        } else if (403 == last_status_code) {
            updateStateText(LocalizedStringUtil.getString(context, StringIds.voip_state_forbidden));
        } else if (486 == last_status_code) {
            updateStateText(LocalizedStringUtil.getString(context, StringIds.voip_state_busyhere));
            getIBaseActivity().showToast(StringIds.voip_state_busyhere);
        } else if (603 == last_status_code) {
            updateStateText(LocalizedStringUtil.getString(context, StringIds.passitive_cancel));
        } else if (last_status_code == 404) {
            updateStateText(LocalizedStringUtil.getString(context, StringIds.voip_state_not_found));
            // The two-second delay keeps the not-found text visible before the screen closes.
            // bindAutoDispose ties the timer to this activity.
            Observable.timer(2, TimeUnit.SECONDS, Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .as(bindAutoDispose()).subscribe(aLong -> {
                normalFinish = true;
                finish();
            });
        } else if (500 == last_status_code) {
            updateStateText(LocalizedStringUtil.getString(context, StringIds.voip_state_internal_server_error));
        } else {
            updateStateText("");
        }
    }

    /**
     * Adds the "u" prefix when it is missing: "1234" becomes "u1234", while "u1234" and null stay
     * as they are. refreshUI calls this before looking up the user.
     */
    private void correctCalledName() {
        if (mCalleeUsername != null && !mCalleeUsername.startsWith("u")) {
            mCalleeUsername = "u" + mCalleeUsername;
        }
    }

    /**
     * Matches the local conference roster to the members the MCU reports. Known parties are kept.
     * An unknown member is built from its user record, marked in the room, flagged as caller when
     * it matches the call username, added to callees and announced by toast. Members with no user
     * record are dropped. The member grid is refreshed where refreshViewAfterAccept made
     * mAudioMemberAdapter (audio conferences).
     */
    private void periodRefreshConfMembers() {
        Log.i(TAG, "periodically query mcu members and refresh the call screen.");
        VoIpManager.getInstance().queryMCUMember()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new ResultObserver<ArrayList<String>>() {
                    @Override
                    public void onNext(ArrayList<String> members) {
                        Log.i(TAG, "query entered members: " + members);
                        SipCall call = VoIpManager.getInstance().getmCurrentCall();
                        // nnn collects the reported members that end up as known parties, whether
                        // they existed before or were just created. Members without a user record
                        // are left out, so refreshConferenceStatus only sees names present in
                        // call.callees.
                        ArrayList<String> nnn = new ArrayList<>();
                        if (call != null) {
                            for (String member : members) {
                                CallParty party = call.getCallParty(member);
                                if (party == null) {
                                    Log.w(TAG, "cannot find call party: " + member);
                                    User user = UserManager.getInstance().getUserByName(member, true);
                                    if (user != null) {
                                        CallParty party1 = new CallParty();
                                        party1.nick = user.getNickName();
                                        party1.name = user.getName();
                                        party1.setInRoom(true);
                                        if (call.getCallUsername().equals(party1.name)) {
                                            party1.setCaller(true);
                                        }
                                        call.callees.add(party1);
                                        nnn.add(member);
                                        Log.w(TAG, "find a new member entered: " + user.getName());
                                        EventBusUtils.sendEvent(ToastEvent.newToastEvent(String.format(StringUtils2.getStrByResId(StringIds.x_enter_conf), party1.nick)));
                                    } else {
                                        Log.w(TAG, "cannot get user: " + member);
                                    }
                                } else {
                                    nnn.add(member);
                                }
                            }
                            call.refreshConferenceStatus(nnn, Boolean.TRUE);
                            if (mAudioMemberAdapter != null) {
                                mAudioMemberAdapter.refreshData(call.getCallPartyInConference(true));
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Set by the first refreshViewAfterAccept. Later confirmed states then skip re-registering the
     * timer text.
     */
    private boolean isConfirmed = false;

    /**
     * Set before each deliberate finish. If no call remains and this is still false in onDestroy,
     * the screen closed some other way, and a floating window is rebuilt from the usernames and
     * purpose.
     */
    private boolean normalFinish = false;

    /**
     * Sends the capture orientation to pjsip's video device manager, for the default capture
     * device of the account carrying this call: the main account for P2P, the MCU account for
     * conferences. Nothing is sent when the endpoint or account is missing, and exceptions are
     * only printed. A rotation equal to the last one is skipped.
     */
    private void handleOrientationChanged(int currentRotation) {
        if (lastRotation == currentRotation) {
            return;
        }
        lastRotation = currentRotation;
        Log.i(TAG, "Device orientation changed: " + currentRotation);
        // capture orientation passed to pjsip for each display rotation
        int oriT = 0;
        // ROTATION_0 maps to 4, ROTATION_90 to 1, ROTATION_180 to 2, ROTATION_270 to 3; any other
        // value leaves 0.
        switch (currentRotation) {
            case Surface.ROTATION_0:
                oriT = 4;
                break;
            case Surface.ROTATION_90:
                oriT = 1;
                break;
            case Surface.ROTATION_180:
                oriT = 2;
                break;
            case Surface.ROTATION_270:
                oriT = 3;
                break;
        }
        int capDev;
        if (VoIpManager.ep != null && VoIpManager.getInstance().getmAccount() != null && isP2PCall) {
            try {
                capDev = VoIpManager.getInstance().getmAccount().cfg.getVideoConfig().getDefaultCaptureDevice();
                VoIpManager.ep.vidDevManager().setCaptureOrient(capDev, oriT, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (VoIpManager.ep != null && VoIpManager.getInstance().getmMcuAccount() != null && !isP2PCall) {
            try {
                capDev = VoIpManager.getInstance().getmMcuAccount().cfg.getVideoConfig().getDefaultCaptureDevice();
                VoIpManager.ep.vidDevManager().setCaptureOrient(capDev, oriT, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * refreshUI also calls this directly when the call has a video window. The rotation is read
     * from the default display, not from newConfig.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        handleOrientationChanged(rotation);
    }

    @Override
    public boolean shouldActivateProximity() {
        return isNeedDetectSensor;
    }

    /**
     * Near acquires the screen-off wake lock and far releases it. Nothing happens without a
     * current call or when the lock is already in the requested state, so repeated near reports do
     * not stack acquisitions.
     */
    @Override
    public void onProximityTrackingChanged(boolean detected) {
        SipCall ci = VoIpManager.getInstance().getmCurrentCall();
        if (ci == null) {
            Log.w(TAG, "current call is null");
            return;
        }
        if (detected) {
            // Acquire proximity lock; screen will turn off if user close to phone
            if (localWakeLock.isHeld()) return;
            localWakeLock.acquire();
        } else {
            // Release proximity lock
            if (!localWakeLock.isHeld()) return;
            // With reference counting off, a single release() frees the lock however many times it
            // was acquired.
            localWakeLock.setReferenceCounted(false);
            localWakeLock.release();
        }
    }

    /**
     * Hides the floating window because the full screen is showing again. The adapter exists only
     * after an audio conference layout was built, so this refreshes the member grid. If the call
     * disappeared while the screen was away, it shows a toast and ends the session.
     */
    @Override
    protected void onResume() {
        super.onResume();
        VoIpManager.getInstance().hideCallFloatWindow();
        if (mAudioMemberAdapter != null) {
            SipCall call = VoIpManager.getInstance().getmCurrentCall();
            if (call != null) {
                mAudioMemberAdapter.refreshData(call.getCallPartyInConference(true));
            } else {
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, StringIds.voip_conf_gone)));
                forceStopSipSession(mCalleeUsername, false);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isNeedDetectSensor = true;
        proximityManager.startTracking();
    }

    /**
     * Hides both video surfaces, stops and releases proximity tracking, and releases the wake
     * lock. Because reference counting is switched off first, release() does not throw even when
     * the lock is not held.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isNeedDetectSensor = false;
        mPreviewSurface.setVisibility(View.GONE);
        mRemoteSurface.setVisibility(View.GONE);
        proximityManager.stopTracking();
        proximityManager.release(0);
        localWakeLock.setReferenceCounted(false);
        localWakeLock.release();
    }

    private long mClickTime = 0;

    /**
     * A one-second debounce shared by mute, camera, collapse, accept, handsfree and small-window
     * taps. It returns false and keeps the old timestamp when less than 1000 ms have passed since
     * the last accepted click. Example: accept at 5000 ms, mute at 5600 is rejected, mute at 6100
     * is accepted. Because the debounce is shared, one button also blocks the others for that
     * second.
     */
    private boolean checkClick() {
        if (System.currentTimeMillis() - mClickTime < 1000) {
            return false;
        }
        mClickTime = System.currentTimeMillis();
        return true;
    }

    /**
     * A tap on the full-size video view (wider than half the screen) toggles the control bar and
     * is not debounced. A tap on the small view swaps the two: the small view grows to full
     * screen, then the other view is re-inserted as a 120×160 dp window at the bottom right, 200
     * dp above the bottom. The preview is narrower than the remote view exactly when the preview
     * is the small one.
     */
    public void videoViewClick(View view) {
        if (view.getWidth() > mScreenWidth >> 1) {
            if (isControlBarVisible) {
                hideControlBar(false);
            } else {
                displayControlBar();
            }
            return;
        }
        if (!checkClick()) return;
        Log.i(TAG, "do video click window");
        if (mPreviewSurface.getWidth() < mRemoteSurface.getWidth()) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPreviewSurface.getLayoutParams();
            Log.i(TAG, "1-l:" + lp.width + ",h:" + lp.height + ",left:" + mPreviewSurface.getLeft() + ",top:" + mPreviewSurface.getTop()
                    + ",right:" + mPreviewSurface.getRight() + ",bottom:" + mPreviewSurface.getBottom() + "，v-w:" + mPreviewSurface.getWidth() + ",v-h:" + mPreviewSurface.getHeight());
            ViewWrapper wrapper = new ViewWrapper(mPreviewSurface);
            PropertyValuesHolder w = PropertyValuesHolder.ofInt("width", mPreviewSurface.getWidth(), mScreenWidth);
            PropertyValuesHolder h = PropertyValuesHolder.ofInt("height", mPreviewSurface.getHeight(), getIBaseActivity().getScreenHeight() - getIBaseActivity().getStatusBarHeight());
            PropertyValuesHolder margin = PropertyValuesHolder.ofInt("marginBottom", lp.bottomMargin, 0);
            PropertyValuesHolder X = PropertyValuesHolder.ofFloat("XMustBePositive", mPreviewSurface.getX(), 0);
            PropertyValuesHolder Y = PropertyValuesHolder.ofFloat("YMustBePositive", mPreviewSurface.getY(), 0);

            // ViewWrapper animates y, x, bottom margin, width and height together over
            // videoWindowAnimTime ms. The target height is the screen height minus the status bar.
            ObjectAnimator slideAnimator = ObjectAnimator.ofPropertyValuesHolder(wrapper, Y, X, margin, w, h);
            slideAnimator.setDuration(videoWindowAnimTime);
            slideAnimator.setInterpolator(new DecelerateInterpolator());
            slideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    //animator.start()之后回调

                    Log.i(TAG, "before anim start check x:" + mPreviewSurface.getX() + ",y:" + mPreviewSurface.getY());
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    //动画结束
                    Log.i(TAG, "after anim end check x:" + mPreviewSurface.getX() + ",y:" + mPreviewSurface.getY());
                    // Removing and re-adding the view moves it to child index
                    // mSmallWindowViewIndex, which fixes its drawing order. The parent check
                    // matters because adding a view that still has a parent throws
                    // IllegalStateException.
                    mRootView.removeView(mRemoteSurface);
                    if (mRemoteSurface.getParent() == null) {
                        mRootView.addView(mRemoteSurface, mSmallWindowViewIndex);
                        mRemoteSurface.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ValueConverter.dip2px(120), ValueConverter.dip2px(160));
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.setMargins(0, 0, 0, ValueConverter.dip2px(200));
                        mRemoteSurface.setLayoutParams(layoutParams);
                        ViewGroup.MarginLayoutParams lp = new RelativeLayout.LayoutParams(mScreenWidth, getIBaseActivity().getScreenHeight() - getIBaseActivity().getStatusBarHeight());
                        lp.setMargins(0, 0, 0, 0);
                        mPreviewSurface.setLayoutParams(lp);
                        Log.i(TAG, "check-1 big view left:" + mPreviewSurface.getLeft() + ",top:" + mPreviewSurface.getTop()
                                + ",x:" + mPreviewSurface.getX() + ",y:" + mPreviewSurface.getY() + ",w:" + mPreviewSurface.getWidth() + ",h:" + mPreviewSurface.getHeight());
                    }
                }

                // A cancelled swap restarts from a clone aimed at the same wrapper, so the swap
                // completes and onAnimationEnd still fixes the layout.
                @Override
                public void onAnimationCancel(Animator animation) {
                    Log.i(TAG, "anim cancel-1");
                    //动画取消
                    //需要重新启动动画
                    //复制原动画
                    ObjectAnimator animatorCopy = slideAnimator.clone();
                    //设置动画目标
                    animatorCopy.setTarget(wrapper);
                    //重新启动动画
                    animatorCopy.start();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    Log.i(TAG, "anim-1 re");
                    //动画重复
                }
            });
            slideAnimator.start();
        } else {
            // Mirror of the branch above with the roles reversed: the remote view grows and the
            // preview becomes the small window.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRemoteSurface.getLayoutParams();
            Log.i(TAG, "2-l:" + lp.width + ",h:" + lp.height + ",left:" + mRemoteSurface.getLeft() + ",top:" + mRemoteSurface.getTop()
                    + ",right:" + mRemoteSurface.getRight() + ",bottom:" + mRemoteSurface.getBottom() + "，v-w:" + mRemoteSurface.getWidth() + ",v-h:" + mRemoteSurface.getHeight());
            ViewWrapper wrapper = new ViewWrapper(mRemoteSurface);
            PropertyValuesHolder w = PropertyValuesHolder.ofInt("width", mRemoteSurface.getWidth(), mScreenWidth);
            PropertyValuesHolder h = PropertyValuesHolder.ofInt("height", mRemoteSurface.getHeight(), getIBaseActivity().getScreenHeight() - getIBaseActivity().getStatusBarHeight());
            PropertyValuesHolder margin = PropertyValuesHolder.ofInt("marginBottom", lp.bottomMargin, 0);
            PropertyValuesHolder X = PropertyValuesHolder.ofFloat("XMustBePositive", mRemoteSurface.getX(), 0);
            PropertyValuesHolder Y = PropertyValuesHolder.ofFloat("YMustBePositive", mRemoteSurface.getY(), 0);

            ObjectAnimator slideAnimator = ObjectAnimator.ofPropertyValuesHolder(wrapper, Y, X, margin, w, h);
            slideAnimator.setDuration(videoWindowAnimTime);
            slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            slideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    //animator.start()之后回调
                    Log.i(TAG, "anim-2 start");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    //动画结束
                    mRootView.removeView(mPreviewSurface);
                    if (mPreviewSurface.getParent() == null) {
                        mRootView.addView(mPreviewSurface, mSmallWindowViewIndex);

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ValueConverter.dip2px(120), ValueConverter.dip2px(160));
                        layoutParams.setMargins(0, 0, 0, ValueConverter.dip2px(200));
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        mPreviewSurface.setLayoutParams(layoutParams);
                        mPreviewSurface.setVisibility(View.VISIBLE);
                        ViewGroup.MarginLayoutParams lp = new RelativeLayout.LayoutParams(mScreenWidth, getIBaseActivity().getScreenHeight() - getIBaseActivity().getStatusBarHeight());
                        lp.setMargins(0, 0, 0, 0);
                        mRemoteSurface.setLayoutParams(lp);
                        Log.i(TAG, "check-2 big view left:" + mRemoteSurface.getLeft() + ",top:" + mRemoteSurface.getTop()
                                + ",x:" + mRemoteSurface.getX() + ",y:" + mRemoteSurface.getY() + ",w:" + mRemoteSurface.getWidth() + ",h:" + mRemoteSurface.getHeight());
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    //动画取消
                    Log.i(TAG, "anim cancel-2");
                    //需要重新启动动画
                    //复制原动画
                    ObjectAnimator animatorCopy = slideAnimator.clone();
                    //设置动画目标
                    animatorCopy.setTarget(wrapper);
                    //重新启动动画
                    animatorCopy.start();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    Log.i(TAG, "anim-2 re");
                    //动画重复
                }
            });
            slideAnimator.start();
        }
    }

    /**
     * Duration in milliseconds of the swap animation in videoViewClick.
     */
    private int videoWindowAnimTime = 1000;
    /**
     * A local camera preview is shown only for non-conference calls that send video. One
     * VideoPreviewHandler is reused while that holds. Otherwise it is deactivated and dropped, so
     * the next video phase creates a new one bound to the call current at that point. Without a
     * call nothing changes.
     */
    public void refreshPreviewVideo() {
        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        if (call == null) {
            Log.w(TAG, "current video is null do not display preview video view");
            return;
        }
        if (!call.isConference && call.isOutputVideo()) {
            if (previewHandler == null) {
                previewHandler = new VideoPreviewHandler(call, mPreviewSurface);
            }
            previewHandler.videoPreviewActive = true;
            if (mPreviewSurface.getVisibility() == View.GONE) {
                mPreviewSurface.setVisibility(View.VISIBLE);
            }
            Log.i(TAG, "display preview video view");
        } else {
            if (previewHandler != null) {
                previewHandler.videoPreviewActive = false;
                if (mPreviewSurface.getVisibility() == View.VISIBLE) {
                    mPreviewSurface.setVisibility(View.GONE);
                }
                previewHandler = null;
            }
            Log.w(TAG, "illegal status ,do not display preview video view ");
        }
    }

    /**
     * Switches to the in-call layout, reached from the confirmed state and from the P2P connecting
     * state. Audio conferences get a four-column member grid whose adapter is created once and
     * refilled later; video conferences and P2P calls hide the grid. It then removes the invite
     * UI, cancels the timeout, syncs the video, camera and handsfree views, starts the call timer
     * once, shows the control bar and updates the proximity mode.
     */
    private void refreshViewAfterAccept() {
        final SipCall call = VoIpManager.getInstance().getmCurrentCall();
        if (call != null && call.isConference) {
            mTitleTxt.setText(call.subject);
            if (!call.isOutputVideo()) {
                if (mAudioMemberAdapter == null) {
                    ArrayList<CallParty> userInfo = call.getCallPartyInConference(true);
                    mAudioMemberAdapter = new RecyclerAdapter(this, userInfo);
                }
                // A long press on a member opens a dialog with two actions: switch that member's
                // audio output, and kick the member. The label reads voip_mute while output is on
                // and voip_cancel_mute while it is off. Items not tagged with a CallParty, or
                // without user info, open nothing.
                mAudioMemberAdapter.mLongClick = v -> {
                    Object targetObject = v.getTag();
                    if (targetObject instanceof CallParty) {
                        CallParty party = (CallParty) targetObject;
                        User user = UserManager.getInstance().getUserInfoByName(party.name);
                        if (user != null) {
                            AKeyDialog dialog = new AKeyDialog(this);
                            LinearLayout linearLayout = new LinearLayout(this);
                            int btnH = ValueConverter.dip2px(48);
                            linearLayout.setOrientation(LinearLayout.VERTICAL);

                            TextView t = new TextView(this);
                            boolean isMute = party.isOutAudio();
                            if (isMute) {
                                t.setText(LocalizedStringUtil.getString(context, StringIds.voip_mute));
                            } else {
                                t.setText(LocalizedStringUtil.getString(context, StringIds.voip_cancel_mute));
                            }

                            t.setBackgroundResource(DrawableRes2.btn_rect_white_selector);
                            t.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                            t.setHeight(btnH);
                            t.setPadding(ValueConverter.dip2px(15), 0, 0, 0);
                            AkeyChatUtils.setTextColor(t, ColorRes2.gray);
                            t.setOnClickListener(v1 -> {
                                dialog.dismiss();
                                // The party's flag is flipped locally first, so the value sent to
                                // VoIpManager equals !isMute.
                                party.setOutAudio(!isMute);
                                VoIpManager.getInstance().ctrlConferenceMemberAudioOutputSwitch(user.getName(), party.isOutAudio());
                            });

                            TextView t1 = new TextView(this);
                            t1.setPadding(ValueConverter.dip2px(15), 0, 0, 0);
                            t1.setBackgroundResource(DrawableRes2.btn_rect_white_selector);
                            t1.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                            t1.setText(LocalizedStringUtil.getString(context, StringIds.voip_hungup));
                            t1.setHeight(btnH);
                            t1.setOnClickListener(v1 -> {
                                dialog.dismiss();
                                VoIpManager.getInstance().kickMemberFormSipConference(user.getName());
                                mAudioMemberAdapter.notifyDataSetChanged();
                            });

                            AkeyChatUtils.setTextColor(t1, ColorRes2.gray);
                            linearLayout.addView(t);
                            linearLayout.addView(t1);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.ensure), v12 -> dialog.dismiss());
                            dialog.setContentView(linearLayout);
                            dialog.show();
                        }
                    }
                    return true;
                };
                mRecyclerAudioMember.setAdapter(mAudioMemberAdapter);
                mRecyclerAudioMember.setLayoutManager(new GridLayoutManager(this, 4));
                mRecyclerAudioMember.setVisibility(View.VISIBLE);
            } else {
                Log.i(TAG, "hide member-2");
                mRecyclerAudioMember.setVisibility(View.GONE);
            }
        } else {
            Log.i(TAG, "hide member-1");
            mRecyclerAudioMember.setVisibility(View.GONE);
        }
        conferenceLayout.setVisibility(View.GONE);
        cancelInviteTimeoutTask();
        findViewById(ViewIds.invite_hint_tv).setVisibility(View.GONE);
        mVideoCallees.setVisibility(View.GONE);
        refreshControlBar(false);
        if (call != null && call.isOutputVideo() && mRemoteSurface.getVisibility() == View.GONE) {
            mRemoteSurface.setVisibility(View.VISIBLE);
            refreshVideoWindow();
        } else if (call != null && !call.isOutputVideo()) {
            if (previewHandler != null) {
                previewHandler.videoPreviewActive = false;
                mPreviewSurface.setVisibility(View.GONE);
                previewHandler = null;
            }
            hideRemoteVideoWindow();
        }
        refreshAvatarAndNickAfterAccept();
        refreshVideoCameraView();
        if (call != null) {
            // Re-applies the call's current loudspeaker setting to the audio route, then mirrors
            // it on the handsfree button.
            call.setLoudspeaker(call.isLoudspeaker());
            refreshHandsfreeView();
        }
        // The timer text is registered with VoIpManager only on the first pass. The call's own
        // isStartTimer flag keeps the timer from restarting when a new CallActivity attaches to a
        // call that is already running.
        if (!isConfirmed) {
            mTimerTxt.setVisibility(View.VISIBLE);
            mStateTextView.setVisibility(View.GONE);
            VoIpManager.getInstance().registerTimerTxt(mTimerTxt);
            if (call != null && !call.isStartTimer()) {
                call.setStartTimer(true);
                VoIpManager.getInstance().startTimer();
            }

        }
        isConfirmed = true;
        displayControlBar();
        proximityManager.updateProximitySensorMode();
    }

    /**
     * Ends the ringing animation. The avatar and nickname block is hidden for video calls and
     * audio conferences and stays for P2P audio.
     */
    private void refreshAvatarAndNickAfterAccept() {
        mRippleView.stopRippleAnimation();
        mRippleView.setVisibility(View.GONE);
        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        if (call != null && call.isOutputVideo()) {
            findViewById(ViewIds.avatar_nick_layout).setVisibility(View.GONE);
        } else if (call != null && call.isConference && !call.isOutputVideo()) {
            findViewById(ViewIds.avatar_nick_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Before media, handsfree and mute show only for the caller; once media exists they show for
     * everyone. The invite button shows only to the caller of a conference with media, and
     * conferences hide the logo. newRefreshControlBar then lays out the button rows.
     */
    private void refreshControlBar(boolean hideAll) {
        final SipCall call = VoIpManager.getInstance().getmCurrentCall();
        if (AppConfigManager.getInstance().getUsername().equals(mCallerUsername)) {
            mHandsfreeView.setVisibility(View.VISIBLE);
            mMuteView.setVisibility(View.VISIBLE);
        } else {
            mHandsfreeView.setVisibility(View.GONE);
            mMuteView.setVisibility(View.GONE);
        }
        if (call != null) {
            if (call.isConference && call.hasMedia() && AppConfigManager.getInstance().getUsername().equals(call.getCallUsername())) {
                mInviteMemberView.setVisibility(View.VISIBLE);
            } else {
                mInviteMemberView.setVisibility(View.GONE);
            }
            if (call.hasMedia()) {
                mHandsfreeView.setVisibility(View.VISIBLE);
                mMuteView.setVisibility(View.VISIBLE);
            }
            if (call.isConference) {
                logoView.setVisibility(View.GONE);
            }
        } else {
            mInviteMemberView.setVisibility(View.GONE);
        }

        newRefreshControlBar(hideAll);
    }

    /**
     * P2P: the caller gets hang-up, mute and speaker, the callee gets accept and hang-up, and once
     * media starts everyone gets the caller's row. Conference: the caller gets the conference bar,
     * an invitee gets accept and hang-up with invite and settings hidden, and once media starts
     * only the conference bar and conference hang-up remain. hideAll finally hides hang-up and
     * mute.
     */
    private void newRefreshControlBar(boolean hideAll) {
        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        boolean isCaller = AppConfigManager.getInstance().getUsername().equals(mCallerUsername);
        conferenceBarLayout.setVisibility(View.GONE);
        boolean startMedia = call != null && call.hasMedia();
        conferenceHangupView.setVisibility(View.GONE);
        if (isP2PCall) {
            if (isCaller) {
                mAccept.setVisibility(View.GONE);
                hangupView.setVisibility(View.VISIBLE);
                buttonMute.setVisibility(View.VISIBLE);
                loudspeakerView.setVisibility(View.VISIBLE);
            } else {
                mAccept.setVisibility(View.VISIBLE);
                hangupView.setVisibility(View.VISIBLE);
                buttonMute.setVisibility(View.GONE);
                loudspeakerView.setVisibility(View.GONE);
            }
            if (startMedia) {
                mAccept.setVisibility(View.GONE);
                hangupView.setVisibility(View.VISIBLE);
                buttonMute.setVisibility(View.VISIBLE);
                loudspeakerView.setVisibility(View.VISIBLE);
            }
        } else {
            if (isCaller) {
                conferenceBarLayout.setVisibility(View.VISIBLE);
                mAccept.setVisibility(View.GONE);
                hangupView.setVisibility(View.GONE);
                buttonMute.setVisibility(View.GONE);
                loudspeakerView.setVisibility(View.GONE);
            } else {
                mAccept.setVisibility(View.VISIBLE);
                hangupView.setVisibility(View.VISIBLE);
                buttonMute.setVisibility(View.GONE);
                loudspeakerView.setVisibility(View.GONE);
                mInviteMemberView.setVisibility(View.GONE);
                findViewById(ViewIds.conference_set_layout).setVisibility(View.GONE);

            }
            if (startMedia) {
                mAccept.setVisibility(View.GONE);
                hangupView.setVisibility(View.GONE);
                buttonMute.setVisibility(View.GONE);
                loudspeakerView.setVisibility(View.GONE);
                conferenceBarLayout.setVisibility(View.VISIBLE);
                conferenceHangupView.setVisibility(View.VISIBLE);
            }
        }
        if (hideAll) {
            hangupView.setVisibility(View.GONE);
            buttonMute.setVisibility(View.GONE);
        }
    }


    /**
     * The camera toggle's selected state follows the outgoing-video flag, and the root turns black
     * while video is sent. getColor(int) on the activity needs API level M, so older devices go
     * through the resources. This method never restores the background; refreshUI sets bg_call.
     */
    private void refreshVideoCameraView() {
        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        if (call == null) {
            Log.w(TAG, "nothing call");
            return;
        }
        boolean isOutputVideo = call.isOutputVideo();
        TextView cameraView = findViewById(ViewIds.voip_camera_txt);
        if (isOutputVideo) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mRootView.setBackgroundColor(getColor(ColorRes2.black));
            } else {
                mRootView.setBackgroundColor(getResources().getColor(ColorRes2.black));
            }
        }
        cameraView.setSelected(isOutputVideo);
    }

    /**
     * Toggles the microphone mute through VoIpManager, starting from the call's current local-mute
     * flag, then redraws both sets of mute controls.
     */
    public void muteClick(final View view) {
        if (checkClick()) {
            SipCall call = VoIpManager.getInstance().getmCurrentCall();
            if (call == null) {
                Log.w(TAG, "empty call");
                return;
            }
            VoIpManager.getInstance().setVoIPIsMute(!call.isLocalMute());
            refreshMuteView();
        }
    }

    /**
     * True while the bar is on screen or a hide is pending. hideControlBar sets it when scheduling
     * and clears it when the slide-out ends or is cancelled.
     */
    private boolean isControlBarVisible = true;

    /**
     * In video calls, if the bar is visible or a hide is pending, this only schedules a hide in
     * three seconds. If the bar's top is exactly at the screen height, meaning fully slid out, it
     * slides up by its own height over 500 ms, shows the timer instead of the state text, then
     * schedules the hide. Example: screen 2000 px and bar 300 px, so y animates from 2000 to 1700.
     */
    private void displayControlBar() {
        if (isControlBarVisible) {
            hideControlBar(true);
            return;
        }
        View view = findViewById(ViewIds.voip_control_bar);
        if (view == null) {
            Log.w(TAG, "empty view");
            return;
        }
        float y = view.getY();
        int statusBarHeight = 0;
        int screenHeight = getIBaseActivity().getScreenHeight() + statusBarHeight;
        Log.i(TAG, "before display control bar check y:" + y + ",screen-h:" + getIBaseActivity().getScreenHeight() + ",status bar height:" + statusBarHeight +
                ",is equal:" + (screenHeight == y));
        if (screenHeight == y) {
            ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(view, "Y", screenHeight, screenHeight - view.getHeight());
            slideAnimator.setDuration(500);
            slideAnimator.start();
            mStateTextView.setVisibility(View.GONE);
            mTimerTxt.setVisibility(View.VISIBLE);
        }
        hideControlBar(true);
    }

    @SuppressLint("CheckResult")
    private void hideControlBar(boolean isDelay) {
        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        if (call == null || !call.isOutputVideo()) {
            Log.i(TAG, "null or is audio so do not hide it");
            return;
        }
        isControlBarVisible = true;
        Observable.timer(isDelay ? 3 : 0, TimeUnit.SECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(aLong -> {
                    View view = findViewById(ViewIds.voip_control_bar);
                    if (view == null) {
                        Log.w(TAG, "illegal view ");
                        return;
                    }
                    if (!isControlBarVisible)
                        return;
                    if (call != null && !call.isOutputVideo()) {
                        return;
                    }
                    ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(view, "Y", view.getY(), getIBaseActivity().getScreenHeight() - 0);
                    slideAnimator.setDuration(500);
                    slideAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            //animator.start()之后回调
                            isControlBarVisible = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isControlBarVisible = false;
                            if (!call.isOutputVideo()) {
                                displayControlBar();
                            }
                        }


                        @Override
                        public void onAnimationCancel(Animator animation) {
                            isControlBarVisible = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    slideAnimator.start();
                    mTimerTxt.setVisibility(View.GONE);
                });

    }

    /**
     * Switches outgoing video through VoIpManager, inverting the call's current flag, then redraws
     * the camera toggle; subject to the shared debounce.
     */
    public void videoCameraOnOffSwitch(View v) {
        if (checkClick()) {
            SipCall call = VoIpManager.getInstance().getmCurrentCall();
            if (call == null) {
                Log.w(TAG, "nothing call");
                return;
            }
            VoIpManager.getInstance().setVoIPIsOutPutVideo(!call.isOutputVideo());
            refreshVideoCameraView();
        }
    }

    /**
     * Collapses the call into the floating window, which needs overlay permission; without it a
     * hint is shown and nothing closes. Clearing isTerminateCall makes onDestroy keep the call
     * running and show the floating window. The back key goes through here.
     */
    public void colapsoClick(View v) {
        Log.w(TAG, "collapse clicked.");
        if (!getIBaseActivity().ownFloatWindowPermission()) {
            getIBaseActivity().showFloatWindowLimitHint();
            return;
        }
        if (checkClick()) {
            Log.w(TAG, "collapse to finish.");
            isTerminateCall = false;
            finish();
        }
    }

    /**
     * Writes an AKCCheckPoint entry with event "1", stores the call id and uptime in acceptInfo,
     * and starts an MCU member query for a conference without media. The real accept lives in
     * func. It runs at once when RECORD_AUDIO is granted, or after a runtime request when
     * handlePermissionDenied says one is needed; a refusal cancels the session. onCreate calls
     * this with null when need_auto_accept is set.
     */
    @SuppressLint("CheckResult")
    public void acceptCall(View view) {
        Log.debug(TAG, "acceptCall start");
        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        try {
            if (call != null) {
                boolean isConference = call.isConference;
                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                    {
                        put("t", isConference ? "1" : "0");
                        put("e", "1");
                        put("username", call.getCallUsername());
                        put("id", call.akeyCallId);
                    }
                }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_VOIP_EVENT.getValue());
                VoIpManager.getInstance().acceptInfo = new Pair<>(call.akeyCallId, SystemClock.uptimeMillis());
                if (isConference && !call.hasMedia()) {
                    VoIpManager.getInstance().queryMcuMember(call.akeyCallId, false)
                            .subscribeOn(Schedulers.io()).subscribe();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // P2P calls are accepted directly. Conferences query the MCU members first: an empty list
        // means the conference is over, and an alert whose confirm button hangs up is shown.
        // Otherwise the user's own party is marked in the room, statuses are refreshed and the
        // call accepted. A failed query finishes the screen. The function returns its argument
        // unchanged.
        Function1 func = event -> {
            SipCall call1 = VoIpManager.getInstance().getmCurrentCall();
            if (call1 == null) {
                Log.w(TAG, "call is null");
                return event;
            }
            if (!call1.isConference) {
                VoIpManager.getInstance().acceptNewSipCall();
                handleAcceptBtnInvisible();
                return event;
            }
            Log.i(TAG, "there is a conference call we need get member");
            VoIpManager.getInstance().queryMCUMember()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(bindAutoDispose())
                    .subscribe(new ResultObserver<ArrayList<String>>() {
                        @Override
                        public void onError(Throwable e) {
                            normalFinish = true;
                            finish();
                        }

                        @Override
                        public void onNext(ArrayList<String> members) {
                            Log.i(TAG, "query entered members: " + members);
                            if (members == null || members.size() == 0) {
                                String alertStr = LocalizedStringUtil.getString(context, StringIds.lng_sipmcu_ended);
                                String sures = LocalizedStringUtil.getString(context, StringIds.ensure);
                                getIBaseActivity().showAlertDialog(alertStr, sures, v -> normalHangupCall(call1), true);
                            } else {
                                SipCall call2 = VoIpManager.getInstance().getmCurrentCall();
                                if (call2 != null) {
                                    CallParty owner = call2.getCallParty(AppConfigManager.getInstance().getUsername());
                                    // The user's own party is expected to be in the call's party
                                    // list here.
                                    owner.setInRoom(true);
                                    call2.refreshConferenceStatus(members);
                                }
                                VoIpManager.getInstance().acceptSipCall();
                                handleAcceptBtnInvisible();
                            }
                        }
                    });
            return event;
        };

        if (checkClick()) {
            Log.debug(TAG, "acceptCall check");
            if (AkeyChatUtils.judgeThePermission(Manifest.permission.RECORD_AUDIO)) {
                Log.debug(TAG, "acceptCall do");
                func.invoke("");
            } else {
                boolean needCheck = AkeyChatUtils.handlePermissionDenied(getIBaseActivity(),
                        LocalizedStringUtil.getString(context, StringIds.boxtalk_request_audio, AKApplication.getAppName()),
                        Manifest.permission.RECORD_AUDIO, true);
                Log.debug(TAG, "acceptCall handlePermissionDenied " + needCheck);
                if (needCheck) {
                    AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.RECORD_AUDIO, false);
                    getIBaseActivity().getRxPermissions().request(Manifest.permission.RECORD_AUDIO)
                            .subscribe(aBoolean -> {
                                // A refused microphone request ends the session as a cancel, with
                                // isCancel true.
                                if (!aBoolean) {
                                    forceStopSipSession(mCalleeUsername, true);
                                    finish();
                                } else {
                                    func.invoke("");
                                }
                            });
                }
            }
        }
    }

    /**
     * Manual hang-up. With no call, or a call that has media, an AKCCheckPoint event is written
     * only when the waiting-caller id is non-empty, which happens only when no call exists. A call
     * without media logs event "2" and, for conferences, fires a member query. Then the conference
     * caller gets the quit-or-stop choice, while everyone else is removed from the conference list
     * and hangs up.
     */
    public void hungupCall(View view) {
        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        Log.i(TAG, "hung up manually ， call is " + (call == null));
        try {
            if (call == null || call.hasMedia()) {
                String event = "7";
                String callUsername = "";
                boolean isConference = false;
                String mWaitingCallerPartInfoId = "";
                if (call != null) {
                    isConference = call.isConference;
                    callUsername = call.getCallUsername();
                    event = AppConfigManager.getInstance().getUsername().equals(callUsername) ? "7" : "8";
                } else {
                    callUsername = AppConfigManager.getInstance().getUsername();
                    VoIpManager.WaitingCallerPartInfo mWaitingCallerPartInfo = VoIpManager.getInstance().getmWaitingCall();
                    if (mWaitingCallerPartInfo != null) {
                        mWaitingCallerPartInfoId = mWaitingCallerPartInfo.id;
                    }
                }
                boolean finalIsConference = isConference;
                String finalChangeCode = event;
                String finalCallUsername = callUsername;
                String mWaitingCallerPartInfoId1 = mWaitingCallerPartInfoId;
                if (!TextUtils.isEmpty(mWaitingCallerPartInfoId)) {
                    AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                        {
                            put("t", finalIsConference ? "1" : "0");
                            put("e", finalChangeCode);
                            put("username", finalCallUsername);
                            put("id", mWaitingCallerPartInfoId1);
                        }
                    }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_VOIP_EVENT.getValue());
                }
            } else {
                boolean isConference = call.isConference;
                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                    {
                        put("t", isConference ? "1" : "0");
                        put("e", "2");
                        put("username", call.getCallUsername());
                        put("id", call.akeyCallId);
                    }
                }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_VOIP_EVENT.getValue());
                if (isConference) {
                    VoIpManager.getInstance().queryMcuMember(call.akeyCallId, false)
                            .subscribeOn(Schedulers.io()).subscribe();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set before either path so that onDestroy terminates the session, and so the hang-up
        // calls receive isInviteTimeout as true.
        isTerminateCall = true;
        isInviteTimeout = true;
        if (call != null && call.isConference && AppConfigManager.getInstance().getUsername().equals(call.getCaller())) {
            Log.i(TAG, "I am the conference caller.");
            confCallerQuitSelection(call);
        } else {
            if (call != null) {
                VoIpManager.getInstance().updateConferenceList(call.akeyCallId,
                        AppConfigManager.getInstance().getUsername(),
                        Akeychat.McuActionType.Leave);
            }
            normalHangupCall(call);
        }
    }

    /**
     * The hang-up counts as a cancel only when the timer never started, this side is the callee
     * and the call was never acked. Example: a callee declining while it rings gives isCancel
     * true; after the timer starts it gives false.
     */
    private void normalHangupCall(SipCall call) {
        boolean isCancel = false;
        if (call != null) {
            Log.w(TAG, "normal hang up call: " + call.getId() + ", callee " + call.isCallee() +
                    ", acked " + call.isAcked() + ", started " + call.isStartTimer());
            if (!call.isStartTimer() && call.isCallee() && !call.isAcked()) {
                isCancel = true;
            }
        }
        normalFinish = true;
        forceStopSipSession(mCalleeUsername, isCancel);
    }


    /**
     * Ignored while getCurrentAudioMode() returns true. Without a call, it only flips the button
     * state and passes the new value to VoIpManager.test. With a call, the speaker toggles only
     * when the state text equals STATE_CONFIRMED, and exceptions from getInfo are swallowed.
     */
    public void handsfreeViewClick(View view) {
        boolean isBlueActivate = getIBaseActivity().getCurrentAudioMode();
        Log.d(TAG, "current mode is:" + isBlueActivate);
        if (isBlueActivate) {
            Log.d(TAG, "current mode is forbidden");
        } else if (checkClick()) {
            SipCall call = VoIpManager.getInstance().getmCurrentCall();
            if (call == null) {
                boolean curSelect = handsfreeBtn.isSelected();
                handsfreeBtn.setSelected(!curSelect);
                handsfressTxt.setSelected(!curSelect);
                VoIpManager.getInstance().test(!curSelect);
                Log.w(TAG, "nothing call");
                return;
            }
            try {
                CallInfo ci = call.getInfo();
                if (VoIpManager.STATE_CONFIRMED.equals(ci.getStateText())) {
                    call.setLoudspeakerMode(!call.isLoudspeaker());
                    refreshHandsfreeView();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * If the fields were never set, it falls back to the conference handsfree ids.
     */
    private void refreshHandsfreeView() {
        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        if (call == null) {
            Log.w(TAG, "nothing call");
            return;
        }
        boolean isLoudSpeaker = call.isLoudspeaker();
        if (handsfressTxt == null) {
            handsfressTxt = findViewById(ViewIds.handsfree_txt);
        }
        if (handsfreeBtn == null) {
            handsfreeBtn = findViewById(ViewIds.handsfree_btn);
        }
        handsfreeBtn.setSelected(isLoudSpeaker);
        handsfressTxt.setSelected(isLoudSpeaker);
    }

    /**
     * Both the P2P and the conference mute controls are updated, with text switching between
     * voip_mute and voip_cancel_mute, so whichever row is visible matches the call.
     */
    private void refreshMuteView() {
        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        if (call == null) {
            Log.w(TAG, "nothing call");
            return;
        }
        boolean isMute = call.isLocalMute();
        TextView muteTxt1 = findViewById(ViewIds.button_mute_txt);
        ImageView muteBtn1 = findViewById(ViewIds.button_mute_img);
        TextView muteTxt = findViewById(ViewIds.mute_txt);
        ImageView muteBtn = findViewById(ViewIds.mute_btn);
        muteBtn1.setSelected(isMute);
        muteTxt1.setSelected(isMute);
        muteBtn.setSelected(isMute);
        muteTxt.setSelected(isMute);
        muteTxt1.setText(getString(isMute ? StringIds.voip_cancel_mute : StringIds.voip_mute));
        muteTxt.setText(getString(isMute ? StringIds.voip_cancel_mute : StringIds.voip_mute));
        Log.i(TAG, "refreshMuteView: isMute——" + isMute);
    }

    /**
     * Fills the screen for the current state and returns true when it is closing, which makes
     * onCreate stop early. Calls without a conference show the other party. Conferences show the
     * group or caller identity and, for invitees, the callee list and an invite timeout.
     * Afterwards the control bar is laid out, and a valid call with media gets orientation and
     * state applied. AKSipCallEvent type 11 and onNewIntent call it again.
     */
    private boolean refreshUI() {
        if (inFinishing) {
            Log.w(TAG, "will finish soon, do not need to refresh UI.");
            return true;
        }
        VoIpManager.getInstance().makeSureCurrentThreadIsRegisteredInPjSip();
        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        boolean hideAll = true;

        // Any screen without a conference call takes the P2P layout, including one with no call at
        // all.
        if (isP2PCall || call == null || !call.isConference) {
            conferenceLayout.setVisibility(View.GONE);
            Log.i(TAG, "is p2p sip call");
            if (AppConfigManager.getInstance().getUsername().equals(mCallerUsername)) {
                // On the caller's side, a missing callee name is filled in from the call; when the
                // name is known, the caller name is written into the call instead.
                if (mCalleeUsername == null) {
                    if (call != null) {
                        mCalleeUsername = call.getCalleeUsername();
                    }
                } else {
                    if (call != null) {
                        call.setCallUsername(mCallerUsername);
                    }
                }
                correctCalledName();
                User calleeUser = UserManager.getInstance().getUserInfoByName(mCalleeUsername);
                GlideImageManager.getInstance().displayUserAvatar(calleeUser, mAvatar);
                mNicknameTxt.setText(DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(calleeUser));
            } else {
                correctCalledName();
                User callerUser = UserManager.getInstance().getUserInfoByName(mCallerUsername);
                // The callee's screen closes when the caller has no user record, and true tells
                // onCreate to stop.
                if (callerUser == null) {
                    mNicknameTxt.setText("");
                    normalFinish = true;
                    finish();
                    Log.w(TAG, "illegal caller info stop ui");
                    return true;
                } else {
                    mNicknameTxt.setText(DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(callerUser));
                    GlideImageManager.getInstance().displayUserAvatar(mCallerUsername, mAvatar);
                }
            }
            mVideoManageBtn.setVisibility(View.GONE);
            mVideoCallees.setVisibility(View.GONE);
            findViewById(ViewIds.invite_hint_tv).setVisibility(View.GONE);
            if (AppConfigManager.getInstance().getUsername().equals(mCallerUsername)) {
                handleAcceptBtnInvisible();
            }
            // A push-incoming screen with no SIP call yet shows neither accept nor hang-up, and
            // hideAll stays true. In the else branch a push-incoming purpose implies the call is
            // non-null.
            if ("voip_p2p_push_incoming".equals(mPurpose) && call == null) {
                hangupView.setVisibility(View.GONE);
                mAccept.setVisibility(View.GONE);
            } else {
                if ("voip_p2p_push_incoming".equals(mPurpose) && call.hasMedia()) {
                    hangupView.setVisibility(View.VISIBLE);
                    mAccept.setVisibility(View.VISIBLE);
                }
                hideAll = false;
            }
        } else {
            conferenceLayout.setVisibility(View.VISIBLE);
            boolean hasGroup = false;
            if (!TextUtils.isEmpty(call.simpleGroupName)) {
                Group group = GroupManager.getInstance().getGroupBySimpleName(call.simpleGroupName);
                if (group != null) {
                    GlideImageManager.getInstance().displayGroupAvatar(group, mAvatar);
                    mNicknameTxt.setText(group.getNickName());
                    hasGroup = true;
                }
            }
            if (!hasGroup) {
                if (AppConfigManager.getInstance().getUsername().equals(mCallerUsername)) {
                    User user = UserManager.getInstance().getUserMe();
                    GlideImageManager.getInstance().displayUserAvatar(user, mAvatar);
                    mNicknameTxt.setText(DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(user));
                } else {
                    User callerUser = UserManager.getInstance().getUserInfoByName(mCallerUsername);
                    if (callerUser != null) {
                        mNicknameTxt.setText(DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(callerUser));
                    } else {
                        mNicknameTxt.setText("");
                    }
                    GlideImageManager.getInstance().displayUserAvatar(mCallerUsername, mAvatar);
                }
            }
            Log.i(TAG, "is not p2p sip call");
            String caller = call.getCallUsername();
            if (!AppConfigManager.getInstance().getUsername().equals(caller)) {
                mTitleTxt.setText(LocalizedStringUtil.getString(context, StringIds.conf_sub_xx, call.subject));
                // The callee text is a header line, then the caller in x_caller form, then every
                // other callee on its own line. Example: caller A with callees A, B, C gives
                // header, A as caller, B, C.
                StringBuilder allMemeberNick = new StringBuilder();
                ArrayList<CallParty> callParties = call.callees;
                if (callParties.size() > 0) {
                    allMemeberNick.append(LocalizedStringUtil.getString(context, StringIds.callees_x));
                    allMemeberNick.append("\n");
                }
                for (CallParty party : callParties) {
                    if (caller.equals(party.name)) {
                        allMemeberNick.append(String.format(LocalizedStringUtil.getString(context, StringIds.x_caller), party.nick));
                    }
                }
                for (CallParty party : callParties) {
                    Log.i(TAG, "we get video conf member nick" + party.nick);
                    if (!caller.equals(party.name)) {
                        allMemeberNick.append("\n");
                        allMemeberNick.append(party.nick);
                    }
                }
                SpannableString ss = new SpannableString(allMemeberNick.toString());
                // The color span covers only the header's length, not the names.
                if (callParties.size() > 0) {
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ccffffff")), 0,
                            LocalizedStringUtil.getString(context, StringIds.callees_x).length(),
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                mVideoCallees.setText(ss);
                // Invitees get a timeout that ends the screen if the invite is never answered.
                startInviteTimeout();
                mVideoManageBtn.setVisibility(View.GONE);
            } else {
                mVideoCallees.setVisibility(View.GONE);
                findViewById(ViewIds.invite_hint_tv).setVisibility(View.GONE);
                VoIpManager.getInstance().isSupportVideoMcu();
            }
            hideAll = false;
        }
        refreshControlBar(hideAll);
        // Orientation and state are applied only to a valid call with media; otherwise the timer
        // stays hidden.
        if (call != null && call.isCallValid() && call.hasMedia()) {
            Log.i(TAG, "call is not null and has media");
            if (call.vidWin != null) {
                onConfigurationChanged(getResources().getConfiguration());
            }
            try {
                CallInfo ci = call.getInfo();
                if (ci != null) {
                    updateCallState(ci);
                } else {
                    Log.w(TAG, "call info is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mTimerTxt.setVisibility(View.GONE);
            Log.i(TAG, "call is null or has not media:" + call);
        }
        View unsecLayout = findViewById(ViewIds.ll_ep_call);
        unsecLayout.setVisibility(View.GONE);
        AKeyManager.isSecurity();
        mRootView.setBackgroundResource(DrawableRes2.bg_call);
        return false;
    }

    public void inviteClick(View view) {
        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        if (call != null) {
            Intent intent = new Intent(this, UserListActivity.class);
            intent.putExtra("purpose", "voip_invite");
            if (!TextUtils.isEmpty(call.simpleGroupName)) {
                intent.putExtra("aim_group", call.simpleGroupName);
            }
            startActivity(intent);
        } else {
            Log.w(TAG, "current call is null");
        }
    }

    /**
     * The back key never closes the screen directly. It collapses into the floating window when
     * the float button is allowed, and is swallowed otherwise.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.w(TAG, "on key back down.");
            if (showFloatButton) {
                colapsoClick(floatButton);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Other audio and any earlier call screen are closed first. The title feature is requested
     * before any content is set. EventBus registration happens before super.onCreate. Then the
     * purpose is classified, and initView, initVariables and refreshUI run in that order, followed
     * by the outgoing invite or the waiting text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DeviceUtils.maybeStopOtherMusic(this);
        Log.i(TAG, "check ak-call " + hashCode());
        AKApplication.closeCallActivity();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        doNotRefreshTitle = true;
        getIBaseActivity().requestFullScreenAndLayoutStable(false);
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        // From API level S, BLUETOOTH_CONNECT is a runtime permission. Bluetooth is initialised
        // after a grant, after a request error, when the permission is already held, or directly
        // on older levels; a denial leaves it uninitialised.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                getIBaseActivity().getRxPermissions().request(Manifest.permission.BLUETOOTH_CONNECT).
                        subscribe(new ResultObserver<Boolean>() {
                            @Override
                            public void onError(Throwable throwable) {
                                throwable.printStackTrace();
                                getIBaseActivity().initBluetooth();
                                Log.i(TAG, "Bluetooth failed " + throwable.getMessage());
                            }

                            @Override
                            public void onNext(Boolean isGranted) {
                                Log.i(TAG, "Bluetooth permission is $it");
                                if (isGranted) {
                                    getIBaseActivity().initBluetooth();
                                }
                            }
                        });
            } else {
                getIBaseActivity().initBluetooth();
            }
        } else {
            getIBaseActivity().initBluetooth();
        }

        Log.i(TAG, "check ak-call2");
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        AkeyChatUtils.registerNewReceiver(this, mHomeClick, homeFilter);
        // Lets the call screen appear over the lock screen, wake the display and keep it on, with
        // a translucent status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(LayoutRes2.activity_call);
        mPurpose = getIntent().getStringExtra("start_purpose");
        Log.i(TAG, "call purpose " + mPurpose);
        int purpose = 0;
        inFinishing = false;
        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        // The three P2P purposes set isP2PCall. Restore needs a valid call or it finishes at once,
        // and it sets purpose to 1 so no invite timeout is armed. Any current non-conference call
        // forces the P2P layout whatever the purpose.
        if ("voip_p2p_call".equals(mPurpose) ||
                "voip_p2p_incoming".equals(mPurpose)
                || "voip_p2p_push_incoming".equals(mPurpose)) {
            isP2PCall = true;
        } else if ("voip_restore_call_ui".equals(mPurpose)) {

            if (call == null || !call.isCallValid()) {
                Log.w(TAG, "call is null restore your sister");
                normalFinish = true;
                finish();
                return;
            }
            isP2PCall = true;
            if (call.isConference) {
                isP2PCall = false;
            }
            purpose = 1;
        }
        if (call != null && !call.isConference) {
            isP2PCall = true;
        }
        //在intent中如果key值隐藏掉float按钮，那么就不存在显示了
        showFloatButton = getIntent().getBooleanExtra(showFloat, true);
        int type = getIntent().getIntExtra("call_type_key", -1);
        isVideo = !(type == 1 || type == -1); // 1 or -1 means audio, any other type video
        // initView depends on isP2PCall and isVideo, and initVariables must precede refreshUI,
        // which uses the usernames and the proximity manager.
        initView();
        initVariables();
        Log.i(TAG, "will refresh ui in oncreate " + mCalleeUsername + "," + isP2PCall + ",purpose is " + mPurpose);
        if (refreshUI()) {
            return;
        }
        // P2P with no call: push-incoming and restore-from-null screens wait for the SIP call, and
        // every other P2P screen is the outgoing side, so it sends the invite here.
        if (isP2PCall) {
            if (call == null) {
                if ("voip_p2p_push_incoming".equals(mPurpose) ||
                        getIntent().getBooleanExtra("restore_from_null_call", false)) {
                    updateStateText(LocalizedStringUtil.getString(context, StringIds.waiting_answer) + "...");
                } else {
                    sendVoIPInvite(isVideo, mCalleeUsername);
                }
            } else {
                updateStateText(LocalizedStringUtil.getString(context, StringIds.invite_voip_float));
            }
        } else {
            mStateTextView.setVisibility(View.GONE);
        }
        if (purpose == 0) {
            startInviteTimeout();
        }
        if (call != null && call.isConference) {
            clearConferenceRecord();
        }
        if (getIntent().getBooleanExtra("need_auto_accept", false)) {
            acceptCall(null);
        }
        AKApplication.clearAllNotices();
    }

    /**
     * Sends the invite IQ to the user's JID as a video or audio call. IQException failures become
     * events OFFLINE→5, SERVER_INTERNAL_ERR→6 and TIMEOUT→7, then the current call, ringtone and
     * push waiting task are cleared; the event handler shows a toast and finishes. Other errors
     * are only logged.
     */
    private void sendVoIPInvite(boolean isVideo, String username) {
        final String jid = StringUtils2.getJidByName(username);
        Akeychat.VoIPType type = isVideo ? Akeychat.VoIPType.VideoCall : Akeychat.VoIPType.AudioCall;
        VoIpManager.getInstance().sendVoIPInvite(jid, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new ResultObserver<Akeychat.VoipInviteResponse>() {

                    @Override
                    public void onComplete() {
                        Log.i(TAG, "invite complete");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Log.w(TAG, "invite exception:" + throwable.getMessage());
                        if (throwable instanceof IQException) {
                            int statusCode = ((IQException) throwable).status_code;
                            if (statusCode == IQException.OFFLINE) {
                                EventBusUtils.sendEvent(new AKSipCallEvent(5,
                                        null, "send-offline"));
                            } else if (statusCode == IQException.SERVER_INTERNAL_ERR) {
                                EventBusUtils.sendEvent(new AKSipCallEvent(6,
                                        null, "send-inerr"));
                            } else if (statusCode == IQException.TIMEOUT) {
                                EventBusUtils.sendEvent(new AKSipCallEvent(7,
                                        null, "send-timeout"));
                            }
                            VoIpManager.getInstance().setCurrentCall(null);
                            VoIpManager.getInstance().stopRingtone(true);
                            VoIpManager.getInstance().clearVoIPPushWaitingTask();
                        }
                    }

                    @Override
                    public void onNext(Akeychat.VoipInviteResponse response) {
                        Log.i(TAG, "voip invite success:" + response.getResult());
                        String text = LocalizedStringUtil.getString(context, StringIds.voip_state_trying);
                        // A response without the desktop-support flag triggers, after one second,
                        // the same cleanup followed by event 13.
                        if (!response.hasSupportDestkop()) {
                            Observable.timer(1, TimeUnit.SECONDS, Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread()).
                                    as(bindAutoDispose())
                                    .subscribe(aLong -> {
                                        VoIpManager.getInstance().setCurrentCall(null);
                                        VoIpManager.getInstance().stopRingtone(true);
                                        VoIpManager.getInstance().clearVoIPPushWaitingTask();
                                        EventBusUtils.sendEvent(new AKSipCallEvent(13,
                                                null, "handle-notify-notsupportserver"));
                                    });
                            return;
                        }
                        Akeychat.OpBaseResult result = response.getResult();
                        // A nonzero return code triggers, after one second, the cleanup followed
                        // by event 14 carrying the server's description. Return code 30008 also
                        // sends a P2P audio AKCallInfo record with status "reject".
                        if (result.getReturnCode() != 0) {
                            Observable.timer(1, TimeUnit.SECONDS, Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread()).as(bindAutoDispose())
                                    .subscribe(new ResultObserver<Long>() {
                                        @Override
                                        public void onNext(Long aLong) {
                                            //取消呼叫记录呗
                                            VoIpManager.getInstance().setCurrentCall(null);
                                            VoIpManager.getInstance().stopRingtone(true);
                                            VoIpManager.getInstance().clearVoIPPushWaitingTask();
                                            AKSipCallEvent event = new AKSipCallEvent(14,
                                                    null, "handle-notify-invitefailed");
                                            event.description = result.getDescription();
                                            EventBusUtils.sendEvent(event);
                                        }
                                    });
                            if (result.getReturnCode() == 30008) {
                                AKCallInfo akCallInfo = new AKCallInfo();
                                akCallInfo.setCallType("audio_p2p");
                                akCallInfo.setCallee(username);
                                akCallInfo.setCaller(AppConfigManager.getInstance().getUsername());
                                akCallInfo.setCallStatus("reject");
                                VoIpManager.getInstance().sendSipCallMessage(akCallInfo);
                            }
                        } else {
                            // On success the state line changes to trying, and a waiting-caller
                            // id, if present, is logged to AKCCheckPoint.
                            updateStateText(text);
                            VoIpManager.WaitingCallerPartInfo info = VoIpManager.getInstance().getmWaitingCall();
                            if (info != null) {
                                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                                    {
                                        put("t", "0");
                                        put("e", "0");
                                        put("username", username);
                                        put("c", "1");
                                        put("id", info.id);
                                    }
                                }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_VOIP_EVENT.getValue());
                            }
                        }
                    }
                });
    }

    /**
     * Only the purpose is re-read; the usernames and call kind stay as set in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mPurpose = intent.getStringExtra("start_purpose");
        Log.i(TAG, "on new intent,purpose:" + mPurpose);
        refreshUI();
    }

    /**
     * Receiver and EventBus are unregistered first. With isTerminateCall set, the SIP session
     * ends. Otherwise a valid call continues in the floating window; with no call and no normal
     * finish, a floating window is rebuilt from the usernames and purpose. Bluetooth is torn down
     * last.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(mHomeClick);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        Log.w(TAG, "destroy and terminate call: " + isTerminateCall + "," + mPurpose);
        if (isTerminateCall) {
            terminateSipSession();
        } else {
            SipCall call = VoIpManager.getInstance().getmCurrentCall();
            if (call != null && call.isCallValid()) {
                if (getIBaseActivity().ownFloatWindowPermission()) {
                    VoIpManager.getInstance().displayCallFloatWindow();
                } else {
                    Log.w(TAG, "permission denied for float window");
                }
            }
            if (call == null && !normalFinish) {
                if (getIBaseActivity().ownFloatWindowPermission()) {
                    VoIpManager.getInstance().displayCallFloatWindow(mCallerUsername, mCalleeUsername, mPurpose);
                } else {
                    Log.w(TAG, "permission denied for float window");
                }
            }
        }
        getIBaseActivity().destroyBlue();
    }

    /**
     * nick is the display name of the call's caller and is used only in toasts. Types 5, 6, 7, 10,
     * 12, 13 and 14 show a toast and finish. Types 1, 2 and 3 act only on the call whose
     * akeyCallId matches. Type 4 carries CallInfo, 100 re-queries members, 8, 9 and 101 refresh
     * the grid, and 11 reruns refreshUI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AKSipCallEvent event) {
        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        User callParty = null;
        String nick = null;
        if (call != null) {
            callParty = UserManager.getInstance().getUserInfoByName(call.getCallUsername());
            if (callParty != null) {
                nick = DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(callParty);
            }
        }


        Log.i(TAG, "receive ak sip event:" + event.getType());
        switch (event.getType()) {
            case 5:
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, StringIds.offline_pls_try_later)));
                normalFinish = true;
                finish();
                break;
            case 10:
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.network_unreachable_call_disconnect_auto));
                normalFinish = true;
                finish();
                break;
            case 6:
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, StringIds.server_error_try_later)));
                normalFinish = true;
                finish();
                break;
            case 12:
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.other_app_accept));
                normalFinish = true;
                finish();
                break;
            case 7:
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, StringIds.call_timeout)));
                normalFinish = true;
                finish();
                break;
            case 1:
                if (call == null) {
                    Log.w(TAG, "current call is null");
                    return;
                }
                if (!call.akeyCallId.equals(event.callId)) {
                    Log.w(TAG, "not current call,cur id:" + call.akeyCallId + ",other id:" + event.callId);
                    return;
                }
                // Audio control: the mute views are redrawn, and only non-callers get a toast, the
                // resume hint when event.value is true and the control hint otherwise.
                refreshMuteView();
                if (call.getCallUsername().equals(AppConfigManager.getInstance().getUsername())) {
                    Log.w(TAG, "i'm caller ignore a  toast");
                    return;
                }
                if (!TextUtils.isEmpty(nick)) {
                    if (event.value) {
                        getIBaseActivity().showToast(String.format(LocalizedStringUtil.getString(context, StringIds.x_voip_audio_resume_ctrl_hint), nick));
                    } else {
                        getIBaseActivity().showToast(String.format(LocalizedStringUtil.getString(context, StringIds.x_voip_audio_ctrl_hint), nick));
                    }
                }
                break;
            case 2:
                if (call == null) {
                    Log.w(TAG, "current call is null");
                    return;
                }
                if (!call.akeyCallId.equals(event.callId)) {
                    Log.w(TAG, "not current call,cur id:" + call.akeyCallId + ",other id:" + event.callId);
                    return;
                }
                refreshVideoCameraView();
                if (call.getCallUsername().equals(AppConfigManager.getInstance().getUsername())) {
                    Log.w(TAG, "i'm caller ignore v  toast");
                    return;
                }
                if (!TextUtils.isEmpty(nick)) {
                    getIBaseActivity().showToast(String.format(LocalizedStringUtil.getString(context, StringIds.x_voip_video_ctrl_hint), nick));
                }
                break;
            case 3:
                if (call == null) {
                    Log.w(TAG, "current call is null");
                    return;
                }
                if (!call.akeyCallId.equals(event.callId)) {
                    Log.w(TAG, "not current call,cur id:" + call.akeyCallId + ",other id:" + event.callId);
                    return;
                }
                // A kick from the owner offers the quit-or-stop choice instead of ending the call.
                // Other type 3 events end the session and show a non-caller the kick or
                // conference-stopped hint depending on eventSource.
                if (event.eventSource.equals("kick-owner")) {
                    // kick by owner 1.allow quit conf 2.stop the conf
                    confCallerQuitSelection(call);
                    return;
                }
                forceStopSipSession(mCalleeUsername, false);
                if (call.getCallUsername().equals(AppConfigManager.getInstance().getUsername())) {
                    Log.w(TAG, "i'm caller ignore v  toast");
                    return;
                }
                if (!TextUtils.isEmpty(nick)) {
                    if (event.eventSource.equals("handle-kick-1")) {
                        EventBusUtils.sendEvent(ToastEvent.newToastEvent(String.format(LocalizedStringUtil.getString(context, StringIds.x_voip_kick_hint), nick)));
                    } else if (event.eventSource.equals("handle-kick-1-stop")) {
                        EventBusUtils.sendEvent(ToastEvent.newToastEvent(String.format(LocalizedStringUtil.getString(context, StringIds.x_voip_conf_stop_hint), nick)));
                    }
                }
                break;

            case 4:
                try {
                    Log.i(TAG, "call state update");
                    if (call != null) {
                        updateCallState(event.callInfo);
                    } else {
                        normalFinish = true;
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 100:
                periodRefreshConfMembers();
                break;
            case 101:
                if (call != null) {
                    try {
                        mAudioMemberAdapter.refreshData(call.getCallPartyInConference(true));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 8:
                // Type 8 sets hadOneJoined and then continues into type 9's grid refresh; with no
                // call, both show the conference-gone toast and finish.
                hadOneJoined = true;
            case 9:
                if (call != null) {
                    if (mAudioMemberAdapter != null) {
                        mAudioMemberAdapter.refreshData(call.getCallPartyInConference(true));
                    }
                } else {
                    Log.w(TAG, "conference is null");
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, StringIds.voip_conf_gone)));
                    normalFinish = true;
                    finish();
                }
                break;
            case 11:
                refreshUI();
                break;
            case 13:
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.not_support_server));
                normalFinish = true;
                finish();
                break;
            case 14:
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(event.description));
                normalFinish = true;
                finish();
                break;
        }
    }

    /**
     * A UserRef naming either party of this call ends the session.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserRef ref) {
        String username = ref.user.getName();
        if (username.equals(mCalleeUsername) || username.equals(mCallerUsername)) {
            forceStopSipSession(mCalleeUsername, false);
        }
    }

    /**
     * Reuses the mute view's click handler, then posts type 1 "mute-local" with the call id, so
     * the type 1 case redraws the mute views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LocalMuteEvent muteEvent) {
        mMuteView.performClick();
        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        if (call == null) {
            return;
        }
        EventBusUtils.sendEvent(new AKSipCallEvent(1,
                call.akeyCallId, "mute-local"));
    }

    /**
     * Shows the not-found text, then after one second clicks the iv_hung view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallNotFoundEvent event) {
        updateStateText(LocalizedStringUtil.getString(context, StringIds.voip_state_not_found));
        Observable.timer(1, TimeUnit.SECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new ResultObserver<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        findViewById(ViewIds.iv_hung).performClick();
                    }
                });
    }

    /**
     * Deselects both handsfree controls, falling back to the conference ids when they were never
     * looked up.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BluetoothScoEvent event) {
        if (handsfreeBtn == null) {
            handsfreeBtn = findViewById(ViewIds.handsfree_btn);
        }
        if (handsfressTxt == null) {
            handsfressTxt = findViewById(ViewIds.handsfree_txt);
        }
        handsfreeBtn.setSelected(false);
        handsfressTxt.setSelected(false);
    }

    /**
     * Acts only on a conference that nobody has joined. It sets stopFinish and normalFinish, kicks
     * the members, hangs up and shows an alert; the screen finishes on OK or on dismiss.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FinishConferenceEvent event) {
        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        if (call == null || !call.isConference || hadOneJoined) {
            Log.i(TAG, "FinishConferenceEvent call is null or not conference");
        } else {
            stopFinish = true;
            normalFinish = true;
            stopConference();
            VoIpManager.getInstance().hungUpSipCall(mCalleeUsername, isInviteTimeout, false);
            getIBaseActivity().showAlertDialog(LocalizedStringUtil.getString(context, StringIds.lng_sipmcu_noanswer),
                    LocalizedStringUtil.getString(context, StringIds.ok), v -> finish(), true, dialog -> finish());
        }
    }

    /**
     * Kicks every callee not marked as caller. Expects a current call.
     */
    private void stopConference() {
        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        for (CallParty callPary : call.callees) {
            if (callPary.isCaller()) {
                continue;
            }
            VoIpManager.getInstance().kickMemberOnSipConferenceStop(callPary.name);
        }
    }

    /**
     * Marks the coming finish as normal so that onDestroy does not rebuild a floating window.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NormalFinishEvent flagEvent) {
        normalFinish = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallToastEvent descriptionEvent) {
        getIBaseActivity().showToast(descriptionEvent.getDes());
    }

    /**
     * The sticky event is removed on receipt so later registrations do not get it again. A group
     * name that starts with the call's simpleGroupName counts as this call's group.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EndGroupCallEvent gne) {
        EventBus.getDefault().removeStickyEvent(gne);
        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        if (call != null) {
            if (!TextUtils.isEmpty(call.simpleGroupName) && gne.getGroupSimpleName().startsWith(call.simpleGroupName)) {
                Log.i(TAG, "FinishCallByTips " + call.simpleGroupName + "**" + gne.getGroupSimpleName());
                normalHangupCall(call);
                finish();
            }
        }
    }

    /**
     * ASYNC mode runs this off the main thread, so the one-second sleep blocks no UI, and every
     * view update is posted through runOnUiThread. The grid refreshes at once, then after the
     * sleep the listed parties are removed from callees by equals and the grid refreshes again.
     * Events for another call id, or when there is no conference, are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventMainThread(CallPartyRemoval event) {
        EventBus.getDefault().removeStickyEvent(event);
        if (VoIpManager.getInstance().getmCurrentCall() == null || !VoIpManager.getInstance().getmCurrentCall().isConference) {
            Log.i(TAG, "RefreshUIForConferenceEvent call is null or not conference");
            return;
        }
        if (!event.getId().equals(VoIpManager.getInstance().getmCurrentCall().akeyCallId)) {
            Log.i(TAG, "RefreshUIForConferenceEvent failed,event.getId() is " + event.getId() + ",current is " + VoIpManager.getInstance().getmCurrentCall().akeyCallId);
            return;
        }
        try {
            List needRemove = event.getNeedRemove();
            Log.i(TAG, "RefreshUIForConferenceEvent+" + needRemove.size());
            runOnUiThread(() -> {
                SipCall call = VoIpManager.getInstance().getmCurrentCall();
                if (call != null && call.isConference) {
                    if (mAudioMemberAdapter != null) {
                        mAudioMemberAdapter.refreshData(call.getCallPartyInConference(true));
                    }
                }
            });
            if (needRemove.size() == 0) {
                return;
            }
            Thread.sleep(1000);
            SipCall call = VoIpManager.getInstance().getmCurrentCall();
            call.callees.removeAll(needRemove);
            runOnUiThread(() -> {
                if (call.isConference) {
                    if (mAudioMemberAdapter != null) {
                        mAudioMemberAdapter.refreshData(call.getCallPartyInConference(true));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The adapter keeps the list it is given rather than copying it, and refreshData rewrites that
     * same list in place. Each item view is tagged with its CallParty for the long-click handler
     * set in refreshViewAfterAccept.
     */
    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.VHolder> {
        private ArrayList<CallParty> mList;
        public View.OnLongClickListener mLongClick;
        private Context mContext;
        private String TAG = "RecyclerAdapter";

        public RecyclerAdapter(Context context, ArrayList<CallParty> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        /**
         * A null list is ignored; otherwise the contents are replaced and the whole grid redrawn.
         */
        public void refreshData(ArrayList<CallParty> list) {
            if (list == null) {
                Log.w(TAG, "illegal data pls check your list");
                return;
            }
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(final VHolder holder, int position) {
            // The user's own entry shows getUserMe's avatar labelled "me", and the caller's name
            // is green. A party not yet in the room shows a status from the time since
            // receivedTime: under 60 s shows outgoing, over 62 s shows nothing, and 60 to 62 s
            // inclusive shows peer busy. Example: 30000 ms gives outgoing, 61000 ms gives peer
            // busy.
            CallParty party = mList.get(position);
            User user = UserManager.getInstance().getUserInfoByName(party.name);
            if (user != null) {
                if (AppConfigManager.getInstance().getUsername().equals(user.getName())) {
                    GlideImageManager.getInstance().displayUserAvatar(UserManager.getInstance().getUserMe(), holder.avatar);
                    holder.nameTxt.setText(LocalizedStringUtil.getString(mContext, StringIds.me));
                } else {
                    GlideImageManager.getInstance().displayUserAvatar(user, holder.avatar);
                    holder.nameTxt.setText(DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(user));
                }
            } else {
                holder.nameTxt.setText("");
            }
            if (party.isCaller()){
                AkeyChatUtils.setTextColor(holder.nameTxt, ColorRes2.main_green);
            } else {
                AkeyChatUtils.setTextColor(holder.nameTxt, ColorRes2.white);
            }
            if (party.isInRoom()) {
                holder.status.setVisibility(View.INVISIBLE);
            } else {
                holder.status.setVisibility(View.VISIBLE);
                final long receivedTime = party.receivedTime;
                long cc = System.currentTimeMillis() - receivedTime;
                if (cc < 60 * 1000) {
                    holder.status.setText(LocalizedStringUtil.getString(mContext, StringIds.lng_sipmcu_outgoning));
                } else if (cc > 62 * 1000) {
                    holder.status.setVisibility(View.INVISIBLE);
                } else {
                    holder.status.setText(LocalizedStringUtil.getString(mContext, StringIds.lng_sipmcu_peerbusy));
                }
            }
            holder.itemView.setTag(party);
        }

        @Override
        public VHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            VHolder holder = new VHolder(LayoutInflater.from(mContext).inflate(LayoutRes2.circle_avatar_layout,
                    viewGroup, false));
            return holder;
        }

        /**
         * Holds the avatar, name and status views of one grid cell, looked up once when the holder
         * is created.
         */
        public static class VHolder extends RecyclerView.ViewHolder {
            public CircleImageView avatar;
            public TextView nameTxt, status;
            public View itemView;

            public VHolder(View v) {
                super(v);
                this.itemView = v;
                avatar = v.findViewById(ViewIds.group_element_avatar_img);
                nameTxt = v.findViewById(ViewIds.group_element_nickname);
                status = v.findViewById(ViewIds.group_element_status);
            }
        }
    }
}

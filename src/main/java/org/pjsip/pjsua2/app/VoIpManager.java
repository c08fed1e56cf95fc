/*
 * A process-wide singleton that owns all call state and is driven from three sides: pjsua2
 * callbacks arrive through the static observer installed by the constructor, server control
 * messages arrive through signalListener and are replayed on the main thread, and screens call the
 * public methods. mCurrentCall and currentThreeTeeCall are the only call slots, and a new incoming
 * call is refused while either is set. init must run before any account-dependent method, and
 * every thread that touches pjsua2 registers itself first through
 * makeSureCurrentThreadIsRegisteredInPjSip. XMPP requests run on the RxJava io scheduler, while
 * the timer, the float window and replayed signals run on the main-looper handler.
 */
package org.pjsip.pjsua2.app;

import ak.im.module.CtrlMessage;
import ak.im.module.IQException;
import ak.im.module.Server;
import ak.im.module.ThreeTeeCall;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import app.res.AppConstants;
import app.res.AppContextHolder;
import app.smack.McuActionIQ;
import app.smack.McuInviteIQ;
import app.smack.McuMemberQueryIQ;
import app.smack.VoipEndIQ;
import app.smack.VoipInviteIQ;
import app.smack.VoipReadyRequestIQ;

import cn.tee3.avd.Room;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jxmpp.jid.impl.JidCreate;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.pjsip_inv_state;

/**
 * The app's voice and video calls: the pjsua2 endpoint and its two SIP accounts (point-to-point
 * and MCU), the current SIP call or tee3 (ThreeTeeCall) room call, the call invites and MCU
 * requests sent over XMPP, the ringtone, the call timer shown on the call screens and the small
 * float window a call moves into when its screen closes. The stack's callbacks arrive on
 * {@link #observer}.
 */
public class VoIpManager {
    private static final String TAG = "VOIP-VoIpManager";
    public static final String STATE_CONFIRMED = "CONFIRMED";
    /**
     * Static and created once by init, then shared for the life of the process; while it is null
     * the thread-registration helper does nothing.
     */
    public static Endpoint ep;
    /**
     * Static so SipAccount can reach it without the instance; the constructor sets it, so it stays
     * null until getInstance has been called once.
     */
    public static SipCallObserver observer;

    /**
     * An incoming call announced by push before its SIP INVITE arrives.
     */
    public static class WaitingCallerPartInfo {
        public String id;
        public String caller;
        public boolean isVideo;
        public boolean isConference;
        public long receivedTime = System.currentTimeMillis();
    }

    /**
     * The result of booking a tee3 room (scheduleRoom).
     */
    public interface JoinResultListener {
        void onJoinResult(int resultCode, String roomId);
    }

    private static final class Holder {
        /**
         * Lazy holder idiom: the JVM builds INSTANCE on the first getInstance call, thread-safely
         * and only once, and that construction installs observer.
         */
        private static final VoIpManager INSTANCE = new VoIpManager();
    }

    public static VoIpManager getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isRegisterSuccess;
    public String aChatJid = "";
    public Pair<String, Long> acceptInfo;

    private Context context;
    private SipAccount mAccount, mMcuAccount;
    /**
     * volatile because stack callbacks, io threads and the main thread all read and replace it;
     * methods copy it to a local first so a single read serves the whole method.
     */
    private volatile SipCall mCurrentCall;
    private volatile ThreeTeeCall currentThreeTeeCall;
    /**
     * Set by handleVoIPPushMessage and cleared by the timeout, by the INVITE arriving, or by a
     * hang-up.
     */
    private volatile WaitingCallerPartInfo mWaitingCall;
    private JoinResultListener joinResultListener;
    private Ringtone ringtone;
    /**
     * Main-looper handler: replayed signals, the timer tick, the push wait timeout and all float
     * window work run on the UI thread through it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Weak, so a closed call screen's TextView can be collected while the timer is still running.
     */
    private WeakReference<TextView> timerTxt = new WeakReference<>(null);
    private boolean timerRunning;
    private TextView floatWindow;
    /**
     * The connection signalListener was last added to, so init adds the listener once per distinct
     * connection object.
     */
    private XMPPConnection signalConnection;
    /**
     * The other side's invite, answer and hang-up, handed on by the server as voip ctrl messages.
     */
    private final StanzaListener signalListener = stanza -> {
        // The filter given in init lets only Message stanzas whose ctrl msgtype starts with voip_
        // through, so this cast holds.
        Message m = (Message) stanza;
        String type = MessageManager.getStringProperty(m, "message.prop.ctrl.msgtype");
        // Parsed on the Smack listener thread; a body fastjson cannot parse throws here, before
        // anything is posted.
        JSONObject body = JSON.parseObject(m.getBody());
        // Replayed on the main thread, so signal handling is serialized with the UI's own calls
        // into this manager.
        handler.post(() -> handleVoipSignal(type, body));
    };
    /**
     * Drops the push-announced call when its INVITE has not come in time; posted by
     * handleVoIPPushMessage and removed by clearVoIPPushWaitingTask.
     */
    private final Runnable waitingTimeout = () -> mWaitingCall = null;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // stopTimer removes pending ticks, but checking the flag here also ends a tick that
            // was already dequeued.
            if (!timerRunning) {
                return;
            }
            TextView txt = timerTxt.get();
            if (txt != null) {
                // Before a connect time is known getConnectTime returns now, so the text shows
                // 00:00.
                txt.setText(formatDuration(System.currentTimeMillis() - getConnectTime()));
            }
            if (floatWindow != null) {
                floatWindow.setText(formatDuration(System.currentTimeMillis() - getConnectTime()));
            }
            // The tick reschedules itself, so one chain runs per startTimer; startTimer refuses to
            // post a second chain while one is running.
            handler.postDelayed(this, 1000);
        }
    };

    private VoIpManager() {
        observer = new SipCallObserver() {
            @Override
            public void notifyRegState(int code, String reason, int expiration) {
                // Any 2xx code with a positive expiry counts as registered: 200 with 300 gives
                // true, 200 with 0 (the answer to an unregister) gives false, and 403 gives false.
                isRegisterSuccess = code / 100 == 2 && expiration > 0;
            }

            @Override
            public void notifyIncomingCall(SipCall call) {
                handleIncomingCall(call);
            }

            @Override
            public void notifyCallState(SipCall call) {
                handleCallState(call);
            }

            @Override
            public void notifyInstantMessage(OnInstantMessageParam prm) {
                Log.i(TAG, "instant message");
            }

            @Override
            public void notifyCallMediaState(SipCall call, int what) {
                if (what == SipCall.CALL_MEDIA_STATE) {
                    stopRingtone();
                    // Values up to 1 count as unset; whichever of media-state and CONFIRMED
                    // arrives first stamps the connect time, and the other keeps it.
                    if (call.getCallConnectTime() <= 1) {
                        call.setCallConnectTime(System.currentTimeMillis());
                    }
                    // 11: the call screen redraws itself for the new media
                    EventBusUtils.sendEvent(new AKSipCallEvent(11, call.akeyCallId, "media-state"));
                }
            }
        };
    }

    /**
     * Creates and starts the endpoint once, with the app log as its log writer, and creates the two
     * accounts from the server's SIP and MCU settings.
     */
    public synchronized void init(Context context) {
        // Keeps the application context where there is one, so the singleton holds no activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            // The endpoint is process-wide: libCreate, libInit and libStart run only on the first
            // successful init, and ep is assigned only after all three return, so a failure leaves
            // ep null for the next init to try again.
            if (ep == null) {
                Endpoint endpoint = new Endpoint();
                endpoint.libCreate();
                endpoint.libInit(new SipLogWriter());
                endpoint.libStart();
                ep = endpoint;
            }
            XMPPConnection connection = XMPPConnectionManager.getInstance().getConnection();
            // After a reconnect the connection object changes and the listener is added to the new
            // one. String.valueOf turns a missing msgtype property into "null", which fails the
            // voip_ prefix test.
            if (connection != null && connection != signalConnection) {
                connection.addAsyncStanzaListener(signalListener, s -> s instanceof Message && String.valueOf(
                        MessageManager.getStringProperty((Message) s, "message.prop.ctrl.msgtype")).startsWith("voip_"));
                signalConnection = connection;
            }
            Server server = AppConfigManager.getInstance().getServer();
            String username = AppConfigManager.getInstance().getUsername();
            // Without a server or username no account is built, and account-dependent methods
            // later log and return.
            if (server == null || TextUtils.isEmpty(username)) {
                Log.w(TAG, "no server or user, accounts not created");
                return;
            }
            // Each account is created at most once and only when its host is set; a later init
            // with changed server settings keeps the account already built.
            if (mAccount == null && !TextUtils.isEmpty(server.getSipHost())) {
                mAccount = createAccount(username, server.getSipDomain(), server.getSipHost(), String.valueOf(server.getSipPort()));
            }
            if (mMcuAccount == null && !TextUtils.isEmpty(server.getMcuIP())) {
                mMcuAccount = createAccount(username, server.getMcuDomain(), server.getMcuIP(), server.getMcuPort());
            }
        } catch (Exception e) {
            // Failures from the endpoint or from account creation are logged and swallowed, so
            // init never throws to its caller.
            AkeyChatUtils.logException(e);
        }
    }

    private SipAccount createAccount(String username, String domain, String host, String port) throws Exception {
        AccountConfig cfg = new AccountConfig();
        String user = sipUser(username);
        // With no domain the host doubles as domain: username u1001, empty domain and host h give
        // id sip:1001@h.
        String d = TextUtils.isEmpty(domain) ? host : domain;
        cfg.setIdUri("sip:" + user + "@" + d);
        // Port "5060" gives registrar sip:h:5060; an empty port or "-1" gives sip:h with no port.
        // The point-to-point account passes its int port through String.valueOf, so there only -1
        // drops it.
        cfg.setRegistrarUri("sip:" + host + (TextUtils.isEmpty(port) || "-1".equals(port) ? "" : ":" + port));
        cfg.setCredentials(user, AppConfigManager.getInstance().getPassword());
        SipAccount account = new SipAccount(cfg);
        account.create(cfg);
        return account;
    }

    /**
     * The SIP user part of an app username: "u1001" is SIP user "1001" (the reverse of
     * SipCall.setCaller).
     */
    static String sipUser(String username) {
        // "u1001" gives "1001"; a lone "u", null, and names not starting with 'u' come back
        // unchanged.
        return username != null && username.length() > 1 && username.charAt(0) == 'u' ? username.substring(1) : username;
    }

    private String sipUri(SipAccount account, String username) {
        String id = account.cfg.getIdUri();
        // Keeps the account's host part: id sip:1001@h and username u2002 give sip:2002@h. The id
        // always contains '@', because createAccount builds it that way.
        return "sip:" + sipUser(username) + id.substring(id.indexOf('@'));
    }

    /**
     * Registers the point-to-point account (true) or cancels its registration (false).
     */
    public void registerOrCancelAccount(boolean register) {
        if (mAccount == null) {
            Log.w(TAG, "account not set");
            return;
        }
        try {
            mAccount.setRegistration(register);
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
        }
    }

    /**
     * pjsua2 calls from a thread the stack does not know must register it first.
     */
    public void makeSureCurrentThreadIsRegisteredInPjSip() {
        if (ep == null) {
            return;
        }
        try {
            // The thread's name is only a label for the library; main, io and Smack threads all
            // pass through here before touching calls.
            if (!ep.libIsThreadRegistered()) {
                ep.libRegisterThread(Thread.currentThread().getName());
            }
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
        }
    }

    /**
     * The file the call's comfort-noise player reads, in the app's files folder.
     */
    public String getNoiseFilePath() {
        // Falls back to the holder's context when init has not run yet.
        Context c = context != null ? context : AppContextHolder.get();
        return new File(c.getFilesDir(), "voip_noise.wav").getAbsolutePath();
    }

    public SipCall getmCurrentCall() {
        return mCurrentCall;
    }

    public void setCurrentCall(SipCall call) {
        mCurrentCall = call;
    }

    public SipAccount getmAccount() {
        return mAccount;
    }

    public SipAccount getmMcuAccount() {
        return mMcuAccount;
    }

    public WaitingCallerPartInfo getmWaitingCall() {
        return mWaitingCall;
    }

    public ThreeTeeCall getCurrentThreeTeeCall() {
        return currentThreeTeeCall;
    }

    public void setThreeTeeCall(ThreeTeeCall call) {
        currentThreeTeeCall = call;
    }

    public void setJoinResultListener(JoinResultListener listener) {
        joinResultListener = listener;
    }

    public boolean isSupportVideoMcu() {
        Server server = AppConfigManager.getInstance().getServer();
        return server != null && server.isVideoMcu();
    }

    public boolean isThreeTeeVideoServer() {
        Server server = AppConfigManager.getInstance().getServer();
        return server != null && Server.VIDEO_PROVIDER_THREE_TEE.equals(server.getVideoProvider());
    }

    // ---------------------------------------------------------------- screens

    /**
     * Opens the call screen for a point-to-point call; callType is SipCall.TYPE_P2P_AUDIO or
     * TYPE_P2P_VIDEO.
     */
    public void startCallActivity(String caller, String callee, String purpose, int callType) {
        Intent intent = new Intent(appContext(), CallActivity.class);
        intent.putExtra(SipCall.START_PURPOSE_KEY, purpose);
        intent.putExtra(SipCall.CALL_ER_KEY, caller);
        intent.putExtra(SipCall.CALL_EE_KEY, callee);
        intent.putExtra(SipCall.CALL_TYPE_KEY, callType);
        // Needed because the application context, not an activity, starts the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext().startActivity(intent);
    }

    /**
     * Starts a conference with the selected users: a tee3 room call for video on a tee3 server,
     * otherwise an MCU conference over SIP.
     */
    public void launchAVConference(ArrayList<String> names, String groupName, boolean isVideo, boolean isP2P) {
        String me = AppConfigManager.getInstance().getUsername();
        ArrayList<CallParty> parties = new ArrayList<>();
        // The starter is always the first party, marked caller, in the room and sending audio;
        // everyone else starts out of the room.
        CallParty self = new CallParty();
        self.name = me;
        self.setCaller(true);
        self.setInRoom(true);
        self.setOutAudio(true);
        parties.add(self);
        for (String n : names) {
            // Null names and the user's own name are skipped, so self appears once, at index 0.
            if (n == null || n.equals(me)) {
                continue;
            }
            CallParty p = new CallParty();
            p.name = n;
            parties.add(p);
        }
        // Audio conferences and video on other servers fall through to the MCU branch below.
        if (isVideo && isThreeTeeVideoServer()) {
            ThreeTeeCall call = new ThreeTeeCall();
            call.setCaller(me);
            call.setIsCaller(true);
            call.setIsVideo(true);
            call.setP2P(isP2P);
            call.setList(parties);
            call.setSimpleName(groupName);
            // For a two-person tee3 call the callee is parties[1], the first name after self.
            if (isP2P && parties.size() > 1) {
                call.setCalleeUsername(parties.get(1).name);
            }
            call.setStatus(ThreeTeeCall.CONNECTTING);
            // No room exists yet: this branch only stores the call and opens the screen, and
            // booking and joining happen later through scheduleRoom and joinConference.
            currentThreeTeeCall = call;
            Intent intent = new Intent(appContext(), ThreeTeeCallActivity.class);
            intent.putExtra("purpose", AppConstants.purposeForVideoCall);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext().startActivity(intent);
            return;
        }
        if (mMcuAccount == null) {
            Log.w(TAG, "mcu account not set");
            return;
        }
        // -1 stands where SipAccount.onIncomingCall passes the stack's call id; the call is only
        // placed by makeCall in the callback below.
        SipCall call = new SipCall(mMcuAccount, -1);
        // Unique per start: username, a random UUID and the start millis joined by '_'. It names
        // the conference URI and every later signal for this call.
        call.akeyCallId = me + "_" + UUID.randomUUID() + "_" + System.currentTimeMillis();
        call.isConference = true;
        call.isVideo = isVideo;
        call.callees = parties;
        call.simpleGroupName = groupName;
        // The boolean overload marks this side as the caller; the String overload on the next line
        // stores the caller's SIP URI.
        call.setCaller(true);
        call.setCaller(sipUri(mMcuAccount, me));
        // Set before the invite goes out so the callback below can check the call is still
        // current.
        mCurrentCall = call;
        // Everyone but self; the same names serve as both the invite list and the push list.
        ArrayList<String> members = new ArrayList<>();
        for (CallParty p : parties) {
            if (!p.name.equals(me)) {
                members.add(p.name);
            }
        }
        // The subscriber runs on an io thread once the server accepts the invite; a rejected or
        // failed invite is only logged, and the call is not placed.
        sendMCUInvite(call.akeyCallId, members, new ArrayList<>(members),
                isVideo ? Akeychat.McuType.VideoMcu : Akeychat.McuType.AudioMcu, groupName)
                .subscribeOn(Schedulers.io())
                .subscribe(r -> {
                    SipCall c = mCurrentCall;
                    // If the user hung up or another call replaced this one while the invite was
                    // in flight, the id check skips dialing.
                    if (c != null && call.akeyCallId.equals(c.akeyCallId)) {
                        // The io thread must be known to pjsua2 before makeCall.
                        makeSureCurrentThreadIsRegisteredInPjSip();
                        c.makeCall(conferenceUri(c.akeyCallId), new CallOpParam(true));
                        // the bridge has taken the conference: it answers the owner's call at once, while the members ring
                        CallOpParam ok = new CallOpParam();
                        ok.setStatusCode(200);
                        c.answer(ok);
                    }
                }, AkeyChatUtils::logException);
        // The call screen opens at once, without waiting for the server's answer.
        Intent intent = new Intent(appContext(), CallActivity.class);
        intent.putExtra(SipCall.START_PURPOSE_KEY, SipCall.VOIP_SIP_CONF_INVITE);
        intent.putExtra(SipCall.CALL_TYPE_KEY, isVideo ? SipCall.TYPE_VIDEO_CONFERENCE : SipCall.TYPE_AUDIO_CONFERENCE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext().startActivity(intent);
    }

    private String conferenceUri(String callId) {
        Server server = AppConfigManager.getInstance().getServer();
        // MCU domain first, then MCU IP, then empty when there is no server: call id abc and
        // domain d give sip:abc@d.
        String host = server != null && !TextUtils.isEmpty(server.getMcuDomain()) ? server.getMcuDomain() : server != null ? server.getMcuIP() : "";
        return "sip:" + callId + "@" + host;
    }

    // ---------------------------------------------------------------- stack callbacks

    private void handleIncomingCall(SipCall call) {
        // Checked first, so an INVITE during any call, SIP or tee3, gets 486 Busy Here and leaves
        // the current state untouched.
        if (mCurrentCall != null || currentThreeTeeCall != null) {
            // already in a call: refuse the new one as busy
            try {
                CallOpParam prm = new CallOpParam();
                prm.setStatusCode(486);
                call.hangup(prm);
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
            return;
        }
        WaitingCallerPartInfo waiting = mWaitingCall;
        // A push that announced this call supplies the app's call id and the video and conference
        // flags, which onIncomingCall does not set.
        if (waiting != null) {
            call.akeyCallId = waiting.id;
            call.isVideo = waiting.isVideo;
            call.isConference = waiting.isConference;
        }
        call.setCalleeUsername(AppConfigManager.getInstance().getUsername());
        mCurrentCall = call;
        // The INVITE has come, so the push wait and its pending timeout are dropped.
        clearVoIPPushWaitingTask();
        try {
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(180);
            // 180 Ringing tells the caller this phone is ringing; the real answer comes from
            // answerCurrent.
            call.answer(prm);
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
        }
        playRingtone();
        // Conference and point-to-point calls open the same screen with different purposes and
        // types.
        if (call.isConference) {
            startCallActivity(call.getCallUsername(), call.getCalleeUsername(), SipCall.VOIP_SIP_CONF_INVITE,
                    call.isVideo ? SipCall.TYPE_VIDEO_CONFERENCE : SipCall.TYPE_AUDIO_CONFERENCE);
            return;
        }
        startCallActivity(call.getCallUsername(), call.getCalleeUsername(), SipCall.VOIP_P2P_INCOMING,
                call.isVideo ? SipCall.TYPE_P2P_VIDEO : SipCall.TYPE_P2P_AUDIO);
    }

    private void handleCallState(SipCall call) {
        try {
            // Called on the stack's thread for every state change of any call, not only the
            // current one.
            int state = call.getInfo().getState();
            if (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                stopRingtone();
                call.setAcked(true);
                // Same unset rule as the media-state callback: the earlier of the two stamps the
                // connect time.
                if (call.getCallConnectTime() <= 1) {
                    call.setCallConnectTime(System.currentTimeMillis());
                }
            } else if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                stopRingtone();
                // Media stops at once, while clearing the slot waits for the main thread.
                call.stopMedia();
                // cleared once the call screen has taken the state event below (it shows why the call ended)
                handler.post(() -> {
                    if (mCurrentCall == call) {
                        mCurrentCall = null;
                        stopTimer();
                        hideCallFloatWindow();
                    }
                });
            }
            // 4: a state update, with the call's info
            AKSipCallEvent event = new AKSipCallEvent(4, call.akeyCallId, "call-state");
            event.callInfo = call.getInfo();
            EventBusUtils.sendEvent(event);
        } catch (Exception e) {
            // Any exception, from getInfo or the event bus, is logged, and no state event goes out
            // then.
            AkeyChatUtils.logException(e);
        }
    }

    // ---------------------------------------------------------------- accept and hang up

    /**
     * Answers the current point-to-point call.
     */
    public void acceptNewSipCall() {
        // Point-to-point calls have no party to mark, so this goes straight to the answer.
        answerCurrent();
    }

    /**
     * Answers the current conference call, with this user marked in the room.
     */
    public void acceptSipCall() {
        SipCall call = mCurrentCall;
        if (call != null && call.callees != null) {
            // Marks this user's own party in the room before answering, so the member list shows
            // them joined.
            CallParty me = call.getCallParty(AppConfigManager.getInstance().getUsername());
            if (me != null) {
                me.setInRoom(true);
            }
        }
        answerCurrent();
    }

    private void answerCurrent() {
        SipCall call = mCurrentCall;
        if (call == null) {
            Log.w(TAG, "no call to accept");
            return;
        }
        // The ringtone stops before the answer so it does not sound over the connected call.
        stopRingtone();
        // Screens call this from their own thread, so that thread is registered first.
        makeSureCurrentThreadIsRegisteredInPjSip();
        try {
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(200);
            call.answer(prm);
            // Marked acked so a later voip_notify from the server does not answer the call again.
            call.setAcked(true);
            String caller = StringUtils2.getJidByName(call.getCallUsername());
            // The caller is then told over XMPP that this side is ready, with the call type and
            // the app's call id; the JID comes from the caller URI through StringUtils2.
            signal(new VoipReadyRequestIQ(caller, call.isVideo ? Akeychat.VoIPType.VideoCall : Akeychat.VoIPType.AudioCall, call.akeyCallId));
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
        }
    }

    /**
     * Ends the current point-to-point call; the caller leaves a call record in the chat
     * ("accepted" with its length, or "timeout"/"cancel").
     */
    public void hungUpNewSipCall(String username, boolean isInviteTimeout, boolean isCancel) {
        SipCall call = mCurrentCall;
        // Only the caller leaves the record, so one record per call reaches the chat.
        if (call != null && call.isCaller()) {
            AKCallInfo info = new AKCallInfo();
            info.setCallType(call.isVideo ? AKCallInfo.VIDEO_P2P : AKCallInfo.AUDIO_P2P);
            info.setCaller(AppConfigManager.getInstance().getUsername());
            info.setCallee(username);
            if (call.isConnected()) {
                info.setCallStatus(AKCallInfo.ACCEPTED);
                // Length in milliseconds: connected at t and hung up at t + 95000 gives 95000.
                info.setLength(System.currentTimeMillis() - call.getCallConnectTime());
            } else {
                // Any hang-up before connecting that is not a timeout records CANCEL, whatever
                // isCancel says.
                info.setCallStatus(isInviteTimeout ? AKCallInfo.TIMEOUT : AKCallInfo.CANCEL);
            }
            sendSipCallMessage(info);
        }
        // The record is built before the teardown, while mCurrentCall still says whether the call
        // connected.
        hungUpSipCall(username, isInviteTimeout, isCancel);
    }

    /**
     * Ends the current SIP call (603 when it is refused or cancelled before answering, 408 on an
     * invite timeout) and clears it.
     */
    public void hungUpSipCall(String username, boolean isInviteTimeout, boolean isCancel) {
        SipCall call = mCurrentCall;
        // UI state and the slot are cleared before anything else, even when there is no call, so a
        // second hang-up only logs.
        stopRingtone(true);
        stopTimer();
        hideCallFloatWindow();
        clearVoIPPushWaitingTask();
        mCurrentCall = null;
        if (call == null) {
            Log.w(TAG, "no call to hang up with " + username);
            return;
        }
        makeSureCurrentThreadIsRegisteredInPjSip();
        call.stopMedia();
        if (call.akeyCallId != null) {
            // The server hears the end even when the stack has already ended the call.
            signal(new VoipEndIQ(call.akeyCallId, UserManager.getIQFromTo()));
        }
        // A call the stack has already ended gets no hangup.
        if (!call.isCallValid()) {
            return;
        }
        try {
            CallOpParam prm = new CallOpParam();
            // Timeout wins over cancel: both true gives 408, neither gives 200.
            prm.setStatusCode(isInviteTimeout ? 408 : isCancel ? 603 : 200);
            call.hangup(prm);
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
        }
    }

    /**
     * The invite was not answered in time: the caller's record says "timeout", and the call ends.
     */
    public void handleInviteTimeout(String calleeUsername) {
        SipCall call = mCurrentCall;
        // A point-to-point call, or no call at all, leaves a timeout record; a conference leaves
        // none.
        if (call == null || !call.isConference) {
            AKCallInfo info = new AKCallInfo();
            info.setCallType(call != null && call.isVideo ? AKCallInfo.VIDEO_P2P : AKCallInfo.AUDIO_P2P);
            info.setCaller(AppConfigManager.getInstance().getUsername());
            info.setCallee(calleeUsername);
            info.setCallStatus(AKCallInfo.TIMEOUT);
            sendSipCallMessage(info);
        }
        clearVoIPPushWaitingTask();
        // With no call only the push wait is cleared; with one, hungUpSipCall clears it again and
        // sends the 408.
        if (call != null) {
            hungUpSipCall(calleeUsername, true, false);
        }
    }

    /**
     * A deleted user leaves the current calls; a point-to-point call with them ends.
     */
    public void handleUserDelete(User user) {
        if (user == null) {
            return;
        }
        String name = user.getName();
        SipCall call = mCurrentCall;
        if (call != null) {
            if (call.isConference) {
                // A conference loses only that member; a point-to-point call with them ends as a
                // normal hang-up.
                call.removeMember(name);
            } else if (name.equals(call.getCalleeUsername()) || name.equals(call.getCallUsername())) {
                hungUpSipCall(name, false, false);
            }
        }
        ThreeTeeCall t = currentThreeTeeCall;
        // removeUser's result says whether the user was in the room call; only then are the
        // screens told.
        if (t != null && t.removeUser(name)) {
            EventBusUtils.sendEvent(new ThreeTeeCallStatusChanged(t.getRoomId()));
        }
    }

    /**
     * A signal from the server: an invite opens the incoming call (as the stack's incoming INVITE
     * would); the other side's answer (voip_notify 200) confirms the current call if not yet confirmed
     * (a conference owner's the bridge confirmed), and a conference's member list is fetched again; its hang-up (voip_end_notify with 200, 603 declined or 487
     * cancelled) ends the current call with that status.
     */
    void handleVoipSignal(String type, JSONObject body) {
        // A null body gives a null id; for an invite the body is read anyway, and the
        // NullPointerException ends in the catch below.
        String id = body == null ? null : body.getString(SipCall.VOIP_CALL_ID_KEY);
        SipCall call = mCurrentCall;
        // Runs on the main thread, which is registered here before answer or hangup.
        makeSureCurrentThreadIsRegisteredInPjSip();
        try {
            if (CtrlMessage.VOIP_INVITE_START.equals(type)) {
                // The conference flag picks the MCU account, otherwise the point-to-point one.
                SipAccount account = body.getBooleanValue(SipCall.VOIP_CONFERENCE_KEY) ? mMcuAccount : mAccount;
                // Invites with no id or no matching account, and repeats of the current call's id,
                // are dropped.
                if (account == null || id == null || (call != null && id.equals(call.akeyCallId))) {
                    return;
                }
                SipCall incoming = new SipCall(account, -1);
                incoming.akeyCallId = id;
                incoming.isVideo = body.getBooleanValue(SipCall.VOIP_VIDEO_KEY);
                incoming.isConference = body.getBooleanValue(SipCall.VOIP_CONFERENCE_KEY);
                incoming.subject = body.getString(SipCall.VOIP_SUBJECT_KEY);
                incoming.simpleGroupName = body.getString(SipCall.VOIP_GROUP_NAME);
                incoming.callees = new ArrayList<>();
                // Every listed name becomes a party not yet in the room; a missing callees array
                // throws and the invite is dropped.
                for (String name : body.getJSONArray(SipCall.VOIP_CALL_EES_KEY).toJavaList(String.class)) {
                    CallParty p = new CallParty();
                    p.name = name;
                    incoming.callees.add(p);
                }
                incoming.setCallee(true);
                // The caller's app username becomes a URI on the chosen account's host, the same
                // shape onIncomingCall parses from From.
                incoming.setCaller(sipUri(account, body.getString(SipCall.VOIP_CALLER_KEY)));
                // Goes through the same busy check, push merge, ringing and screen as an INVITE
                // from the stack.
                handleIncomingCall(incoming);
                return;
            }
            // Answers and ends apply only to the current, still valid call with the same id; late
            // or foreign signals are dropped.
            if (call == null || !call.isCallValid() || id == null || !id.equals(call.akeyCallId)) {
                return;
            }
            CallOpParam prm = new CallOpParam();
            // The body's status goes to the stack as is, 0 when missing: a notify with 200
            // answers, an end notify with 603 hangs up with 603.
            prm.setStatusCode(body.getIntValue(SipCall.STATUS_KEY));
            if (CtrlMessage.VOIP_NOTIFY.equals(type)) {
                // A call already acked, by answerCurrent or an earlier notify, is not answered
                // twice.
                if (!call.isAcked()) {
                    call.answer(prm);
                }
                if (call.isConference) {
                    // In a conference each answer refreshes the member list from the MCU, marking
                    // parties in or out of the room, then posts an event with source "members".
                    queryMcuMember(id, true).subscribeOn(Schedulers.io()).subscribe(
                            m -> EventBusUtils.sendEvent(new AKSipCallEvent(9, id, "members")), AkeyChatUtils::logException);
                }
            } else if (CtrlMessage.VOIP_END_NOTIFY.equals(type)) {
                call.hangup(prm);
            }
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
        }
    }

    private void signal(IQ iq) {
        // Fire and forget: the reply and any failure are only logged.
        Observable.fromCallable(() -> sendIQ(iq))
                .subscribeOn(Schedulers.io())
                .subscribe(r -> Log.i(TAG, "sent " + iq.getChildElementName()), AkeyChatUtils::logException);
    }

    // ---------------------------------------------------------------- push

    /**
     * A call announced by push: it waits (SipCall.INVITE_TIMEOUT seconds at most) for its INVITE,
     * and the call screen opens to wait for it.
     */
    public void handleVoIPPushMessage(JSONObject payload) {
        String id = payload.getString(SipCall.VOIP_CALL_ID_KEY);
        // Dropped when there is no id or a SIP call is already current.
        if (TextUtils.isEmpty(id) || mCurrentCall != null) {
            return;
        }
        WaitingCallerPartInfo info = new WaitingCallerPartInfo();
        info.id = id;
        info.caller = payload.getString(SipCall.VOIP_CALLER_KEY);
        info.isVideo = payload.getBooleanValue(SipCall.VOIP_VIDEO_KEY);
        info.isConference = payload.getBooleanValue(SipCall.VOIP_CONFERENCE_KEY);
        mWaitingCall = info;
        // Removing first keeps a single pending timeout: a second push restarts the wait instead
        // of adding another. INVITE_TIMEOUT is in seconds and becomes millis here.
        handler.removeCallbacks(waitingTimeout);
        handler.postDelayed(waitingTimeout, SipCall.INVITE_TIMEOUT * 1000L);
        // Uses the push-incoming purpose and a point-to-point type picked by the video flag alone.
        startCallActivity(info.caller, AppConfigManager.getInstance().getUsername(), SipCall.VOIP_P2P_PUSH_INCOMING,
                info.isVideo ? SipCall.TYPE_P2P_VIDEO : SipCall.TYPE_P2P_AUDIO);
    }

    public void clearVoIPPushWaitingTask() {
        // Used when the INVITE arrives, on every hang-up and on invite timeout.
        handler.removeCallbacks(waitingTimeout);
        mWaitingCall = null;
    }

    // ---------------------------------------------------------------- XMPP requests

    /**
     * Invites the peer to a call; once the server accepts it, the SIP call is placed.
     */
    public Observable<Akeychat.VoipInviteResponse> sendVoIPInvite(String jid, Akeychat.VoIPType type) {
        // Nothing runs until subscription; the IQ and any SIP dial then run, blocking, on the
        // subscribing thread.
        return Observable.fromCallable(() -> {
            VoipInviteIQ iq = new VoipInviteIQ(jid, type);
            Stanza reply = sendIQ(iq);
            // A reply of another type, or one without a response, counts as a server error.
            if (!(reply instanceof VoipInviteIQ) || ((VoipInviteIQ) reply).getmResponse() == null) {
                throw new IQException(IQException.SERVER_INTERNAL_ERR);
            }
            Akeychat.VoipInviteResponse response = ((VoipInviteIQ) reply).getmResponse();
            // The SIP call is placed only when hasSupportDestkop() is true, the return code is 0
            // and the point-to-point account exists; otherwise the response is just returned.
            if (response.hasSupportDestkop() && response.getResult().getReturnCode() == 0 && mAccount != null) {
                String peer = StringUtils2.getUserNameByJid(jid);
                SipCall call = new SipCall(mAccount, -1);
                // The id the IQ generated becomes the call's id, so later signals for it match.
                call.akeyCallId = iq.getCurrentCallId();
                call.isVideo = type == Akeychat.VoIPType.VideoCall;
                call.setCaller(true);
                call.setCaller(mAccount.cfg.getIdUri());
                call.setCalleeUsername(peer);
                mCurrentCall = call;
                makeSureCurrentThreadIsRegisteredInPjSip();
                // The peer URI uses this account's host: peer u2002 and id sip:1001@h dial
                // sip:2002@h.
                call.makeCall(sipUri(mAccount, peer), new CallOpParam(true));
            }
            return response;
        });
    }

    public Observable<Akeychat.McuInviteResponse> sendMCUInvite(String callId, ArrayList<String> members,
                                                                 ArrayList<String> pushMembers, Akeychat.McuType type,
                                                                 String groupName) {
        return Observable.fromCallable(() -> {
            ThreeTeeCall t = currentThreeTeeCall;
            // The subject comes from the tee3 call if there is one, else the SIP call, else "".
            String subject = t != null ? t.getSubject() : mCurrentCall != null ? mCurrentCall.subject : null;
            McuInviteIQ iq = new McuInviteIQ(callId, subject == null ? "" : subject, members, type, pushMembers, groupName);
            Stanza reply = sendIQ(iq);
            if (!(reply instanceof McuInviteIQ) || ((McuInviteIQ) reply).getmResponse() == null) {
                throw new IQException(IQException.SERVER_INTERNAL_ERR);
            }
            return ((McuInviteIQ) reply).getmResponse();
        });
    }

    /**
     * Invites more users into the current conference (SIP MCU or tee3 room).
     */
    public void inviteNewMemberIntoSipCallConference(ArrayList<String> names, String groupName) {
        SipCall call = mCurrentCall;
        ThreeTeeCall t = currentThreeTeeCall;
        String callId;
        Akeychat.McuType type;
        // A tee3 call takes precedence: when both exist, only the room call gets the new parties
        // and its room id is used.
        if (t != null) {
            callId = t.getRoomId();
            type = t.isVideo() ? Akeychat.McuType.VideoMcu : Akeychat.McuType.AudioMcu;
            for (String n : names) {
                // Names already in the call are not added twice, but every given name is still
                // invited.
                if (!t.isUserInCallParties(n)) {
                    CallParty p = new CallParty();
                    p.name = n;
                    t.getList().add(p);
                }
            }
            EventBusUtils.sendEvent(new ThreeTeeCallStatusChanged(callId));
        } else if (call != null) {
            callId = call.akeyCallId;
            type = call.isVideo ? Akeychat.McuType.VideoMcu : Akeychat.McuType.AudioMcu;
            for (String n : names) {
                if (!call.isUserInCallList(n)) {
                    CallParty p = new CallParty();
                    p.name = n;
                    call.callees.add(p);
                }
            }
        } else {
            Log.w(TAG, "no conference to invite into");
            return;
        }
        // The full name list goes out as both invite list and push list.
        sendMCUInvite(callId, names, new ArrayList<>(names), type, groupName)
                .subscribeOn(Schedulers.io())
                .subscribe(r -> Log.i(TAG, "invite sent:" + names), AkeyChatUtils::logException);
    }

    /**
     * The members in the conference callId now (the MCU's list); with updateCall the current
     * call's parties are marked in or out of the room from it.
     */
    public Observable<ArrayList<String>> queryMcuMember(String callId, boolean updateCall) {
        return Observable.fromCallable(() -> {
            Stanza reply = sendIQ(new McuMemberQueryIQ(callId));
            if (!(reply instanceof McuMemberQueryIQ) || ((McuMemberQueryIQ) reply).getmResponse() == null) {
                throw new IQException(IQException.SERVER_INTERNAL_ERR);
            }
            // Copied into a new ArrayList, since the protobuf list is read-only.
            ArrayList<String> members = new ArrayList<>(((McuMemberQueryIQ) reply).getmResponse().getMemberlistList());
            SipCall call = mCurrentCall;
            // Only the call with the same id is updated, so a reply that lands after the call
            // changed leaves state alone.
            if (updateCall && call != null && callId.equals(call.akeyCallId)) {
                call.refreshConferenceStatus(members, true);
            }
            return members;
        });
    }

    public Observable<ArrayList<String>> queryMCUMember() {
        SipCall call = mCurrentCall;
        if (call == null) {
            // No current call gives an error Observable, not an exception at call time.
            return Observable.error(new IllegalStateException("no current call"));
        }
        return queryMcuMember(call.akeyCallId, false);
    }

    /**
     * Tells the MCU that name's state changed in conference callId (McuActionType.Leave).
     */
    public void updateConferenceList(String callId, String name, Akeychat.McuActionType action) {
        // Fire and forget: the reply and any failure are only logged.
        Observable.fromCallable(() -> sendIQ(new McuActionIQ(callId, name, action)))
                .subscribeOn(Schedulers.io())
                .subscribe(r -> Log.i(TAG, name + " " + action + " " + callId), AkeyChatUtils::logException);
    }

    /**
     * Removes a member from the current conference and tells them so.
     */
    public void kickMemberFormSipConference(String name) {
        SipCall call = mCurrentCall;
        ThreeTeeCall t = currentThreeTeeCall;
        String callId = null;
        if (call != null) {
            // Both calls are updated when both exist; the tee3 room id then wins as the id sent to
            // the member.
            call.kickAMember(name);
            callId = call.akeyCallId;
        }
        if (t != null) {
            t.removeUser(name);
            callId = t.getRoomId();
            EventBusUtils.sendEvent(new ThreeTeeCallStatusChanged(callId));
        }
        // With neither call the kick still goes out with a null call id; an empty name sends
        // nothing.
        sendVoipCtrl(name, "voip_kick", callId, null);
    }

    /**
     * The conference's caller stopped it: each member is told to leave.
     */
    public void kickMemberOnSipConferenceStop(String name) {
        SipCall call = mCurrentCall;
        // Only the message is sent; the local member lists are not changed here.
        sendVoipCtrl(name, "voip_kick", call == null ? null : call.akeyCallId, null);
    }

    public void ctrlConferenceMemberAudioOutputSwitch(String name, boolean outAudio) {
        ThreeTeeCall t = currentThreeTeeCall;
        if (t != null) {
            t.setUserOutputAudio(name, outAudio);
            EventBusUtils.sendEvent(new ThreeTeeCallStatusChanged(t.getRoomId()));
        }
        SipCall call = mCurrentCall;
        if (call != null && call.getCallParty(name) != null) {
            call.getCallParty(name).setOutAudio(outAudio);
        }
        // The control carries the tee3 room id if there is one, else the SIP call id; value, the
        // new on/off state, goes under the status key.
        sendVoipCtrl(name, "voip_audio_control", t != null ? t.getRoomId() : call != null ? call.akeyCallId : null, outAudio);
    }

    public void ctrlConferenceMemberVideoOutputSwitch(String name, boolean outVideo) {
        ThreeTeeCall t = currentThreeTeeCall;
        if (t != null) {
            t.setUserOutputVideo(name, outVideo);
            EventBusUtils.sendEvent(new ThreeTeeCallStatusChanged(t.getRoomId()));
        }
        SipCall call = mCurrentCall;
        if (call != null && call.getCallParty(name) != null) {
            call.getCallParty(name).setOutVideo(outVideo);
        }
        sendVoipCtrl(name, "voip_video_control", t != null ? t.getRoomId() : call != null ? call.akeyCallId : null, outVideo);
    }

    /**
     * Leaves the call record in the chat with the other side.
     */
    public void sendSipCallMessage(AKCallInfo info) {
        String me = AppConfigManager.getInstance().getUsername();
        // The peer is whichever side is not this user: caller u1001 and callee u2002 give u2002
        // for u1001 and u1001 for anyone else.
        String peer = me != null && me.equals(info.getCaller()) ? info.getCallee() : info.getCaller();
        if (TextUtils.isEmpty(peer)) {
            return;
        }
        Message message = newMessage(peer, "voip_call");
        message.setBody(AKCallInfo.convertCallInfoToJson(info));
        sendStanza(message);
    }

    private void sendVoipCtrl(String name, String ctrlType, String callId, Boolean value) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // The ctrl msgtype property carries the kind, and every kind used here starts with voip_,
        // the prefix init's filter matches.
        Message message = newMessage(name, "message.prop.type.ctrl");
        MessageManager.addProperty(message, "message.prop.ctrl.msgtype", ctrlType);
        JSONObject body = new JSONObject();
        body.put(SipCall.VOIP_CALL_ID_KEY, callId);
        if (value != null) {
            // Null for a kick, so the status key is left out.
            body.put(SipCall.STATUS_KEY, value);
        }
        message.setBody(body.toJSONString());
        sendStanza(message);
    }

    private Message newMessage(String toName, String type) {
        Message message = new Message();
        message.setType(Message.Type.chat);
        // One random id serves as both stanza id and the id property.
        String id = UUID.randomUUID().toString();
        message.setStanzaId(id);
        try {
            // A name that cannot form a JID leaves the message with no recipient; the exception is
            // only logged.
            message.setTo(JidCreate.from(StringUtils2.getJidByName(toName)));
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
        }
        MessageManager.addProperty(message, "message.prop.id", id);
        MessageManager.addProperty(message, "message.prop.type", type);
        MessageManager.addProperty(message, "message.prop.time", String.valueOf(System.currentTimeMillis()));
        MessageManager.addProperty(message, "message.prop.with", StringUtils2.getJidByName(toName));
        return message;
    }

    private void sendStanza(Stanza stanza) {
        Observable.fromCallable(() -> {
            XMPPConnection connection = XMPPConnectionManager.getInstance().getConnection();
            // Offline fails the Observable with OFFLINE, which is only logged; the message is
            // neither kept nor sent later.
            if (connection == null || !connection.isConnected()) {
                throw new IQException(IQException.OFFLINE);
            }
            connection.sendStanza(stanza);
            return stanza;
        }).subscribeOn(Schedulers.io()).subscribe(s -> Log.i(TAG, "sent " + s.getStanzaId()), AkeyChatUtils::logException);
    }

    /**
     * Sends an IQ and waits for its answer: offline, a missing answer (timeout) and an error answer
     * become an IQException.
     */
    private static Stanza sendIQ(IQ iq) throws Exception {
        // Blocks until the reply or the timeout, which is why every caller runs it on an io
        // thread.
        XMPPConnection connection = XMPPConnectionManager.getInstance().getConnection();
        if (connection == null || !connection.isConnected()) {
            throw new IQException(IQException.OFFLINE);
        }
        StanzaCollector collector = connection.createStanzaCollectorAndSend(iq);
        // Smack's nextResult waits up to the connection's reply timeout and returns null when
        // nothing came.
        Stanza reply = collector.nextResult();
        // Cancelled so the collector stops gathering stanzas after the first.
        collector.cancel();
        if (reply == null) {
            throw new IQException(IQException.TIMEOUT);
        }
        // Only IQ error replies are mapped; other replies are returned for the caller to check
        // their type.
        if (reply instanceof IQ && ((IQ) reply).getType() == IQ.Type.error) {
            throw new IQException(IQException.SERVER_INTERNAL_ERR);
        }
        return reply;
    }

    // ---------------------------------------------------------------- tee3 room calls

    /**
     * Books a room for the current tee3 call; the listener set by setJoinResultListener gets the
     * result and the room id.
     */
    public void scheduleRoom() {
        ThreeTeeCall call = currentThreeTeeCall;
        // With no current call the room is booked with an empty subject.
        Room.schedule(call == null ? "" : call.getSubject(), (result, roomId) -> {
            // Read again when the result arrives, so the room goes to whatever call is current
            // then.
            ThreeTeeCall c = currentThreeTeeCall;
            if (result == 0 && c != null) {
                c.setRoomId(roomId);
                c.setRoom(Room.obtain(roomId));
            }
            JoinResultListener l = joinResultListener;
            if (l != null) {
                // The listener runs on the main thread and gets failures too, with the code and
                // room id as reported.
                handler.post(() -> l.onJoinResult(result, roomId));
            }
        });
    }

    /**
     * For a point-to-point tee3 video call, invites the callee (the conference members are
     * invited over the MCU once the room is joined).
     */
    public void sendThreeTeeConfInvite() {
        ThreeTeeCall call = currentThreeTeeCall;
        // Only point-to-point tee3 calls with a callee name send an invite here.
        if (call == null || !call.isP2P() || TextUtils.isEmpty(call.getCalleeUsername())) {
            return;
        }
        Observable.fromCallable(() -> sendIQ(new VoipInviteIQ(StringUtils2.getJidByName(call.getCalleeUsername()),
                Akeychat.VoIPType.VideoCall)))
                .subscribeOn(Schedulers.io())
                .subscribe(r -> Log.i(TAG, "three tee invite sent"), AkeyChatUtils::logException);
    }

    /**
     * Joins the room as this user; the result goes to listener while the activity is alive.
     */
    public void joinConference(String roomId, Room.JoinResultListener listener, WeakReference<Activity> activity) {
        Room room = Room.obtain(roomId);
        if (room == null) {
            // A room that cannot be obtained reports -1 at once, on the calling thread.
            listener.onJoinResult(-1);
            return;
        }
        ThreeTeeCall call = currentThreeTeeCall;
        if (call != null) {
            call.setRoom(room);
        }
        String me = AppConfigManager.getInstance().getUsername();
        // The username is passed for both of join's first two arguments.
        room.join(me, me, result -> {
            Activity act = activity == null ? null : activity.get();
            // A result arriving after the activity is gone or finishing is dropped, so the
            // listener never touches a dead screen.
            if (act != null && !act.isFinishing()) {
                listener.onJoinResult(result);
            }
        });
    }

    /**
     * The callee joins the current tee3 call's room.
     */
    public void acceptThreeTeeCall(Room.JoinResultListener listener, WeakReference<Activity> activity) {
        ThreeTeeCall call = currentThreeTeeCall;
        if (call == null) {
            listener.onJoinResult(-1);
            return;
        }
        stopRingtone();
        // Joins the room id stored on the call.
        joinConference(call.getRoomId(), listener, activity);
    }

    public void leaveThreeTeeRoom() {
        ThreeTeeCall call = currentThreeTeeCall;
        if (call != null && call.getRoom() != null) {
            // currentThreeTeeCall stays set; hideThreeTeeCallFloatWindow(true) clears it after
            // leaving.
            call.getRoom().leave(0);
        }
    }

    /**
     * The call record of the current point-to-point tee3 call.
     */
    public AKCallInfo generateAKCallInfoByThreeTeeCall() {
        ThreeTeeCall call = currentThreeTeeCall;
        AKCallInfo info = new AKCallInfo();
        // Always video point-to-point, with status and length left unset for the caller of this
        // method to fill in.
        info.setCallType(AKCallInfo.VIDEO_P2P);
        if (call != null) {
            info.setCaller(call.getCaller());
            info.setCallee(call.getCalleeUsername());
        }
        return info;
    }

    // ---------------------------------------------------------------- audio

    public void setVoIPIsMute(boolean isMute) {
        SipCall call = mCurrentCall;
        if (call != null) {
            // Screens call these from their own thread, so it is registered before touching the
            // call.
            makeSureCurrentThreadIsRegisteredInPjSip();
            call.setMuteMode(isMute);
        }
    }

    public void setVoIPIsOutPutVideo(boolean isOutput) {
        SipCall call = mCurrentCall;
        if (call != null) {
            makeSureCurrentThreadIsRegisteredInPjSip();
            call.setOutputVideoMode(isOutput);
        }
    }

    /**
     * Switches the speaker on or off with no call (the call screen's hands-free button).
     */
    public void test(boolean isLoudspeaker) {
        AudioManager audioManager = (AudioManager) appContext().getSystemService(Context.AUDIO_SERVICE);
        // Sets the communication mode before switching the speaker; the mode is not put back
        // afterwards.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(isLoudspeaker);
    }

    private void playRingtone() {
        // Any ringtone already playing stops first, so only one rings.
        stopRingtone();
        // A null from RingtoneManager just means no sound.
        ringtone = RingtoneManager.getRingtone(appContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    public void stopRingtone() {
        stopRingtone(false);
    }

    /**
     * Stops the ringtone; with release it is also dropped.
     */
    public void stopRingtone(boolean release) {
        Ringtone r = ringtone;
        // stop is only called while playing; release only drops the reference, since playRingtone
        // always builds a fresh one.
        if (r != null && r.isPlaying()) {
            r.stop();
        }
        if (release) {
            ringtone = null;
        }
    }

    // ---------------------------------------------------------------- timer and float window

    public void registerTimerTxt(TextView txt) {
        // Replaces the previous view; the next tick writes to the new one.
        timerTxt = new WeakReference<>(txt);
    }

    /**
     * Shows the call's length, each second, in the registered text and the float window.
     */
    public void startTimer() {
        // A second start while running is ignored, keeping one tick chain.
        if (timerRunning) {
            return;
        }
        timerRunning = true;
        SipCall call = mCurrentCall;
        if (call != null) {
            call.setTimerStarted(true);
        }
        // The first tick runs on the next main-loop pass, then one follows every second.
        handler.post(tick);
    }

    public void stopTimer() {
        timerRunning = false;
        handler.removeCallbacks(tick);
    }

    private long getConnectTime() {
        SipCall call = mCurrentCall;
        // The SIP call's connect time wins when set (above 1), then the tee3 call's positive
        // connected time, else now, which makes the elapsed time 0.
        if (call != null && call.getCallConnectTime() > 1) {
            return call.getCallConnectTime();
        }
        ThreeTeeCall t = currentThreeTeeCall;
        if (t != null && t.getConnectedTime() > 0) {
            return t.getConnectedTime();
        }
        return System.currentTimeMillis();
    }

    /**
     * "mm:ss", or "h:mm:ss" from one hour.
     */
    static String formatDuration(long millis) {
        // 65432 ms gives 65 s, shown 01:05; 3725000 ms gives 3725 s, shown 1:02:05; a negative
        // input shows 00:00 because of the max.
        long s = Math.max(0, millis / 1000);
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /**
     * Moves the current call into the float window; a touch on it brings the call screen back.
     */
    public void displayCallFloatWindow() {
        Intent intent = new Intent(appContext(), CallActivity.class);
        intent.putExtra(SipCall.START_PURPOSE_KEY, SipCall.VOIP_RESTORE_CALL_UI);
        showFloatWindow(intent);
    }

    /**
     * The call screen closed before its call started: the float window brings it back with the
     * same users and purpose.
     */
    public void displayCallFloatWindow(String caller, String callee, String purpose) {
        Intent intent = new Intent(appContext(), CallActivity.class);
        intent.putExtra(SipCall.START_PURPOSE_KEY, purpose);
        intent.putExtra(SipCall.CALL_ER_KEY, caller);
        intent.putExtra(SipCall.CALL_EE_KEY, callee);
        intent.putExtra("restore_from_null_call", true);
        showFloatWindow(intent);
    }

    public void hideCallFloatWindow() {
        // Posted to the main thread, where window views are added; removing a view already
        // detached throws and is only logged.
        handler.post(() -> {
            if (floatWindow != null) {
                try {
                    ((WindowManager) appContext().getSystemService(Context.WINDOW_SERVICE)).removeView(floatWindow);
                } catch (Exception e) {
                    Log.w(TAG, "remove float window failed:" + e.getMessage());
                }
                // Cleared even when removal failed, so a later show adds a new window.
                floatWindow = null;
            }
        });
    }

    /**
     * Moves the current tee3 call into the float window; videoId is the stream it was showing.
     */
    public void displayThreeTeeCallFloatWindow(String videoId) {
        if (currentThreeTeeCall == null) {
            return;
        }
        Intent intent = new Intent(appContext(), ThreeTeeCallActivity.class);
        intent.putExtra("purpose", AppConstants.purposeForRestore);
        intent.putExtra("video_id", videoId);
        showFloatWindow(intent);
    }

    public void hideThreeTeeCallFloatWindow(boolean stopCall) {
        hideCallFloatWindow();
        if (stopCall) {
            leaveThreeTeeRoom();
            // Leaves the room first, while the call still holds it, then drops the call.
            currentThreeTeeCall = null;
        }
    }

    private void showFloatWindow(Intent restore) {
        // Needed because the restore intent is started from the application context.
        restore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        handler.post(() -> {
            // At most one float window: a request while one shows is ignored, even with a
            // different restore intent.
            if (floatWindow != null) {
                return;
            }
            Context c = appContext();
            TextView view = new TextView(c);
            view.setGravity(Gravity.CENTER);
            // Shows the length at once; the tick updates it every second while the timer runs.
            view.setText(formatDuration(System.currentTimeMillis() - getConnectTime()));
            view.setOnClickListener(v -> {
                // A tap removes the window before the screen opens again.
                hideCallFloatWindow();
                c.startActivity(restore);
            });
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            lp.gravity = Gravity.TOP | Gravity.END;
            try {
                ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).addView(view, lp);
                // Stored only after a successful add, so a failure leaves the field null for a
                // later try.
                floatWindow = view;
            } catch (Exception e) {
                Log.w(TAG, "float window failed:" + e.getMessage());
            }
        });
    }

    private Context appContext() {
        // Falls back to the holder's context until init has run.
        return context != null ? context : AppContextHolder.get();
    }
}

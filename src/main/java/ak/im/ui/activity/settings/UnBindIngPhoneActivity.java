/*
 * Confirms removal of the account's security phone with an SMS code. The screen assumes a code was
 * already requested, and it gets that request id from the launching intent. A 30-second resend
 * countdown runs on a SmsCodeSender worker, and its ticks reach the button through a main-thread
 * Handler. Resending and unbinding are each sent as an EventBus request event. The request is
 * handled on a background thread by a blocking XMPP round trip with CancelSecurityPhoneIQ, and the
 * outcome comes back as a result event on the main thread. Both round trips use the same string
 * convention: null means failure with no message, "success" means success, and any other text is a
 * message to show the user.
 */
package ak.im.ui.activity.settings;

import app.handler.CountdownListener;
import app.handler.CountdownJob;

import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppLockHolder;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.ui.activity.SwipeBackActivity;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.AutoSizeUtils2;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import app.smack.CancelSecurityPhoneIQ;
import app.smack.ErrorTextParser;
import ak.worker.SmsCodeSender;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import app.res.AppConstants;
import app.res.AppContextHolder;
import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XMPPError;

public class UnBindIngPhoneActivity extends SwipeBackActivity {


    private Button resendButton = null;
    private Button unbindButton = null;
    private TextView tipText = null;
    private TextView titleView;
    private EditText codeInput = null;
    private ProgressDialog progressDialog = null;

    /**
     * Id of the current SMS code request. It is first set from the intent, and a successful resend
     * replaces it. The background thread writes it, and the unbind click reads it on the main
     * thread.
     */
    private String reqId;
    private SmsCodeSender smsWorker;

    private void resetResendButton() {
        resendButton.setTextColor(Color.WHITE);
        resendButton.setText(LocalizedStringUtil.getString(context, StringIds.resend_btn));
        resendButton.setBackgroundResource(DrawableRes2.btn_positive_selector);
        resendButton.setClickable(true);
    }

    private boolean hasInputCode() {
        return !AkeyChatUtils.isEmpty(codeInput, LocalizedStringUtil.getString(context, StringIds.input_binding_code));
    }


    /**
     * Puts the resend button into its waiting state, grey and not clickable, showing 30 seconds.
     * The countdown ticks then overwrite the number, and the end message restores the button
     * through resetResendButton.
     */
    private void startCountdown() {
        resendButton.setFocusable(false);
        resendButton.setTextColor(Color.parseColor("#808080"));
        resendButton.setBackgroundResource(DrawableRes2.btn_positive_pressed);
        resendButton.setText("30" + LocalizedStringUtil.getString(context, StringIds.x_seconds_send_again));
        resendButton.setClickable(false);
    }

    /**
     * Asks the server to send a new code: the IQ carries the user's JID, no code, no request id,
     * and the flag true. The reply is waited on synchronously, so this must run off the main
     * thread. Returns "success" and stores the new reqId when the reply reports success. A send
     * failure returns the localized network error text. Server error text is returned where it can
     * be extracted, and null is returned otherwise.
     */
    private String requestSmsCode() {
        Stanza iq = new CancelSecurityPhoneIQ(UserManager.getInstance().getUserMe().getJID(), null, null, true);
        XMPPConnection conn = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if (conn == null) {
            Log.w("UnBindIngPhoneActivity", "connection is null get sms code failed");
            return null;
        }

        // The collector is created before the stanza is sent, so a reply that arrives immediately
        // is still caught by its stanza id.
        StanzaCollector collector = conn.
                createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        CancelSecurityPhoneIQ response = null;
        Stanza result = null;
        try {
            conn.sendStanza(iq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UnBindIngPhoneActivity", "encounter excp(fail) when  get sms code");
            return LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.net_err_op_failed);
        }
        try {
            // Waits up to Smack's default reply timeout. On timeout Smack gives null, the cast
            // succeeds, and the null check below returns null.
            result = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            response = (CancelSecurityPhoneIQ) result;
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            // An error reply is a different IQ type, so the cast fails here and the error is read
            // from the raw result instead.
            if (e instanceof ClassCastException) {
                IQ resultIq = (IQ) result;
                // For internal_server_error, the condition text is expected to be JSON, and its
                // description field becomes the message shown to the user. If parsing fails, the
                // result is null, which produces the generic failure toast.
                if (resultIq.getError().getCondition() == XMPPError.Condition.internal_server_error) {
                    String s = resultIq.getError().getConditionText();
                    Log.w("UnBindIngPhoneActivity", "get sms code error text:" + s);
                    try {
                        com.alibaba.fastjson.JSONObject object = JSON.parseObject(s);
                        return object.getString("description");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    return null;
                } else if (resultIq.getError().getCondition() == XMPPError.Condition.jid_malformed) {
                    return resultIq.getError().getDescriptiveText();
                }
                return null;
            } else {
                Log.w("UnBindIngPhoneActivity", "encounter excp(fail) when get sms code result");
            }
            return null;
        }
        if (response == null) {
            Log.w("UnBindIngPhoneActivity", "response is null when  get sms code");
            return null;
        }
        if (!response.isSuccess()) {
            return null;
        }
        // Keeps the new request id so the next unbind attempt pairs the code with the request that
        // sent it.
        reqId = response.getResult_reqId();
        return "success";
    }
    // Subscribe to handle verification code request
    public class SendSmsRequestEvent {
    }


    /**
     * Called from the worker's countdown thread, so the button update is handed to the main thread
     * as message 2.
     */
    private void onCountdownFinished() {
        handler.sendMessage(handler.obtainMessage(2));
    }

    /**
     * The remaining seconds travel in arg1 of message 1; for example, a tick of 12 makes the
     * button read 12 followed by the send-again text.
     */
    private void onCountdownTick(int tick) {
        handler.sendMessage(handler.obtainMessage(1, tick, 0));
    }

    // 1: 倒计时刷新, 2: 倒计时结束
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                resendButton.setText(msg.arg1 + LocalizedStringUtil.getString(context, StringIds.x_seconds_send_again));
            }
            if (msg.what == 2)
                resetResendButton();
        }
    };

    /**
     * Secure colors are used only when the security mode is exactly "running_switch_on"; any other
     * value, null included, gets the normal colors.
     */
    private void updateTitleBarColor() {
        View titleLayout = findViewById(ViewIds.main_head_unbinding_phone);
        String secMode = AKeyManager.getInstance().getSecMode();
        if("running_switch_on".equals(secMode)) {
            titleLayout.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleView.setBackgroundResource(DrawableRes2.sec_title_selector);
        } else {
            titleLayout.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleView.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }

    /**
     * Registered only between onResume and onPause, so the title follows mode broadcasts only
     * while the screen is in front. onResume also refreshes the title directly, to catch changes
     * made while the screen was paused.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(AppConstants.auKeyStatusUpdateAction.equals(action)) updateTitleBarColor();//密信和非密信主题切换
        }
    };

    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // Subscribe to handle set phone request.
    public class SetPhoneRequestEvent {
        /**
         * Holds the code and request id as they were at click time. Its own reqId field shadows
         * the activity's, so a later resend does not change the request this event carries.
         */
        String smsCode;

        public String getReqId() {
            return reqId;
        }

        private String reqId;

        public SetPhoneRequestEvent(String code, String requestId) {
            smsCode = code;
            reqId = requestId;
        }

        public String getSmsCode() {
            return smsCode;
        }
    }

    // Subscribe to get resultEvent
    public class SendSmsResultEvent {
        private String result;

        public SendSmsResultEvent(String res) {
            result = res;
        }

        public String getResult() {
            return result;
        }
    }

    public class SetPhoneResultEvent {
        private String result;

        public SetPhoneResultEvent(String res) {
            result = res;
        }

        public String getResult() {
            return result;
        }
    }

    /**
     * Same round trip as requestSmsCode, but the IQ carries the typed code and request id with the
     * flag false. Error replies are read differently: the child element XML is passed through
     * ErrorTextParser, and the description field of the resulting JSON is returned. A success
     * reply does not change reqId.
     */
    private String requestSetSecurityPhone(String code, String reqId) {
        Stanza iq = new CancelSecurityPhoneIQ(UserManager.getInstance().getUserMe().getJID(), code, reqId, false);
        XMPPConnection conn = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if (conn == null) {
            Log.w("UnBindIngPhoneActivity", "connection is null set security phone failed");
            return null;
        }

        StanzaCollector collector = conn.
                createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        CancelSecurityPhoneIQ response = null;
        Stanza result = null;
        try {
            conn.sendStanza(iq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UnBindIngPhoneActivity", "encounter excp(fail) when  set security phone");
            return LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.net_err_op_failed);
        }
        try {
            result = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            response = (CancelSecurityPhoneIQ) result;
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof ClassCastException) {
                IQ resultIq = (IQ) result;
                try {
                    String descriptionResult = ErrorTextParser.parseErrorText(resultIq.getChildElementXML().toString());
                    com.alibaba.fastjson.JSONObject object = JSON.parseObject(descriptionResult);
                    return object.getString("description");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return null;
            } else {
                Log.w("UnBindIngPhoneActivity", "encounter excp(fail) when set security phone result");
            }
            return null;
        }
        if (response == null) {
            Log.w("UnBindIngPhoneActivity", "response is null when  set security phone");
            return null;
        }
        if (!response.isSuccess()) {
            return null;
        }
        return "success";
    }

    private void init() {
        // The id of the code request that was made before this screen opened; it may be null, in
        // which case unbind clicks do nothing until a resend succeeds.
        reqId = getIntent().getStringExtra("unbind_getsms_reqId");
        smsWorker = new SmsCodeSender();
        // The worker runs the countdown jobs added below and is destroyed in onDestroy.
        smsWorker.initilize("sms send worker for bind phone");

        titleView = (TextView) findViewById(ViewIds.title_back_btn_for_unbinding_phone);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        codeInput = (EditText) findViewById(ViewIds.unbinding_phone_input_txt);

        tipText = findViewById(ViewIds.unbind_text);
        tipText.setText(LocalizedStringUtil.
                getString(context, StringIds.sms_verification_code_had_send_to_security_phone)
                + ":" + UserManager.getInstance().getUserMe().getSecurityPhone());
        resendButton = findViewById(ViewIds.resent_smsCode_btn);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = UnBindIngPhoneActivity.this.getCurrentFocus();
                if (view != null) {
                    IBinder token = view.getWindowToken();
                    hideKeyboard(token);
                }
                // The progress dialog stays up until the main-thread handler for
                // SendSmsResultEvent dismisses it.
                progressDialog = new ProgressDialog(context);
                String obtainSmsCode = LocalizedStringUtil.getString(context, StringIds.get_smscode_for_securityPhone);
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle(obtainSmsCode + "");
                progressDialog.setCancelable(false);
                if (context instanceof Activity)
                    AutoSizeUtils2.cancelAutoSize((Activity) context);
                progressDialog.show();

                //复用之前的请求验证码事件，重新发送
                EventBus.getDefault().post(new SendSmsRequestEvent());
                startCountdown();
                // A new 30-second countdown starts with each resend; onCancel does nothing, so the
                // button only returns to normal when a job ends.
                CountdownJob job = new CountdownJob(30, new CountdownListener() {
                    @Override
                    public void onEnd() {
                        UnBindIngPhoneActivity.this.onCountdownFinished();
                    }

                    @Override
                    public void onTick(int tick) {
                        UnBindIngPhoneActivity.this.onCountdownTick(tick);
                    }

                    @Override
                    public void onCancel() {
                        // NA
                    }
                });
                smsWorker.addHandler(job);
            }
        });
        // The countdown starts as soon as the screen opens, because a code was already sent before
        // it was launched.
        startCountdown();
        CountdownJob job = new CountdownJob(30, new CountdownListener() {
            @Override
            public void onEnd() {
                UnBindIngPhoneActivity.this.onCountdownFinished();
            }

            @Override
            public void onTick(int tick) {
                UnBindIngPhoneActivity.this.onCountdownTick(tick);
            }

            @Override
            public void onCancel() {
                // NA
            }
        });
        smsWorker.addHandler(job);
        unbindButton = (Button) findViewById(ViewIds.unbind_btn);
        unbindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = UnBindIngPhoneActivity.this.getCurrentFocus();
                if (view != null) {
                    IBinder token = view.getWindowToken();
                    hideKeyboard(token);
                }
                String code = (codeInput.getText().toString()).trim();
                Log.d("UnBindIngPhoneActivity", "start verification Code task");
                // If no code is typed, nothing is sent. The check is given the input_binding_code
                // text to use when the field is empty.
                if (hasInputCode()) {
                    // Without a request id there is nothing to pair the code with, so the click
                    // returns without a dialog or message.
                    if (reqId == null) {
                        return;
                    }
                    progressDialog = new ProgressDialog(context);
                    String title = LocalizedStringUtil.getString(context, StringIds.unbind_security_phone);
                    progressDialog.setTitle(title + "");
                    progressDialog.setCancelable(false);
                    if (context instanceof Activity)
                        AutoSizeUtils2.cancelAutoSize((Activity) context);
                    progressDialog.show();
                    // The request is handled on a background thread; the dialog is closed when
                    // SetPhoneResultEvent comes back on the main thread.
                    EventBus.getDefault().post(new SetPhoneRequestEvent(code, reqId));
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.unbinding_phonenumber_layout);

        // Registration comes before init, so events posted during setup reach this activity's
        // handlers.
        EventBus.getDefault().register(this);
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown worker, and unregisters from EventBus so that no result event is
        // delivered to a destroyed screen.
        smsWorker.destroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ASYNC mode runs the blocking network wait on an EventBus background thread. The outcome is
     * always posted back as SendSmsResultEvent, including null.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(SendSmsRequestEvent event) {
        String res = requestSmsCode();
        if (res == null) {
            Log.d("UnBindIngPhoneActivity", "get failed ...");
        } else if (res.equals("success")) {
            Log.d("UnBindIngPhoneActivity", "success , reqId :" + reqId);
        } else {
            Log.d("UnBindIngPhoneActivity", "error happen :" + res);
        }
        EventBus.getDefault().post(new SendSmsResultEvent(res));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SetPhoneResultEvent event) {
        if (progressDialog != null)
            progressDialog.dismiss();

        if (event.getResult() == null) {
            Toast.makeText(context, LocalizedStringUtil.getString(context, StringIds.set_unbind_security_phone_failed), Toast.LENGTH_SHORT).show();
        } else if ("success".equals(event.getResult())) {
            Toast.makeText(context, LocalizedStringUtil.getString(context, StringIds.set_unbind_security_phone_success), Toast.LENGTH_SHORT).show();
            User user = UserManager.getInstance().getUserMe();
            user.setSecurityPhone("");
            UserManager.getInstance().setUserMe(user);
            AppLockHolder.Companion.getInstance().setSecurityPhone("");
            this.finish();
        } else {
            Toast.makeText(this.context, event.getResult(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(smsReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intent = new IntentFilter();
        intent.addAction(AppConstants.auKeyStatusUpdateAction);
        // Registered on every resume and unregistered on every pause, so the receiver is active
        // only while the screen is in front.
        AkeyChatUtils.registerNewReceiver(this,smsReceiver,intent);
        updateTitleBarColor();
    }

    /**
     * Runs the unbind round trip off the main thread with the code and request id captured in the
     * event, then always posts the result for the main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(SetPhoneRequestEvent event) {
        String res = requestSetSecurityPhone(event.getSmsCode(), event.getReqId());
        if (res == null) {
            Log.d("UnBindIngPhoneActivity", "set failed ...");
        } else if (res.equals("success")) {
            Log.d("UnBindIngPhoneActivity", "set security phone success");
        } else {
            Log.d("UnBindIngPhoneActivity", "error happen :" + res);
        }
        EventBus.getDefault().post(new SetPhoneResultEvent(res));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SendSmsResultEvent event) {
        if (progressDialog != null)
            progressDialog.dismiss();

        if (event.getResult() == null) {
            Toast.makeText(context, LocalizedStringUtil.getString(context, StringIds.server_excp_sms_send_fail_retry_later), Toast.LENGTH_SHORT).show();
        } else if ("success".equals(event.getResult())) {
            Toast.makeText(context, LocalizedStringUtil.getString(context, StringIds.sms_verification_code_send_success), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.context, event.getResult(), Toast.LENGTH_SHORT).show();
        }
    }
}

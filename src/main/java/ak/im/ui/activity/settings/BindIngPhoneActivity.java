/*
 * Binds a security phone to the signed-in account in two network round trips, each run off the
 * main thread through EventBus. The get-code button checks the number, shows a blocking dialog and
 * posts a request event; the async subscriber sends a SetSecurityPhoneIq asking for an SMS code,
 * keeps the returned SecurityPhone (whose reqId the second step needs) and posts a result event
 * back to the main thread. On success a 60-second CountdownJob on smsWorker locks the phone field
 * and drives the button label through timerHandler. The set button then sends the code with that
 * reqId, and on success the activity finishes with RESULT_OK. Each worker returns null for a
 * generic failure, "success", or any other string as a message to show.
 */
package ak.im.ui.activity.settings;

import app.handler.CountdownJob;
import app.handler.CountdownListener;

import ak.application.AKApplication;
import event.UserInfoChangedEvent;
import ak.im.module.SecurityPhone;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.AppLockHolder;
import ak.im.sdk.manager.SyncManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.ui.activity.SwipeBackActivity;
import im.ui.view.CountryRelativeLayout;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.AutoSizeUtils2;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;
import app.smack.ErrorTextParser;
import app.smack.SetSecurityPhoneIq;
import app.res.AppConstants;
import app.res.AppContextHolder;
import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;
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
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;

/**
 * 通过短信验证码设置安全手机号
 * 通过验证的 才会设置 成功
 */
public class BindIngPhoneActivity extends SwipeBackActivity {
    // 获取验证码按钮

    private Button getCodeButton = null;
    /**
     * Starts disabled in init and is enabled only after a code has been sent successfully.
     */
    private Button setButton = null;
    private EditText phoneInput = null;
    private EditText codeInput = null;
    private ProgressDialog progressDialog = null;
    private TextView titleBar;
    /**
     * Built by requestSmsCode from the countryCode field and the typed number; submitSecurityPhone
     * sends it, the set click compares it with the current input, and it is returned as the result
     * extra.
     */
    private String fullPhone = null;
    /**
     * Starts as an empty object, so its reqId stays null and the set click does nothing until
     * requestSmsCode replaces it with the server's reply.
     */
    private SecurityPhone securityPhone = new SecurityPhone();
    private CountryRelativeLayout countryLayout; // 国家列表
    /**
     * Created in init, runs the countdown job after a code is sent, and is destroyed in onDestroy.
     */
    private SmsCodeSender smsWorker;

    /**
     * Carries no data because requestSmsCode reads the phone from the input and fields itself.
     */
    public class GetCodeRequestEvent {

    }

    /**
     * Captures the code and reqId on the main thread, so the async subscriber does not need to
     * read views.
     */
    public class SetPhoneRequestEvent {

        public SetPhoneRequestEvent(String smsCode, String reqId) {
            this.smsCode = smsCode;
            this.reqId = reqId;
        }

        public String getReqId() {
            return reqId;
        }

        String smsCode;
        private String reqId;

        public String getSmsCode() {
            return smsCode;
        }
    }

    /**
     * Result uses the same convention as the workers: null, "success", or a message to show as a
     * toast.
     */
    public class SetPhoneResultEvent {
        private String result;

        public SetPhoneResultEvent(String result) {
            this.result = result;
        }

        public String getResult() {
            return result;
        }
    }

    /**
     * Result of requestSmsCode, with the same null / "success" / message convention.
     */
    public class SendCodeResultEvent {
        private String result;

        public SendCodeResultEvent(String result) {
            this.result = result;
        }

        public String getResult() {
            return result;
        }
    }

    /**
     * Moves countdown callbacks onto the looper of the thread that built the activity (the main
     * thread). what 1 is a tick with the remaining seconds in arg1; what 2 restores the button.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Pads one-digit values so the label keeps two digits: arg1 7 gives "07" plus the
                // suffix, and arg1 12 gives "12" plus the suffix.
                if (msg.arg1 <= 9) {// 当剩余时间小于10秒的时候前面补0
                    getCodeButton.setText("0" + msg.arg1 + LocalizedStringUtil.getString(context, StringIds.x_seconds_send_again_resetpassed));
                } else {
                    getCodeButton.setText(String.valueOf(msg.arg1) + LocalizedStringUtil.getString(context, StringIds.x_seconds_send_again_resetpassed));
                }
            }
            if (msg.what == 2) {
                //重置获取 验证码按钮
                restoreGetCodeButton();
            }
        }
    };

    /**
     * Undoes startCountdown when the countdown ends, so a new code can be requested and the phone
     * edited again.
     */
    private void restoreGetCodeButton() {
        getCodeButton.setTextColor(Color.parseColor("#808080"));
        getCodeButton.setText(LocalizedStringUtil.getString(context, StringIds.resend_btn));
        getCodeButton.setBackgroundResource(DrawableRes2.button_solid_background);
        getCodeButton.setClickable(true);
        phoneInput.setEnabled(true);
        phoneInput.setFocusableInTouchMode(true);
        phoneInput.setFocusable(true);
    }

    /**
     * Registered only between onResume and onPause, and re-colours the title when the key status
     * action arrives.
     */
    private BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AppConstants.auKeyStatusUpdateAction.equals(action)) {
                updateTitleTheme();
            }
        }
    };


    /**
     * Checks run in order and stop at the first failure. For country code "86" the raw number is
     * checked and compared with the account phone; otherwise it is compared in the form
     * "00"+code+number, so code "44" and input "123" give "0044123". Binding the account's own
     * phone is rejected.
     */
    private boolean isPhoneValid() {
        if (AkeyChatUtils.isEmpty(phoneInput, LocalizedStringUtil.getString(context, StringIds.modify_phonenumber_tips))) {
            return false;
        }
        if ("86".equals(countryLayout.getCountryCode())) {
            if (!AkeyChatUtils.isMobileNumber(phoneInput)) {
                return false;
            }
            return !isOwnPhone(phoneInput, phoneInput.getText().toString().trim());
        }
        String phoneNumber = "00" + countryLayout.getCountryCode() + phoneInput.getText().toString().trim();
        if (!AkeyChatUtils.isCountryMobileNumber(phoneInput)) {
            return false;
        }
        return !isOwnPhone(phoneInput, phoneNumber);
    }

    /**
     * 检查验证码是否为空
     */
    private boolean isCodeFilled() {
        return !AkeyChatUtils.isEmpty(codeInput, LocalizedStringUtil.getString(context, StringIds.input_binding_code));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is never registered twice.
        unregisterReceiver(themeReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        AkeyChatUtils.registerNewReceiver(this, themeReceiver, filter);
        // Re-applies the theme in case the status changed while paused and the broadcast was
        // missed.
        updateTitleTheme();
    }

    /**
     * ASYNC mode runs this on a background thread, because requestSmsCode blocks waiting for the
     * server reply.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(GetCodeRequestEvent event) {
        String result = requestSmsCode();
        if (result == null) {
            Log.d("BindIngPhoneActivity", "get failed ...");
        } else if (result.equals("success")) {
            Log.d("BindIngPhoneActivity", "success , reqId :" + securityPhone.getReqId());
        } else {
            Log.d("BindIngPhoneActivity", "error happen :" + result);
        }
        EventBus.getDefault().post(new SendCodeResultEvent(result));
    }

    /**
     * Always dismisses the dialog shown by the click. Only on success does it lock the inputs,
     * enable the set button and start the timed job.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SendCodeResultEvent event) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (event.getResult() == null) {
            getIBaseActivity().showToast(StringIds.server_excp_sms_send_fail_retry_later);
        } else if ("success".equals(event.getResult())) {
            getIBaseActivity().showToast(StringIds.sms_verification_code_send_success);
            startCountdown();
            setButton.setEnabled(true);
            setButton.setBackgroundResource(DrawableRes2.btn_positive_selector);
            // 60 seconds, the same as the "60" first shown by startCountdown; ticks and the end
            // are forwarded through timerHandler.
            CountdownJob countdownJob = new CountdownJob(60, new CountdownListener() {
                @Override
                public void onEnd() {
                    onCountdownEnd();
                }

                @Override
                public void onTick(int remaining) {
                    onCountdownTick(remaining);
                }

                @Override
                public void onCancel() {

                }
            });
            smsWorker.addHandler(countdownJob);
        } else {
            //发送失败
            getIBaseActivity().showToast(event.getResult());
        }
    }

    /**
     * Called from the worker; posting to timerHandler keeps the view updates on the main thread.
     */
    private void onCountdownTick(int remaining) {
        timerHandler.sendMessage(timerHandler.obtainMessage(1, remaining, 0));
    }

    private void onCountdownEnd() {
        //倒计时结束
        timerHandler.sendMessage(timerHandler.obtainMessage(2));
    }


    /**
     * Background counterpart of the set click, with the same logging and result posting as the
     * code request.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(SetPhoneRequestEvent event) {
        String result = submitSecurityPhone(event.getSmsCode(), event.getReqId());
        if (result == null) {
            Log.d("BindIngPhoneActivity", "set failed ...");
        } else if (result.equals("success")) {
            Log.d("BindIngPhoneActivity", "set security phone success");
        } else {
            Log.d("BindIngPhoneActivity", "error happen :" + result);
        }
        EventBus.getDefault().post(new SetPhoneResultEvent(result));
    }

    /**
     * On success the bound number is handed back under the "SecurityPhone" extra before finishing;
     * on failure the user can retry with the same code and reqId.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SetPhoneResultEvent event) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (event.getResult() == null) {
            getIBaseActivity().showToast(StringIds.set_security_phone_failed);
        } else if ("success".equals(event.getResult())) {
            getIBaseActivity().showToast(StringIds.set_security_phone_success);
            Intent data = new Intent();
            data.putExtra("SecurityPhone", fullPhone);
            setResult(RESULT_OK, data);
            finish();
        } else {
            //设置失败
            getIBaseActivity().showToast(event.getResult());
        }
    }

    /**
     * Closes the screen whenever the account already has a non-blank security phone, for example
     * one set by another path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoChangedEvent event) {
        User u = UserManager.getInstance().getUserMe();
        if (u != null && u.getSecurityPhone() != null && !u.getSecurityPhone().trim().isEmpty()) {
            this.finish();
        }
    }



    /**
     * Locks the phone field for the countdown, so the number the code was sent to stays the one
     * later submitted.
     */
    private void startCountdown()
    {
        getCodeButton.setFocusable(false);
        getCodeButton.setTextColor(Color.parseColor("#a4a4a4"));
        getCodeButton.setBackgroundResource(DrawableRes2.button_solid_background);
        getCodeButton.setText("60" + LocalizedStringUtil.getString(context, StringIds.x_seconds_send_again_resetpassed));
        getCodeButton.setClickable(false);
        //把电话设置为不可用
        phoneInput.setEnabled(false);
        phoneInput.setFocusable(false);
        phoneInput.setFocusableInTouchMode(false);
    }

    /**
     * Sends the IQ with null code and reqId and the flag set to true, then waits up to Smack's
     * default reply timeout for the matching reply.
     */
    private String requestSmsCode() {
        fullPhone = AkeyChatUtils.getWholePhone(countryCode, phoneInput.getText().toString().trim());
        Stanza set = new SetSecurityPhoneIq(UserManager.getInstance().getUserMe().getJID(), fullPhone, null, null, true);
        SetSecurityPhoneIq response;
        XMPPConnection connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        if (connection == null) {
            Log.w("BindIngPhoneActivity", "connection is null get sms code failed");
            return null;
        }
        // The collector is created before sending, so a fast reply cannot arrive before anything
        // is listening for its stanza id.
        StanzaCollector stanzaCollector = connection.createStanzaCollector(new StanzaIdFilter(set.getStanzaId()));
        Stanza packet = null;
        try {
            connection.sendStanza(set);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("BindIngPhoneActivity", "encounter excp(fail) when  get sms code");
            // A send failure returns localized network error text, which the main-thread handler
            // shows as a toast.
            return LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.net_err_op_failed);
        }
        try {
            // nextResult returns null on timeout; the cast then yields a null response, handled
            // below as a generic failure.
            packet = stanzaCollector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            response = (SetSecurityPhoneIq) packet;
            stanzaCollector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            // A reply of another IQ class (such as an error reply) fails the cast; its child XML
            // is parsed and the JSON "description" becomes the message shown to the user.
            if (e instanceof ClassCastException) {
                IQ ia = (IQ) packet;
                String str = "";
                try {
                    str = ErrorTextParser.parseErrorText(ia.getChildElementXML().toString());
                    Log.w("BindIngPhoneActivity", "get sms code error text:" + str);
                    return JSON.parseObject(str).getString("description");
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return null;
                }
            }
            Log.w("BindIngPhoneActivity", "encounter excp(fail) when get sms code result");
            return null;
        }
        if (response == null) {
            Log.w("BindIngPhoneActivity", "response is null when  get sms code");
            return null;
        }
        if (!response.isSuccess()) {
            return null;
        }
        // Keeps the server's SecurityPhone, whose reqId must accompany the code in
        // submitSecurityPhone.
        securityPhone = response.getSecurityPhone();
        return "success";

    }

    /**
     * Compares the exact string with the account phone and shows a toast when they match.
     */
    private boolean isOwnPhone(TextView tv, String phone) {
        if (phone.equals(UserManager.getInstance().getUserMe().getPhone())) {
            getIBaseActivity().showToast(LocalizedStringUtil.getString(AppContextHolder.get(), StringIds.phone_number_not_me));
            return true;
        }
        return false;
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onCountryClick(View v) {
        AkeyChatUtils.startSelectCountry(this);
    }

    /**
     * Chooses the secure or non-secure title colours from AKeyManager.isSecurity().
     */
    private void updateTitleTheme() {
        View titleHeader = findViewById(ViewIds.main_head_binding_phone);
        if (AKeyManager.isSecurity()) {
            titleHeader.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBar.setBackgroundResource(DrawableRes2.sec_title_selector);
        } else {
            titleHeader.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBar.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }

    /**
     * Same exchange as requestSmsCode, but carrying the user's code and the earlier reqId, with
     * the flag false.
     */
    private String submitSecurityPhone(String code, String reqId) {
        Stanza set = new SetSecurityPhoneIq(UserManager.getInstance().getUserMe().getJID(), fullPhone, code, reqId, false);
        SetSecurityPhoneIq response;
        XMPPConnection connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        if (connection == null) {
            Log.w("BindIngPhoneActivity", "connection is null set security phone failed");
            return null;
        }
        StanzaCollector stanzaCollector = connection.createStanzaCollector(new StanzaIdFilter(set.getStanzaId()));
        Stanza packet = null;
        try {
            connection.sendStanza(set);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("BindIngPhoneActivity", "encounter excp(fail) when  set security phone");
            return LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.net_err_op_failed);
        }
        try {
            packet = stanzaCollector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            // A timeout is reported as a generic failure.
            if (packet == null) {
                Log.w("BindIngPhoneActivity", "packet is null");
                return null;
            }
            response = (SetSecurityPhoneIq) packet;
            stanzaCollector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            // For error-type replies it tries the JSON "description" first; if parsing fails it
            // falls back to the error condition text, and with no error element it returns null.
            if (e instanceof ClassCastException) {
                IQ ia = (IQ) packet;
                String str = null;
                if (ia.getType() == IQ.Type.error) {
                    try {
                        str = ErrorTextParser.parseErrorText(ia.getChildElementXML().toString());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    Log.w("BindIngPhoneActivity", "set security phone error text:" + str);
                    try {
                        return JSON.parseObject(str).getString("description");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                if (ia.getError() == null) {
                    return null;
                }
                String condition = ia.getError().getConditionText();
                Log.w("BindIngPhoneActivity", "set security phone error text:" + condition);
                return condition;

            }
            Log.w("BindIngPhoneActivity", "encounter excp(fail) when set security phone result");
            return null;
        }
        if (!response.isSuccess()) {
            return null;
        }
        // After server success it stores the phone in AppLockHolder and records the returned
        // version under "my_private_info" for sync.
        AppLockHolder.Companion.getInstance().setSecurityPhone(securityPhone.getmPhoneNum());
        SyncManager.getSingleton().updateSyncInfo("my_private_info", response.getVersionCode());
        return "success";
    }

    /**
     * Set from AppConfigManager in init and replaced by the country picker result; requestSmsCode
     * reads it to build fullPhone.
     */
    private String countryCode = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the country picker that has data updates the code and its
        // label.
        if (resultCode == RESULT_OK && requestCode == AkeyChatUtils.REQUEST_SELECT_COUNTRY && data != null) {
            String countryname = data.getStringExtra("countryName");
            countryCode = data.getStringExtra("countryNumber");
            countryLayout.setmCountryCurrentText(LocalizedStringUtil.getString(context, StringIds.country_code_format, countryname, countryCode));
        }
    }

    /**
     * A null token, when no view has focus, is skipped.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Runs once from onCreate after setContentView, so every findViewById here finds the layout's
     * views.
     */
    private void init() {
        smsWorker = new SmsCodeSender();
        smsWorker.initilize("sms send worker for bind phone");
        titleBar = findViewById(ViewIds.tv_title_back);
        titleBar.setOnClickListener(this::onBackClick);
        phoneInput = findViewById(ViewIds.binding_phone_input_txt);
        codeInput = findViewById(ViewIds.binding_get_code_txt);
        countryLayout = findViewById(ViewIds.country_relative_layout);
        // The local copy is also stored in the field, and the label is set only when a code is
        // configured.
        String countryCode = AppConfigManager.getInstance().getCountryCode();
        this.countryCode = countryCode;
        if (countryCode != null) {
            String displayName;
            if (!TextUtils.isEmpty(AppConfigManager.getInstance().getCountryName())) {
                displayName = AppConfigManager.getInstance().getCountryName();
            } else {
                // With no stored country name, the first entry of the country data is used as the
                // display name.
                List<String> countryString = AKApplication.getCountryDate(countryCode);
                displayName = countryString.get(0);
            }
            countryLayout.setmCountryCurrentText(displayName + "(+" + countryCode + ")");
        }
        countryLayout.setOnClickListener(this::onCountryClick);
        getCodeButton = findViewById(ViewIds.get_bind_phone_btn);
        setButton = findViewById(ViewIds.set_btn);
        // Kept disabled until SendCodeResultEvent reports success.
        setButton.setEnabled(false);
        setButton.setBackgroundResource(DrawableRes2.green_button_frame_can_not_presse);
        //获取短信验证码
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View focusView = getCurrentFocus();

                if (focusView != null) {
                    hideKeyboard(focusView.getWindowToken());
                }

                if (!isPhoneValid()) {
                    return;
                }
                progressDialog = new ProgressDialog(context);
                String msg = LocalizedStringUtil.getString(context, StringIds.get_smscode_for_securityPhone);
                progressDialog.setTitle(msg + "");
                // Not cancelable; only the matching result handler dismisses it.
                progressDialog.setCancelable(false);
                if (context instanceof Activity) {
                    AutoSizeUtils2.cancelAutoSize((Activity) context);
                }
                progressDialog.show();
                EventBus.getDefault().post(new GetCodeRequestEvent());
            }
        });
        //设置安全手机号
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View focusView = getCurrentFocus();
                if (focusView != null) {
                    hideKeyboard(focusView.getWindowToken());
                }
                String smsCode = codeInput.getText().toString().trim();
                Log.d("BindIngPhoneActivity", "start verification Code task");
                // Rebuilt from the current inputs; it must equal the fullPhone the code was sent
                // to. For example, a code requested for one number cannot be used after the field
                // shows another.
                String doubleCheckPhone = AkeyChatUtils.getWholePhone(countryLayout.getCountryCode(), phoneInput.getText().toString().trim());
                Log.d("BindIngPhoneActivity", "checkPhone :" + isPhoneValid() + "checksmscode:" + isCodeFilled() + "reqId :" + securityPhone.getReqId());
                // fullPhone is null until a code request has been made.
                if (fullPhone == null) {
                    Log.d("BindIngPhoneActivity", "phone num is null");
                    return;
                }
                if (!fullPhone.equals(doubleCheckPhone)) {
                    getIBaseActivity().showToast(StringIds.phone_num_not_same);
                    return;
                }
                Log.d("BindIngPhoneActivity", "phone num douable check is OK");
                // A null reqId means no code request has succeeded yet, so there is nothing to
                // verify against.
                if (!isPhoneValid() || !isCodeFilled() || securityPhone.getReqId() == null) {
                    return;
                }
                progressDialog = new ProgressDialog(context);
                String msg = LocalizedStringUtil.getString(context, StringIds.set_securityPhone_by_smsCode);
                progressDialog.setTitle(msg + "");
                progressDialog.setCancelable(false);
                if (context instanceof Activity) {
                    AutoSizeUtils2.cancelAutoSize((Activity) context);
                }
                progressDialog.show();
                EventBus.getDefault().post(new SetPhoneRequestEvent(smsCode, securityPhone.getReqId()));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_binding_phone);
        // Registered before init attaches the click listeners, so every posted request already has
        // a subscriber.
        EventBus.getDefault().register(this);
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the worker created in init, along with unregistering from EventBus, once the
        // screen is destroyed.
        smsWorker.destroy();
        EventBus.getDefault().unregister(this);
    }
}

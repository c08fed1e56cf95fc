/*
 * Runs a password reset by SMS code for a phone-number account. Tapping the get-code text
 * validates the phone and builds a dial string. SmsCodeRequestTask then reads a reqid from the app
 * server and posts it with that number, storing reqId and returnCode in activity fields. On
 * success a 60-second countdown drives the resend label. The ensure button checks the phone, that
 * SMS state and both passwords, then ResetPasswordSubmitTask posts reqid, code and new password.
 * One shared progress dialog has its content swapped between a progress layout and a result layout
 * across both tasks.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.OrganizationManager;
import im.ui.view.ClearEditText;
import im.ui.view.CountryRelativeLayout;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.HttpURLTools;
import ak.im.utils.Log;
import ak.im.utils.EventBusUtils;
import ak.im.utils.StringUtils2;
import ak.im.utils.LocalizedStringUtil;
import ak.view.AKeyDialog;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ak.im.event.ToastEvent;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

import app.res.DrawableRes2;
import app.res.ViewIds;
import app.res.LayoutRes2;
import app.res.StringIds;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ak.im.schedule.Schedulers;

import ak.im.listener2.NoDoubleClickListener;
import ak.im.listener2.PhoneNumberFormatter;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import observer.ResultObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ResetPasswordActivity extends SwipeBackActivity{
    private String TAG = "ResetPasswordActivity";

    private ClearEditText userNameEdit;
    private ClearEditText smsCodeEdit;
    private ClearEditText pwdEdit;
    private ClearEditText pwdAgainEdit;
    private TextView getSmsCodeText;
    private Button ensureButton = null;
    /**
     * Written by SmsCodeRequestTask on its background thread from the first server reply; while
     * empty, checkSmsCodeValid blocks submission, and its value is sent again in the reset form.
     */
    private String reqId = null;
    /**
     * Refreshed with all whitespace removed on each isPhoneValid call; requestSmsCode reads it
     * right after that call to build the dial string.
     */
    private String phoneNumber;
    private Context activityContext;
    private CountryRelativeLayout countryLayout;


    /**
     * 服务器返回此码时需要重新检查用户名
     */
    private static final int RETURN_CODE_VERIFICATION_FAILURE = 65544;

    //加载动画
    private View progressView;
    private TextView progressTitle;

    private View clearCacheView;
    private ImageView clearCacheImage;
    private TextView clearCacheTotal;

    private AKeyDialog progressDialog;
    /**
     * Start value of the countdown: emissions run 60, 59, … 0, so 61 values about one second
     * apart.
     */
    private int countdownSeconds = 60;
    /**
     * return_code from the second parse in SmsCodeRequestTask; reset to -1 before each parse, so
     * -1 also means the reply could not be read.
     */
    private int returnCode = -1;

    /**
     * Validates the edit field itself rather than the stripped copy, picking the mainland checker
     * when the selected country code is "86" and the international checker otherwise.
     */
    private boolean isPhoneValid() {
        phoneNumber = userNameEdit.getText().toString().replaceAll("\\s*", "");
        String countryNumber = countryLayout.getCountryCode();
        if ("86".equals(countryNumber)) {
            return AkeyChatUtils.isMobileNumber(userNameEdit);
        } else {
            return AkeyChatUtils.isCountryMobileNumber(userNameEdit);
        }
    }

    /**
     * A mismatch is reported on the second field and returns before the strength rule runs, e.g.
     * "abc1" vs "abc2" fails here without checkAKPwd being called.
     */
    private boolean checkPasswordsMatch() {
        String password = pwdEdit.getText().toString();
        String passwordAgain = pwdAgainEdit.getText().toString();
        if (!password.equals(passwordAgain)) {
            //两次输入密码不一致
            pwdAgainEdit.setFocusable(true);
            pwdAgainEdit.requestFocus();
            pwdAgainEdit.setError(LocalizedStringUtil.getString(context, StringIds.twice_password_is_different));
            return false;
        }
        return AkeyChatUtils.checkAKPwd(password);
    }

    /**
     * Checks run in order: a reqid must exist, the last SMS reply must not be the
     * verification-failure code, then the code must be non-empty and at least 4 characters ("123"
     * fails, "1234" passes). When the SMS service is not supported this returns false, so the
     * ensure button never submits.
     */
    private boolean checkSmsCodeValid() {
        if (AppConfigManager.isSupportSmsService()) {
            if (TextUtils.isEmpty(reqId)) {
                showCodeError(StringUtils2.getStrByResId(StringIds.pls_get_sms_ver_code));
                return false;
            }
            if (returnCode == RETURN_CODE_VERIFICATION_FAILURE) {
                userNameEdit.setFocusable(true);
                userNameEdit.requestFocus();
                userNameEdit.setError(StringUtils2.getStrByResId(StringIds.pls_check_your_username));
                return false;
            }
            if (TextUtils.isEmpty(smsCodeEdit.getText().toString())) {
                showCodeError(StringUtils2.getStrByResId(StringIds.sms_ver_code_not_null));
                return false;
            }
            if (smsCodeEdit.getText().toString().length() < 4) {
                showCodeError(StringUtils2.getStrByResId(StringIds.sms_ver_code_is_illegal));
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Builds the dialog and inflates both content views that the tasks later swap in; called from
     * init and lazily from getAlertDialog.
     */
    private void initDialogs() {
        progressDialog = new AKeyDialog(this);
        progressDialog.setCanceledOnTouchOutside(true);
        //加载动画
        LayoutInflater inflater = LayoutInflater.from(this);
        progressView = inflater.inflate(LayoutRes2.dialog_progressbar_hor, null);
        progressTitle = progressView.findViewById(ViewIds.progressbar_title);
        clearCacheView = LayoutInflater.from(context).inflate(LayoutRes2.dialog_clearcache, null);
        clearCacheImage = clearCacheView.findViewById(ViewIds.dialog_img);
        clearCacheTotal = clearCacheView.findViewById(ViewIds.dialog_total);
    }

    private void onSelectCountryClick(View v) {
        AkeyChatUtils.startSelectCountry(this);
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Runs on an io thread (see startCountdown), emitting countdownSeconds down to 0 with a
     * one-second sleep after each value; an interrupt is only logged and the loop goes on.
     */
    private void runCountdown(ObservableEmitter<Integer> emitter) throws Exception {
        for (int i = countdownSeconds; i >= 0; i--) {
            emitter.onNext(i);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        emitter.onComplete();
    }

    //request sms code action
    private void requestSmsCode() {
        if (isPhoneValid()) {//step 1:check the input user name is valid.only phone number
            // Without a current enterprise, only a toast event is posted and no request is sent.
            if(AppConfigManager.getInstance().getmEnterpriseCfg().getCurrentEnterpriseInfo() == null){
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context,
                        StringIds.pls_choose_a_server)));
            }else {
                // Builds the dial string: for "86" the bare number is used, otherwise "00" +
                // country code + number, e.g. code "44" and number "123456" give "0044123456".
                String phoneNumber = countryLayout.getCountryCode();
                if ("86".equals(phoneNumber)) {
                    phoneNumber = this.phoneNumber;
                } else {
                    phoneNumber = "00" + phoneNumber + this.phoneNumber;
                }
                new SmsCodeRequestTask().execute(phoneNumber);
                // Locks the ensure button and user name field while the request runs;
                // SmsCodeRequestTask.onPostExecute re-enables them.
                ensureButton.setBackgroundResource(DrawableRes2.btn_positive_pressed);
                ensureButton.setClickable(false);
                userNameEdit.setEnabled(false);
                userNameEdit.setClearDrawableVisible(false);
            }
        }
    }

    /**
     * Moves focus to the code field and shows the message as its inline error.
     */
    private void showCodeError(String error) {
        smsCodeEdit.setFocusable(true);
        smsCodeEdit.requestFocus();
        smsCodeEdit.setError(error);
    }

    private void startCountdown() {
        // Emissions arrive on the main thread, so the label can be updated directly.
        ResultObserver<Integer> o = new ResultObserver<Integer>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Integer second) {
                // The second emission (59) closes the dialog that shows the success view, leaving
                // that message on screen for about one second.
                if (second == countdownSeconds - 1)
                    getAlertDialog().dismiss();
                updateGetSmsCodeText(second);
            }
        };
        // subscribeOn moves the sleeping loop off the UI thread, and observeOn brings each value
        // back to the main thread for the view updates.
        Observable.<Integer>create(i -> runCountdown(i))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(o);
    }

    /**
     * Creates the dialog on first use, so callers such as onDestroy get a non-null dialog.
     */
    private AKeyDialog getAlertDialog() {
        if (progressDialog == null)
            initDialogs();
        return progressDialog;
    }

    private void updateGetSmsCodeText(int second) {
        // Above zero the label shows the remaining seconds and is disabled at 0.6 alpha; at zero
        // it reverts to the get-code text and is clickable again.
        if (second > 0) {
            getSmsCodeText.setText(String.format(LocalizedStringUtil.getString(context, StringIds.x_s_resend), second));
            getSmsCodeText.setEnabled(false);
            getSmsCodeText.setAlpha(0.6f);
        } else {
            getSmsCodeText.setText(LocalizedStringUtil.getString(context, StringIds.get_verify_code));
            getSmsCodeText.setEnabled(true);
            getSmsCodeText.setAlpha(1f);
        }
    }

    public String getReqIdUrl() {
        String appHost = AppConfigManager.getInstance().getServer().getAppSrvHost();
        int port = AppConfigManager.getInstance().getServer().getAppSrvPort();
        String tail = "/app/reset_pwd_req";
        return "https://" + appHost + ":" + port + tail;
    }

    //初始化资源文件
    protected void init() {
        initDialogs();
        userNameEdit = findViewById(ViewIds.reset_user_name);
        smsCodeEdit = findViewById(ViewIds.verify_code_edit_text);
        pwdEdit = findViewById(ViewIds.pwd_txt);
        pwdAgainEdit = findViewById(ViewIds.pwd_txt_again);
        ensureButton = findViewById(ViewIds.ensure_reset_psd_btn);
        getSmsCodeText = findViewById(ViewIds.get_sms_code_txt);
        countryLayout = findViewById(ViewIds.country_relative_layout);

        // The formatter is attached before the prefill below, so the prefilled number is formatted
        // too.
        userNameEdit.addTextChangedListener(new PhoneNumberFormatter(userNameEdit));
        String phoneNumber = null, currentName;
        // Prefill happens only when both a username and a country code are stored; the phone is
        // prefilled only for "86", otherwise setText(null) leaves the field empty.
        if (AppConfigManager.getInstance().getUsername() != null && AppConfigManager.getInstance().getCountryCode() != null) {
            if ("86".equals(AppConfigManager.getInstance().getCountryCode())) {
                phoneNumber = AppConfigManager.getInstance().getPhone();
            }
            String countryNumber = AppConfigManager.getInstance().getCountryCode();

            if (countryNumber != null) {
                // Uses the stored country name when present, else the first entry returned by
                // getCountryDate for the code.
                if(!TextUtils.isEmpty(AppConfigManager.getInstance().getCountryName())){
                    currentName = AppConfigManager.getInstance().getCountryName();
                }else {
                    currentName = AKApplication.getCountryDate(countryNumber).get(0);
                }
                countryLayout.setmCountryCurrentText(currentName + "(+" + countryNumber + ")");
            }
        }
        userNameEdit.setText(phoneNumber);
        getSmsCodeText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                smsCodeEdit.requestFocus();
                requestSmsCode();
            }
        });
        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Short-circuit order matters: isPhoneValid also refreshes phoneNumber, and later
                // checks only run if earlier ones pass.
                if (isPhoneValid()
                        && checkSmsCodeValid()
                        && checkPasswordsMatch()) {
                    // Form body is reqid=…&smscode=…&password=…, with only the password
                    // URL-encoded; "utf-8" is a standard charset, so the catch branch is not
                    // reached in practice.
                    StringBuilder requestData = new StringBuilder();
                    requestData.append("reqid=").append(reqId).append("&");
                    requestData.append("smscode=").append(smsCodeEdit.getText().toString().trim()).append("&");//the sms code from user
                    try {
                        requestData.append("password=" + URLEncoder.encode(pwdEdit.getText().toString(), "utf-8"));//the new password
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.i(TAG, "modify password data");
                    String host = AppConfigManager.getInstance().getServer().getAppSrvHost();
                    int port = AppConfigManager.getInstance().getServer().getAppSrvPort();
                    String tail = "/app/reset_pwd_submit";
                    // The scheme prefix comes from getSvrUrltype rather than a fixed "https"; the
                    // task takes the URL first and the body second.
                    String resetPassUrl = AppConfigManager.getInstance().getServer().getSvrUrltype() + host + ":" + port + tail;//the url is for sending the reset password data
                    new ResetPasswordSubmitTask().execute(resetPassUrl, requestData.toString());
                }
            }
        });
        countryLayout.setOnClickListener(this::onSelectCountryClick);

        findViewById(ViewIds.tv_title_back).setOnClickListener(this::onBackClick);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK and non-null data updates the label, formatted as
        // name(code) from the countryName and countryNumber extras.
        if (resultCode == RESULT_OK){
            if (requestCode == 0){
                if (data != null){
                    String countryName = data.getStringExtra("countryName");
                    String countryCode = data.getStringExtra("countryNumber");
                    countryLayout.setmCountryCurrentText(countryName + "(" + countryCode + ")");
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        activityContext = this;
        setContentView(LayoutRes2.reset_password_layout);
        // Replaces the short tag with the fully qualified class name for all later log lines.
        TAG = this.getClass().getName();
        init();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog so it is not left attached to a destroyed window; getAlertDialog
        // creates one first if none exists.
        getAlertDialog().dismiss();
        EventBus.getDefault().unregister(this);// unregister from the eventbus
        super.onDestroy();
    }

    /**
     * Two HTTP steps: read a reqid, then post reqid and phone number so the server sends the code.
     * The result code drives onPostExecute: 0 success, 1 server error, 2 connection failure, 3
     * empty reply, anything else falls back to the description.
     */
    private class SmsCodeRequestTask extends AsyncTask<String, Integer, Integer> {
        String description = null;

        /**
         * Runs on the calling main thread, setting the progress view before onPreExecute shows the
         * dialog.
         */
        private SmsCodeRequestTask() {
            progressTitle.setText(LocalizedStringUtil.getString(context, StringIds.load_group_ing));
            getAlertDialog().setView(progressView);
        }

        @Override
        protected Integer doInBackground(String... params) {
            // When there is no server or it is marked not effective, discovery is started; a null
            // observable ends the task with -1 and an unreachable message.
            if (AppConfigManager.getInstance().getServer() == null || !AppConfigManager.getInstance().getServer().isEffective()) {
                Observable<Server> disOb = AppConfigManager.getInstance().
                        startDiscover(OrganizationManager.getInstance().getCurrentEnterpriseInfo().discoverServerIP, true, true);
                if (disOb == null) {
                    description = LocalizedStringUtil.getString(context, StringIds.server_cant_access);
                    return -1;
                }
                disOb.subscribe();
            }
            String idUrl = getReqIdUrl();
            Log.i(TAG, "send http resqust socket:" + idUrl + ",params[0]:" + params[0]);
            String getReqidResult = null;
            // getReqIdUrl always starts with "https", so this branch always runs; the read uses a
            // 5000 ms timeout and the stored access token.
            if (idUrl.startsWith("https")) {
                //获取请求id
                byte[] temRes = HttpURLTools.getBytesFromHttpsUrl(idUrl, 5000, AppConfigManager.getInstance().getAccessToken(), null);
                if (temRes == null) {
                    description = LocalizedStringUtil.getString(context, StringIds.server_cant_access);
                    return -1;
                }
                getReqidResult = new String(temRes);
            }
            Log.i(TAG, "get request id result:" + getReqidResult);
            JSONTokener jsonParser = new JSONTokener(getReqidResult);
            // This local shadows the activity field and only decides whether to send the phone
            // number; the field is set by the second parse.
            int returnCode = -1;
            try {
                JSONObject exj = (JSONObject) jsonParser.nextValue();
                returnCode = exj.getInt("return_code");
                reqId = exj.getString("reqid");
                description = exj.getString("description");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String requestResult = getReqidResult;
            //成功获取请求id的，发起手机验证码的请求
            if (returnCode == 0) {//got reqid
                StringBuilder requestData = new StringBuilder();
                String tail = "/app/reset_pwd_req";
                requestData.append("reqid=").append(reqId).append("&");
                requestData.append("phonenumber=").append(params[0]);//phone number that receives the verification code
                String host = AppConfigManager.getInstance().getServer().getAppSrvHost();
                int port = AppConfigManager.getInstance().getServer().getAppSrvPort();
                String userSubmitUrl = AppConfigManager.getInstance().getServer().getSvrUrltype() + host + ":" + port + tail;//the url is for sending the user_name and require id data
                try {
                    Log.i(TAG, "send request id and user name:" + requestData.toString() + " url :" + userSubmitUrl);
                    requestResult = HttpURLTools.sendHttpsPost(userSubmitUrl, requestData.toString());
                    if(TextUtils.isEmpty(requestResult)){
                        return 3;
                    }
                    if (requestResult.equals("conn_excp")) {
                        return 2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    requestResult = "exception";
                }
                Log.i(TAG, "send request id and user name, result:" + requestResult);
            } else if (returnCode == 1) {
                runOnUiThread(() -> Toast.makeText(activityContext, LocalizedStringUtil.getString(context, StringIds.server_error_try_later), Toast.LENGTH_SHORT).show());
            }
            //json解析
            JSONTokener jsonParser1 = new JSONTokener(requestResult);
            // Reset first so an unreadable reply leaves -1 rather than the previous value;
            // checkSmsCodeValid compares this field with the verification-failure code.
            ResetPasswordActivity.this.returnCode = -1;
            try {
                JSONObject exj = (JSONObject) jsonParser1.nextValue();
                ResetPasswordActivity.this.returnCode = exj.getInt("return_code");
                description = exj.getString("description");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ResetPasswordActivity.this.returnCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // On success the dialog switches to the result view and stays open until the
            // countdown's second tick closes it; every other result closes it immediately.
            if (result == 0) {//发送成功
                clearCacheTotal.setText(LocalizedStringUtil.getString(context, StringIds.sms_verification_code_send_success));
                getAlertDialog().setView(clearCacheView);
                startCountdown();
            } else {
                getAlertDialog().dismiss();
                if (result == 1) {
                    if (description == null) {
                        Log.i(TAG, "send fail,description is null");
                        getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.server_error_try_later));
                        return;
                    } else {
                        Log.i(TAG, "send fail,description is:" + description);
                        // The server text "user is not registered" is swapped for a localized
                        // message; other descriptions are shown as sent.
                        if (description.contains("user is not registered")) {
                            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.user_do_not_register));
                        } else {
                            getIBaseActivity().showToast(description);
                        }
                    }
                } else if (result == 2) {
                    getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.check_connection));
                }else if (result == 3) {
                    getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.varified_verf_code_fail));
                } else {
                    // Covers -1, the verification-failure code and any other value, falling back
                    // to a generic server error when there is no description.
                    if (description == null || description.equals("")) {
                        getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.server_error_try_later));
                    } else if (description.contains("user is not registered")) {
                        getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.user_do_not_register));
                    } else {
                        if (!TextUtils.isEmpty(description))
                            getIBaseActivity().showToast(description);
                    }
                }
            }
            Log.i(TAG, "send request id result:" + result);

            // Undoes the locking that requestSmsCode applied before starting the task.
            ensureButton.setBackgroundResource(DrawableRes2.btn_positive_unpress);
            ensureButton.setClickable(true);
            userNameEdit.setEnabled(true);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getAlertDialog().show();
        }
    }

    /**
     * Takes the submit URL and form body, and returns "ok" when return_code is 0, otherwise the
     * server description or a connection message.
     */
    private class ResetPasswordSubmitTask extends AsyncTask<String, String, String> {

        private ResetPasswordSubmitTask() {
            getAlertDialog().setView(progressView);
        }

        @Override
        protected String doInBackground(String... params) {
            // Defaults stay when parsing fails: returnCode -1 and an empty description, which
            // onPostExecute replaces with a generic server error.
            String description = "";
            int returnCode = -1;
            try {
                Log.i(TAG, "before send modify step 3");
                String requestResult = HttpURLTools.sendHttpsPost(params[0], params[1]);
                Log.i(TAG, "after send modify step 3,result:" + requestResult);
                // "conn_excp" from sendHttpsPost is handled as a connection failure and returns
                // the localized check-connection text.
                if (requestResult != null && requestResult.equals("conn_excp")) {
                    return LocalizedStringUtil.getString(context, StringIds.check_connection);
                }
                JSONTokener jsonTokener = new JSONTokener(requestResult);
                JSONObject exj = (JSONObject) jsonTokener.nextValue();
                returnCode = exj.getInt("return_code");
                description = exj.getString("description");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (returnCode == 0) {
                return "ok";
            } else {
                return description;
            }
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            // Null or empty input is replaced with a generic error before the "ok" comparison, so
            // equals is never called on null.
            if (message == null || message.equals("")) {
                message = LocalizedStringUtil.getString(context, StringIds.server_error_try_later);
            }
            Log.i(TAG, "reset password result:");
            if (message.equals("ok")) {
                getAlertDialog().setView(clearCacheView);
                getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.password_reset_success));
                // Clears the effective flag on the shared server object, the same flag
                // SmsCodeRequestTask checks before starting discovery.
                AppConfigManager.getInstance().getServer().setEffective(false);
                finish();
            } else {
                // On failure the dialog is closed and the message, either server text or a
                // localized fallback, is shown as a toast.
                getAlertDialog().dismiss();
                getIBaseActivity().showToast(message);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getAlertDialog().show();
        }
    }
}

/*
 * Runs a sign-up step where the user types an email, requests a verification code for it and then
 * submits that code. The get_code button checks the email against the configured pattern, calls
 * AKCDiscoverManager.getServer, and inside its callback asks AppConfigManager for a request id. A
 * successful reply is stored as AppConfigManager's reqSignUpResult and starts a 60-second
 * countdown on the button. sign_continue sends the typed code with that stored reqId and, on
 * returnCode 0, opens BoxTalkRegisterPwdActivity and finishes. One TextWatcher on both inputs
 * keeps both buttons' enabled state in step with the typed text.
 */
package ak.im.ui.activity

import ak.im.BeepSettingActivity
import ak.im.sdk.manager.AKCDiscoverManager
import ak.im.sdk.manager.AppConfigManager
import ak.im.uitls.AKCAppConfiguration
import ak.im.uitls.AKCCheckPoint
import ak.im.uitls.AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_LOGIN_TYPE
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSON
import ak.im.event.AnalyticsEvent
import ak.im.event.ToastEvent
import io.reactivex.Observable
import app.res.ColorRes2
import app.res.LayoutRes2
import app.res.StringIds
import ak.im.schedule.Schedulers
import kotlinx.android.synthetic.main.activity_email_register.*
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class EmailRegisterActivity : SlideBaseActivity() {

    /**
     * Seconds left on the resend button; 60 means no countdown is running, which the text watcher
     * checks before touching get_code.
     */
    private var countdown = 60

    private var disposable: Disposable? = null

    /**
     * Passed to getRequestIdBeforeSign and incremented only when that request fails with an error.
     */
    var smsSendCount = 0

    val TAG = "EmailRegisterActivity"

    /**
     * Built in initView from the country code and purPhone; both are sent with every code request.
     */
    var wholePhone = ""
    var purPhone = ""
    /**
     * True only when both fields have text and a code request has already succeeded, so
     * sign_continue stays disabled until reqSignUpResult is set.
     */
    private fun validateInputs(): Boolean {
        return accountInput.text.isNotEmpty()
            && codeInput.text.isNotEmpty()
            && AppConfigManager.getInstance().reqSignUpResult != null
    }

    /**
     * Each tick sleeps on the io scheduler and then decrements countdown, so the first value shown
     * is 59 on a disabled button, then 58 and so on down to 1.
     */
    private fun startCountdown() {
        countdown = 60
        changeCodeBtn(false, "")
        disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .map {
                    Thread.sleep(1000)
                    --countdown
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // On reaching 0 the button is enabled with the send label, then stopCountdown
                    // disposes the interval, replaces the label with the "send again" text and
                    // resets countdown to 60.
                    if (it != 0) {
                        changeCodeBtn(false, it.toString())
                    } else {
                        val s = LocalizedStringUtil.getString(context, StringIds.bonchat_register_send_sms)
                        changeCodeBtn(true, s)
                        val againText = LocalizedStringUtil.getString(context, StringIds.bonchat_register_send_sms_again)
                        stopCountdown(againText)
                    }
                }
    }

    /**
     * An empty txt leaves the button label as it is, because changeCodeBtn ignores empty text.
     */
    private fun stopCountdown(txt: String = "") {
        disposable?.dispose()
        changeCodeBtn(true, txt)
        countdown = 60
    }

    @SuppressLint("CheckResult")
    private fun verifyCode(code: String) {
        // Nothing is sent without a stored request id, since the check call needs its reqId.
        if (AppConfigManager.getInstance().reqSignUpResult == null) {
            Log.i(TAG, "reqSignUpResult is null")
            return
        }
        iBaseActivity.showPGDialog(StringIds.please_wait)
        val signUpResult = AppConfigManager.getInstance().reqSignUpResult
        AppConfigManager.getInstance().verifySMSCodeForSignUp(signUpResult.reqId, code)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                iBaseActivity.dismissPGDialog()
                // Both the success and the error branch re-enable sign_continue and refresh its
                // text color.
                sign_continue.isEnabled = true
                changeBtnColor()
                // returnCode 0 means the code was accepted; any other value shows the server's
                // description as a toast and keeps the user on this screen.
                if (0 == it.returnCode) {
                    AKCCheckPoint.aliyunLog(hashMapOf("e" to "8", "res" to "0", "tex" to " email checkCode success"), AKCSLSLogTopic_LOGIN_TYPE.value)
                    Log.d(TAG, "check code success")
                    val intent = Intent(this, BoxTalkRegisterPwdActivity::class.java)
                    startActivity(intent)
                    finish()
                } else {
                    AKCCheckPoint.aliyunLog(hashMapOf("e" to "8", "res" to "${it.returnCode}", "tex" to " email checkCode failed," + JSON.toJSONString(it) + ",email:" + signUpResult.email),
                                            AKCSLSLogTopic_LOGIN_TYPE.value)
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(it.description))
                }
            }, {
                iBaseActivity.dismissPGDialog()
                AKCCheckPoint.aliyunLog(hashMapOf("e" to "8", "res" to "1", "tex" to " email checkCode error," + it.message + ",email:" + signUpResult.email), AKCSLSLogTopic_LOGIN_TYPE.value)
                sign_continue.isEnabled = true
                changeBtnColor()
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, StringIds.net_err_op_failed)))
            })
    }

    /**
     * Empty input returns false without logging; a non-empty mismatch is logged before the same
     * pattern is matched again for the result.
     */
    private fun isValidEmail(emailAddress: String): Boolean {
        if (TextUtils.isEmpty(emailAddress)) {
            return false
        }
        if (!AKCAppConfiguration.registEmailRegEx().matcher(emailAddress).matches())
            AKCCheckPoint.aliyunLog(hashMapOf("e" to "8", "res" to "1", "tex" to "The format of the email is incorrect，$emailAddress"), AKCSLSLogTopic_LOGIN_TYPE.value)

        return AKCAppConfiguration.registEmailRegEx().matcher(emailAddress).matches()
    }

    @SuppressLint("CheckResult")
    private fun requestSignUpCode(email: String) {
        iBaseActivity.showPGDialog(StringIds.please_wait)
        // The code request runs only inside getServer's callback, while the progress dialog opened
        // just above is still showing.
        AKCDiscoverManager.instance.getServer(AppConfigManager.getInstance().serverId, 2, {
            val getCodeObservable = AppConfigManager.getInstance()
                .getRequestIdBeforeSign(wholePhone, smsSendCount, purPhone, email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            getCodeObservable.subscribe({
                Log.i(TAG, "getcode result is " + JSON.toJSONString(it))
                iBaseActivity.dismissPGDialog()
                if (0 == it.returnCode) {
                    // The reply is stamped with the phone and email before it is stored, and
                    // verifyCode later reads that email for its log entries.
                    it.phone = wholePhone
                    it.email = email
                    AppConfigManager.getInstance().reqSignUpResult = it
                    // stopCountdown runs first so that any interval still running is disposed and
                    // two countdowns never decrement the same counter.
                    if (AppConfigManager.isSupportSmsService()) {
                        stopCountdown()
                        startCountdown()
                        changeCodeBtn(false, "")
                    } else {
                        Log.d(TAG, "dont support register")
                    }
                } else {
                    AKCCheckPoint.aliyunLog(hashMapOf("e" to "8", "res" to "1", "tex" to " email getCode failed，" + JSON.toJSONString(it) + ",email:" + email), AKCSLSLogTopic_LOGIN_TYPE.value)

                    // This one server description is swapped for a localized "user exists"
                    // message; any other description is shown as sent.
                    if (it.description == "sign_up_user_exist") {
                        EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, StringIds.message_existed_username)))
                    } else {
                        EventBusUtils.sendEvent(ToastEvent.newToastEvent(it.description))
                    }
                }
            }, {
                AkeyChatUtils.logException(it)
                // Only the error path re-enables get_code; a non-zero returnCode leaves the button
                // as it was.
                smsSendCount++
                iBaseActivity.dismissPGDialog()
                changeCodeBtn(true, "")
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, StringIds.net_err_op_failed)))
            })
        })
    }

    /**
     * Clicking only posts an AnalyticsEvent; updateDrawState gives the link text the passed color
     * and no underline.
     */
    class PolicySpan(private val color: Int) : ClickableSpan() {
        override fun onClick(widget: View) {
            EventBusUtils.sendEvent(AnalyticsEvent("62c151646774c20e"))
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = color
            ds.isUnderlineText = false
        }
    }

    /**
     * Same as PolicySpan, with a different analytics event id.
     */
    class PrivacySpan(private val color: Int) : ClickableSpan() {
        override fun onClick(widget: View) {
            EventBusUtils.sendEvent(AnalyticsEvent("234fr56gce5gc5t5"))
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = color
            ds.isUnderlineText = false
        }
    }

    /**
     * Formats both link labels into the agreement template, paints the whole text gray, then
     * overlays a clickable span on the first occurrence of each label.
     */
    private fun setupAgreementText() {
        val userPolicy = LocalizedStringUtil.getString(context, StringIds.str_user_policy)
        val userPrivacy = LocalizedStringUtil.getString(context, StringIds.str_user_privacy)
        val txtContent = LocalizedStringUtil.getString(context, StringIds.bonchat_login_agree_head_hint_new, userPolicy, userPrivacy)

        val message = SpannableString(txtContent)
        message.setSpan(ForegroundColorSpan(resources.getColor(ColorRes2.notice_type_unselect)), 0, txtContent.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)   // 默认颜色

        val bluecolor = resources.getColor(ColorRes2.blue_bonchat)

        val policyStart = txtContent.indexOf(userPolicy)
        val policyEnd = policyStart + userPolicy.length
        message.setSpan(PolicySpan(bluecolor), policyStart, policyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val start = txtContent.indexOf(userPrivacy)
        val end = start + userPrivacy.length
        message.setSpan(PrivacySpan(bluecolor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) // 隐私协议文字颜色

        // LinkMovementMethod is what passes touches to the ClickableSpans; without it the links
        // would not respond.
        new_agree_privacy_txt.movementMethod = LinkMovementMethod.getInstance()
        new_agree_privacy_txt.text = (message)
    }

    /**
     * Text color follows isEnabled, so callers run this after every change to sign_continue's
     * enabled state.
     */
    public fun changeBtnColor() {
        sign_continue.setTextColor(if (sign_continue.isEnabled) ContextCompat.getColor(this, ColorRes2.white) else ContextCompat.getColor(this, ColorRes2.bonchat_enable_gray))
    }

    /**
     * The color changes only when the enabled state actually flips, and an empty txt keeps the
     * current label; for example, changeCodeBtn(false, "") grays the button without changing its
     * text.
     */
    fun changeCodeBtn(enable: Boolean, txt: String) {
        val getcodeView = get_code
        if (getcodeView.isEnabled != enable) {
            getcodeView.isEnabled = enable
            if (enable)
                getcodeView.setTextColor(Color.parseColor("#33383D"))
            else
                getcodeView.setTextColor(ContextCompat.getColor(this, ColorRes2.bonchat_enable_gray))
        }
        if (txt.isNotEmpty()) getcodeView.text = txt
    }

    fun initView() {
        // A missing "phone" extra gives an empty purPhone, which is still used to build wholePhone
        // and the subtitle.
        purPhone = intent.getStringExtra("phone") ?: ""
        wholePhone = AkeyChatUtils.getWholePhone(AppConfigManager.getInstance().countryCode, purPhone)
        bind_phone_text.text = LocalizedStringUtil.getString(this, StringIds.lng_verify_switch_email_subtitle, "+${AppConfigManager.getInstance().countryCode}" + " " + purPhone)
        loginX.text = LocalizedStringUtil.getString(this, StringIds.lng_verify_switch_email)
        back.setOnClickListener {
            finish()
        }
        get_code.setOnClickListener {
            val inputTxt = accountInput.text.toString().trim()
            if (isValidEmail(inputTxt)) requestSignUpCode(inputTxt) else iBaseActivity.showToast(LocalizedStringUtil.getString(context, StringIds.lng_email_invalid))
        }
        sign_continue.setOnClickListener {
            val code = codeInput.text.toString().trim()
            val account = accountInput.text.toString().trim()
            // Repeats the email check from get_code, so a malformed address is logged again here
            // and nothing is sent.
            if (isValidEmail(account) && !code.isNullOrEmpty() && AppConfigManager.getInstance().reqSignUpResult != null) {
                verifyCode(code)
            }
        }
        beep_set_btn.setOnClickListener {
            val intent = Intent(this, BeepSettingActivity::class.java)
            startActivity(intent)
        }
        val verifyTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // While a countdown is running (countdown is not 60), get_code is not touched, so
            // typing cannot re-enable it early.
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    sign_continue.isEnabled = validateInputs()
                    changeBtnColor()
                    if (countdown == 60) changeCodeBtn(accountInput.text.isNotEmpty(), "")
                }
            }
        }
        accountInput.addTextChangedListener(verifyTextWatcher)
        codeInput.addTextChangedListener(verifyTextWatcher)
        // Returns RESULT_OK with no data to the caller, which can treat it as "already has an
        // account".
        has_account.setOnClickListener {
            setResult(Activity.RESULT_OK, null)
            finish()
        }
        setupAgreementText()
    }

    /**
     * setContentView has to come before initView, because initView reads the synthetic views from
     * this layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_email_register)
        initView()
    }
}

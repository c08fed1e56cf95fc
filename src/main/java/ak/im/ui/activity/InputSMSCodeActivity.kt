/*
 * Lets the user enter the SMS code sent during sign-up or password reset, verify it, and ask for a
 * new code behind a 60-second countdown. isForSignUp and isForResetPwd pick the flow, and each
 * flow reads its request data (request id, phone) from AppConfigManager, where an earlier step
 * stored it. Verification runs on the io scheduler; on returnCode 0 it opens the password screen,
 * and any other result goes to hintError. startTimer and stopTimer share the timer disposable and
 * both set the obtainSMSCode button's text and enabled state; smsSendCount rises after every
 * resend reply.
 */
package ak.im.ui.activity

import ak.im.module.AKHttpException
import ak.im.module.RequestSignUpResult
import ak.im.module.ResetPwdData
import ak.im.sdk.manager.AppConfigManager
import im.ui.view.ClearEditText
import im.ui.view.CustomTextView
import im.ui.view.LanButton
import ak.im.utils.AkeyChatUtils
import ak.im.utils.FileUtil
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import app.api.ApiResponse
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewEditorActionEvent
import flavor.FlavorConfigInterface
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import ak.im.schedule.Schedulers
import ak.im.R
import java.util.concurrent.TimeUnit

class InputSMSCodeActivity : BaseInputActivity() {
    /**
     * Holds the running countdown subscription so stopTimer can dispose it; it stays null until
     * the first startTimer.
     */
    private var timer  : Disposable? = null
    /**
     * Sent with each resend request and raised by one after every reply, success or error, so the
     * first resend sends 1, the next 2, and so on.
     */
    var smsSendCount = 1
    /**
     * Seconds left before a resend is allowed. startTimer sets it back to 60 and the timer's map
     * step counts it down.
     */
    private var countdown = 60
    companion object {
        private const val TAG = "InputSMSCodeActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_sms_code)
        // For the "boxtalk" flavor the back title is blanked.
        if(FlavorConfigInterface.impl.isFlavor("boxtalk"))
            findViewById<CustomTextView>(R.id.tv_title_back).text = ""
        findViewById<CustomTextView>(R.id.obtainSMSCode).setOnClickListener(this::onSendCodeClick)
        // The countdown starts only if the previous screen left request data behind, because the
        // code is assumed to have been sent already.
        if(isForSignUp()){
            if(AppConfigManager.getInstance().reqSignUpResult !=null) startTimer() else Log.w(TAG,"result is null do not start timer down")
        }else if(isForResetPwd()){
            if(AppConfigManager.getInstance().getmReqsetPwdData() !=null) startTimer() else Log.w(TAG,"result is null do not start timer down")
        }
        // Shows the "get again" text with the starting value (60) at once, before the timer's
        // first tick about one second later.
        findViewById<CustomTextView>(R.id.obtainSMSCode).text = LocalizedStringUtil.getString(context, R.string.get_sms_again, countdown)
        findViewById<LanButton>(R.id.nextStep).setOnClickListener(this::onNextStepClick)
        // Stays disabled until afterTextChanged sees a non-empty code.
        findViewById<LanButton>(R.id.nextStep).isEnabled = false
        findViewById<ClearEditText>(R.id.smsCodeInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {findViewById<LanButton>(R.id.nextStep).isEnabled = s.isNotEmpty()}
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // The keyboard's Next action clicks nextStep. throttleFirst drops repeat actions inside
        // the default click response time so one press does not submit twice.
        addDisposable(RxTextView.editorActionEvents(findViewById<ClearEditText>(R.id.smsCodeInput))
                .throttleFirst(iBaseActivity.defaultClickEventResponseTime(), TimeUnit.MILLISECONDS)
                .subscribe { e: TextViewEditorActionEvent ->
                    if (e.actionId() == EditorInfo.IME_ACTION_NEXT) {
                        findViewById<LanButton>(R.id.nextStep).performClick()
                    }
                })
        // The hint shows the masked phone the code was sent to, built from the stored country code
        // and request phone.
        if (isForSignUp()) {
            val resp = AppConfigManager.getInstance().reqSignUpResult
            val code = AppConfigManager.getInstance().countryCode
            if (resp != null) findViewById<CustomTextView>(R.id.smsSendHint).text = LocalizedStringUtil.getString(context, R.string.sms_code_had_sent_hint, AkeyChatUtils.getDisplayPhone(code,resp.phone))
        } else if (isForResetPwd()) {
            val data = AppConfigManager.getInstance().getmReqsetPwdData()
            val code = AppConfigManager.getInstance().countryCode
            findViewById<CustomTextView>(R.id.smsSendHint).text = LocalizedStringUtil.getString(context, R.string.sms_code_had_sent_hint, AkeyChatUtils.getDisplayPhone(code,data.phone))
        }
        // Outside Chinese the back row is stacked vertically.
        if (!FileUtil.currentLanguageIsChinese(this)) {
            findViewById<LinearLayout>(R.id.layout_back).orientation = LinearLayout.VERTICAL
        }
        findViewById<CustomTextView>(R.id.code_hint).setOnClickListener {
            val intent = Intent(this, TipsActivity::class.java)
            startActivity(intent)
        }

    }

    /**
     * Sends the trimmed code with the stored request id. nextStep is disabled here, and every
     * verify callback enables it again, so a second submit cannot start while one is pending.
     */
    private fun onNextStepClick(view: View?) {
        findViewById<LanButton>(R.id.nextStep).isEnabled = false
        val smsCode = findViewById<ClearEditText>(R.id.smsCodeInput).text.toString().trim()
        iBaseActivity.showPGDialog(R.string.please_wait)
        if (isForSignUp()) {
            val resp = AppConfigManager.getInstance().reqSignUpResult
            AppConfigManager.getInstance().verifySMSCodeForSignUp(resp.reqId, smsCode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onSignUpVerified,this::onSignUpVerifyError)
        }else if(isForResetPwd()){
            val data = AppConfigManager.getInstance().getmReqsetPwdData()
            // Nothing is sent if no reset data was stored.
            data?.let{
                AppConfigManager.getInstance().verifySMSCodeForResetPwd(data.reqId, smsCode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({d->onResetPwdVerified(d)},{e->onResetPwdVerifyError(e)})
            }
        }
    }

    /**
     * Asks the server to send a new code for the stored phone, passing smsSendCount.
     */
    @SuppressLint("CheckResult")
    private fun onSendCodeClick(view: View?) {
        if (isForSignUp()) {
            val resp = AppConfigManager.getInstance().reqSignUpResult
            iBaseActivity.showPGDialog(R.string.please_wait)
            AppConfigManager.getInstance().getRequestIdBeforeSign(resp.phone, smsSendCount,"")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result: RequestSignUpResult ->
                        result.phone = resp.phone
                        AppConfigManager.getInstance().reqSignUpResult = result
                        smsSendCount++
                        iBaseActivity.dismissPGDialog()
                        if (result.returnCode == 0) {
                            // stopTimer comes first so the old interval is disposed before
                            // startTimer overwrites the timer reference.
                            stopTimer()
                            startTimer()
                            findViewById<CustomTextView>(R.id.obtainSMSCode).isEnabled = false
                        } else {
                            // A refused resend enables the button again so the user can retry, and
                            // shows the server's description.
                            findViewById<CustomTextView>(R.id.obtainSMSCode).isEnabled = true
                            hintError(result.description)
                        }
                    },
                    { e: Throwable ->
                        smsSendCount++
                        iBaseActivity.dismissPGDialog()
                        Log.d(TAG, "error is " + e.message)
                        hintError(LocalizedStringUtil.getString(context, R.string.net_err_op_failed))
                        findViewById<CustomTextView>(R.id.obtainSMSCode).isEnabled = true
                    }
                )
        } else if (isForResetPwd()) {
            val data = AppConfigManager.getInstance().getmReqsetPwdData()
            data?.let {d->
                AppConfigManager.getInstance().getRequestAndSMSCodeForResetPwd(d.phone,smsSendCount)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({r->onResetCodeSent(r)},{e->onResetCodeError(e)})
            }
        }
    }

    /**
     * Failed reset-code request. An AKHttpException's message is shown as it is; any other error
     * shows the generic network-failure text.
     */
    private fun onResetCodeError(e: Throwable) {
        smsSendCount++
        iBaseActivity.dismissPGDialog()
        Log.w(TAG, "check error:" + e.message)
        if (e is AKHttpException) {
            hintError(e.message!!)
        } else {
            showHintResource(R.string.net_err_op_failed)
        }
    }

    /**
     * The countdown restarts only when the server accepted the resend (returnCode 0).
     */
    private fun onResetCodeSent(r: ResetPwdData) {
        smsSendCount++
        handleResetPwdResult(r,false)
        if (r.returnCode == 0) startTimer()
        iBaseActivity.dismissPGDialog()
    }

    /**
     * Verification replies re-enable nextStep first, so the user can retry after any non-zero
     * returnCode.
     */
    private fun onResetPwdVerified(data: ResetPwdData) {
        iBaseActivity.dismissPGDialog()
        findViewById<LanButton>(R.id.nextStep).isEnabled = true
        if (data.returnCode == 0) {
            AkeyChatUtils.startInputPasswordActivity(iBaseActivity, mPurpose)
        } else {
            hintError(data.description)
        }
    }

    private fun onSignUpVerified(resp: ApiResponse) {
        iBaseActivity.dismissPGDialog()
        findViewById<LanButton>(R.id.nextStep).isEnabled = true
        if (resp.returnCode == 0) {
            AkeyChatUtils.startInputPasswordActivity(iBaseActivity, mPurpose)
        } else {
            hintError(resp.description)
        }

    }

    /**
     * Same message choice as onResetCodeError, but for the verify step. It also re-enables
     * nextStep.
     */
    private fun onResetPwdVerifyError(e: Throwable?) {
        iBaseActivity.dismissPGDialog()
        findViewById<LanButton>(R.id.nextStep).isEnabled = true
        Log.w(TAG, "check error:" + e?.message)
        if (e is AKHttpException) {
           hintError(e.message!!)
        } else {
            showHintResource(R.string.net_err_op_failed)
        }
    }

    /**
     * Any sign-up verify error shows the generic network-failure text, whatever its cause.
     */
    private fun onSignUpVerifyError(e: Throwable?) {
        iBaseActivity.dismissPGDialog()
        findViewById<LanButton>(R.id.nextStep).isEnabled = true
        hintError(LocalizedStringUtil.getString(context, R.string.net_err_op_failed))
    }

    /**
     * Each tick waits one second on the io thread, then lowers countdown and emits the new value.
     * The button text is updated on the main thread. Example: from 60 the first emitted value is
     * 59, the button then reads "get again (59)", and so on until 0.
     */
    private fun startTimer() {
        countdown = 60
        activityFindSmsButton().isEnabled = false
        timer = Observable.interval(0, 1, TimeUnit.SECONDS)
            .observeOn(Schedulers.io())
            .map {
                Thread.sleep(1000)
                this.countdown--
                countdown
            }
            .observeOn( AndroidSchedulers.mainThread())
            .subscribe {sec->
                when(sec){
                    // At 0 the button returns to "get verify code", is enabled, and the
                    // subscription is disposed so no further ticks arrive.
                    0->{
                        activityFindSmsButton().apply {
                            this.text = LocalizedStringUtil.getString(this.context, R.string.get_verify_code)
                            this.isEnabled = true
                        }
                        stopTimer()
                    }
                    else-> activityFindSmsButton().text = LocalizedStringUtil.getString(context,R.string.get_sms_again,sec)
                }
            }
    }

    private fun activityFindSmsButton() =findViewById<CustomTextView>(R.id.obtainSMSCode)

    /**
     * Disposes any running countdown and always resets the button to its idle, clickable state,
     * even when no timer was running.
     */
    private fun stopTimer() {
        timer?.dispose()
        findViewById<CustomTextView>(R.id.obtainSMSCode).apply {
            this.text = LocalizedStringUtil.getString(this.context, R.string.get_verify_code)
            this.isEnabled = true
        }
    }

    override fun showHintResource(i: Int) {
        hintError(getString(i))
    }

    /**
     * An empty string clears the error: for sign-up the divider goes back to gray. Non-empty text
     * hides the keyboard, and for sign-up it turns the divider red. In both cases hintTV gets the
     * text and is made visible.
     */
    override fun hintError(str: String) {
        if(isForSignUp()) {
            if(str.isEmpty()){
                findViewById<View>(R.id.hintDivider).setBackgroundResource(R.color.gray_d8)
            }else{
                iBaseActivity.closeInput()
                findViewById<View>(R.id.hintDivider).setBackgroundResource(R.color.error_hint_red)
            }
        }
        else if (str.isNotEmpty()) iBaseActivity.closeInput()
        findViewById<CustomTextView>(R.id.hintTV)?.run {
            text = str
            visible(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so no more ticks update this activity's views after it is destroyed.
        stopTimer()
    }

    override fun onResume() {
        super.onResume()
        // Clears any earlier error each time the screen comes back to the front.
        hintError("")
    }
}

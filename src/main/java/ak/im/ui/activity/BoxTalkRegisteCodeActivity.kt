/*
 * Runs the sign-up step where the user enters an SMS code. On entry it fills the labels from
 * intent extras and AppConfigManager and starts a 60-second resend countdown. Obtaining a new code
 * looks up the server, asks AppConfigManager for a request, and on success stores the returned
 * RequestSignUpResult and restarts the countdown. Continue sends that stored result's request id
 * with the typed code, and a zero return code opens BoxTalkRegisterPwdActivity. Network calls run
 * on the io scheduler and report back on the main thread, where every view update here happens;
 * countdown, timerDisposable and smsSendCount are shared across these paths.
 */
package ak.im.ui.activity

import ak.im.module.RequestSignUpResult
import ak.im.sdk.manager.AKCDiscoverManager
import ak.im.sdk.manager.AppConfigManager
import im.ui.view.ClearEditText
import im.ui.view.CustomTextView
import ak.im.utils.AkeyChatUtils
import ak.im.utils.Log
import ak.im.utils.ResourceUtils
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import app.api.ApiResponse
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import ak.im.rx.NetworkUtils
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds

//短信码页面
class BoxTalkRegisteCodeActivity : SwipeBackActivity() {

    /**
     * Holds the running countdown subscription so that resetSmsButton can stop it; each call to
     * startCountdown overwrites it.
     */
    private var timerDisposable: Disposable? = null

    @SuppressLint("CheckResult")
    private fun verifyCode(code: String) {
        if (!(NetworkUtils.isNetWorkAvailableInPhysical())) {
            getIBaseActivity().dismissPGDialog()
            getIBaseActivity().showAlertDialog(ResourceUtils.getString(context, StringIds.please_check_your_network_configure),
                    { view -> onVerifyAlertDismissed(view) })
        } else {
            findViewById<CustomTextView>(ViewIds.phone_error).text = ""
            getIBaseActivity().showPGDialog(StringIds.please_wait)
            // The request id comes from the RequestSignUpResult saved in AppConfigManager, which
            // onRequestCodeResult replaces after a successful code request, so verification uses
            // the most recently stored request.
            val reqId = AppConfigManager.getInstance().reqSignUpResult.reqId
            val isCancelTimer = Ref.BooleanRef()
            AppConfigManager.getInstance().verifySMSCodeForSignUp(reqId, code)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response -> onVerifyCodeResult(isCancelTimer, response) }, { e -> onVerifyCodeError(isCancelTimer, e) })
        }
    }

    /**
     * A return code of 0 means the code was accepted: the password screen opens and this one
     * closes. Any other code keeps the user here and shows the server's description under the
     * input.
     */
    private fun onVerifyCodeResult(isCancelTimer: Ref.BooleanRef, response: ApiResponse) {
        isCancelTimer.element = true
        getIBaseActivity().dismissPGDialog()
        findViewById<CustomTextView>(ViewIds.sign_continue).isEnabled = true
        if (response.returnCode == 0) {
            Log.d("BoxTalkRegisteCodeActivity", "check code success")

            startActivity(Intent(this, BoxTalkRegisterPwdActivity::class.java))
            finish()
        } else {
            findViewById<CustomTextView>(ViewIds.phone_error).text = response.description
        }
    }

    /**
     * A failed call has no response to read, so a generic failure message is shown instead of a
     * server description.
     */
    private fun onVerifyCodeError(isCancelTimer: Ref.BooleanRef, e: Throwable) {
        isCancelTimer.element = true
        getIBaseActivity().dismissPGDialog()
        findViewById<CustomTextView>(ViewIds.sign_continue).isEnabled = true

        Log.e("BoxTalkRegisteCodeActivity", "check code error ,message is " + e.message)
        findViewById<CustomTextView>(ViewIds.phone_error)
                .text = ResourceUtils.getString(context, StringIds.net_err_op_failed)
    }

    private fun onVerifyAlertDismissed(view: View) {
        getIBaseActivity().dismissAlertDialog()
    }

    private fun onRequestAlertDismissed(view: View) {
        getIBaseActivity().dismissAlertDialog()
    }

    /**
     * Seconds left on the resend button; startCountdown resets it to 60 and the interval's map
     * decrements it on an io thread.
     */
    private var countdown = 60

    @SuppressLint("CheckResult")
    private fun getCode(wholePhone: String, purePhone: String) {
        findViewById<CustomTextView>(ViewIds.request_hint).text = ""
        findViewById<CustomTextView>(ViewIds.phone_error).text = ""
        getIBaseActivity().showPGDialog(StringIds.please_wait)
        if (!(NetworkUtils.isNetWorkAvailableInPhysical())) {
            getIBaseActivity().dismissPGDialog()
            getIBaseActivity().showAlertDialog(ResourceUtils.getString(context, StringIds.please_check_your_network_configure),
                    { view -> onRequestAlertDismissed(view) })
        } else {
            val isCancelTimer = Ref.BooleanRef()
            val serverId = AppConfigManager.getInstance().serverId
            // The server lookup runs first. An error code of -1 is treated as success and the
            // returned server is saved; the code request below runs whatever the lookup returned.
            AKCDiscoverManager.instance.getServer(serverId, 2, { response ->
                if (response.error.code == -1) {
                    AppConfigManager.getInstance().setAndSaveServerInfo(response.server)
                }
                // smsSendCount is sent with the request; it grows only in onRequestCodeError, so
                // each failed attempt raises the count used on the next try.
                AppConfigManager.getInstance().getRequestIdBeforeSign(wholePhone, smsSendCount, purePhone)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ result -> onRequestCodeResult(isCancelTimer, wholePhone, result) }) { e -> onRequestCodeError(isCancelTimer, e) }
            })
        }
    }

    /**
     * On return code 0 the phone number is attached to the result, and the result replaces the
     * stored sign-up result that verifyCode reads.
     */
    private fun onRequestCodeResult(isCancelTimer: Ref.BooleanRef, wholePhone: String, result: RequestSignUpResult) {
        isCancelTimer.element = true
        getIBaseActivity().dismissPGDialog()
        if (result.returnCode == 0) {
            // The server description is shown as a hint only when getsMsCode() returns 0.
            if (result.getsMsCode() == 0) {
                findViewById<CustomTextView>(ViewIds.request_hint).text = result.description
            }
            result.phone = wholePhone
            AppConfigManager.getInstance().reqSignUpResult = result

            // resetSmsButton disposes any running countdown before startCountdown begins a fresh
            // 60-second one, so the old timer does not keep ticking beside the new one.
            if (AppConfigManager.isSupportSmsService()) {
                resetSmsButton()
                startCountdown()
                findViewById<CustomTextView>(ViewIds.obtainSMSCode).isEnabled = false
            } else {
                Log.d("BoxTalkRegisteCodeActivity", "dont support register")
            }
        } else {
            findViewById<CustomTextView>(ViewIds.phone_error).text = result.description
        }
    }

    /**
     * A failed request bumps smsSendCount and re-enables the obtain button, so the user can retry
     * at once without waiting for a countdown.
     */
    private fun onRequestCodeError(isCancelTimer: Ref.BooleanRef, e: Throwable) {
        isCancelTimer.element = true
        e.printStackTrace()
        smsSendCount++
        getIBaseActivity().dismissPGDialog()
        findViewById<CustomTextView>(ViewIds.phone_error)
                .text = ResourceUtils.getString(context, StringIds.net_err_op_failed)
        findViewById<CustomTextView>(ViewIds.obtainSMSCode).isEnabled = true
    }

    private fun onContinueClicked(view: View) {
        verifyCode(findViewById<ClearEditText>(ViewIds.smsCodeInput).text.toString())
    }

    /**
     * Missing intent extras become empty strings before the request.
     */
    private fun onObtainCodeClicked(wholePhone: String?, purePhone: String?, view: View) {
        getCode(wholePhone ?: "", purePhone ?: "")
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    //para of result is remain last time(60s),invoke in main thread.
    private fun startCountdown() {
        countdown = 60
        //set disabled
        findViewById<CustomTextView>(ViewIds.obtainSMSCode).isEnabled = false
        // interval emits at once, but the map sleeps one second on the io scheduler before each
        // decrement. So the first value shown is 59, after about a second, and each later value is
        // one lower, about a second apart; onCountdownTick disposes the stream when the value
        // reaches 0.
        timerDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map {
                    Thread.sleep(1000L)
                    --countdown
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { integer -> onCountdownTick(integer) }
    }

    /**
     * At 0 the button gets its original label back and is re-enabled, and resetSmsButton disposes
     * the timer so no further ticks arrive. Any other value shows the get-again text with the
     * seconds left, for example 59 and then 58.
     */
    private fun onCountdownTick(integer: Int?) {
        if (integer == 0) {
            findViewById<CustomTextView>(ViewIds.obtainSMSCode)
                    .text = ResourceUtils.getString(context, StringIds.get_verify_code)
            //set enabled
            findViewById<CustomTextView>(ViewIds.obtainSMSCode).isEnabled = true
            resetSmsButton()
        } else {
            findViewById<CustomTextView>(ViewIds.obtainSMSCode)
                    .text = ResourceUtils.getString(context, StringIds.get_sms_again, integer)
        }
    }

    /**
     * Stops the countdown if one was started and restores the button's label and enabled state. It
     * is called before each new countdown and when a countdown reaches 0.
     */
    internal fun resetSmsButton() {
        if (timerDisposable != null) {
            timerDisposable!!.dispose()
        }
        findViewById<CustomTextView>(ViewIds.obtainSMSCode)
                .text = ResourceUtils.getString(context, StringIds.get_verify_code)
        findViewById<CustomTextView>(ViewIds.obtainSMSCode).isEnabled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_boxtalk_input_code)

        val intent = intent
        val phone = intent.getStringExtra("phone")
        val purePhone = intent.getStringExtra("purePhone")

        findViewById<CustomTextView>(ViewIds.app_name)
                .text = ResourceUtils.getString(context, StringIds.signup_btn) + ResourceUtils.getString(context, StringIds.app_name)
        findViewById<CustomTextView>(ViewIds.enterprise_id).text =
                ResourceUtils.getString(context, StringIds.login_server_id) + AppConfigManager.getInstance().server.enterpriseId
        // The hint shows the country code after a plus sign, followed by the phone as formatted by
        // AkeyChatUtils.getNewDisplayPhone.
        findViewById<CustomTextView>(ViewIds.smsSendHint).text = ResourceUtils.getString(context, StringIds.sms_code_had_sent_hint, "+" + AppConfigManager.getInstance().countryCode
                + " " + AkeyChatUtils.getNewDisplayPhone(AppConfigManager.getInstance().countryCode, phone))
        // The countdown starts as soon as the screen opens, so the obtain button stays disabled
        // for the first 60 seconds.
        startCountdown()
        findViewById<CustomTextView>(ViewIds.sign_continue)
                .setOnClickListener { view -> onContinueClicked(view) }

        // Continue starts disabled. The watcher below enables it only while the code field is
        // non-empty, and any edit clears the previous error text.
        findViewById<CustomTextView>(ViewIds.sign_continue).isEnabled = false
        findViewById<ClearEditText>(ViewIds.smsCodeInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                findViewById<CustomTextView>(ViewIds.sign_continue).isEnabled = findViewById<ClearEditText>(ViewIds.smsCodeInput).text.length > 0
                findViewById<CustomTextView>(ViewIds.phone_error).text = ""
            }
        })

        findViewById<CustomTextView>(ViewIds.obtainSMSCode)
                .setOnClickListener { view -> onObtainCodeClicked(phone, purePhone, view) }

        findViewById<CustomTextView>(ViewIds.back)
                .setOnClickListener { view -> onBackClicked(view) }

    }

	/**
	 * Count passed to getRequestIdBeforeSign; it starts at 0 and is incremented only when a code
	 * request fails.
	 */
	var smsSendCount = 0

    companion object
}

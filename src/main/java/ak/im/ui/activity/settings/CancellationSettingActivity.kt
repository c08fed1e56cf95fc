/*
 * Manages the account cancellation screen: it shows either a pending application or the form for a
 * new one, and handles the SMS code, submission and withdrawal steps. On start it queries the
 * server for the cancellation status and switches between the has_info and no_info scroll views. A
 * code request stores a reqid and starts a one-second countdown on the send button. Submitting
 * needs that reqid plus the typed code and an optional reason, and then reloads the status. All
 * server replies are handled on the main thread, with a progress dialog around most calls.
 */
package ak.im.ui.activity.settings

import ak.im.module.AKTextLengthInputFilter
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.ui.activity.SwipeBackActivity
import im.ui.view.ContentEditText
import im.ui.view.CustomTextView
import im.ui.view.LanButton
import ak.im.utils.AkeyChatUtils
import ak.im.utils.DateUtils
import ak.im.utils.LocalizedStringUtil
import app.smack.CancelUserApplyInfoIq

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Window
import android.widget.ScrollView
import android.widget.TextView

import io.reactivex.Observable

import app.res.AppConstants
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds

import app.util.gone
import app.util.visible

import ak.im.schedule.Schedulers

import io.reactivex.android.schedulers.AndroidSchedulers

import io.reactivex.disposables.Disposable

import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Screen where the user applies for account cancellation or withdraws a pending application; its
 * state lives in the fields below and in view visibility.
 */
class CancellationSettingActivity : SwipeBackActivity() {

    /**
     * Raised only when the SMS code request fails; nothing in this class reads it.
     */
    var smsSendCount = 0
    /**
     * Request id from a successful SMS code query; empty means no code has been requested, and
     * submitCancelUser refuses to send while it is empty.
     */
    var reqid: String = ""
    /**
     * Seconds left before another code can be requested, shared between the timer stream and its
     * reset.
     */
    private var countdown = 60

    /**
     * Handle to the running countdown, so resetSendCodeButton can stop it before a new one starts
     * or when it reaches zero.
     */
    private var timerDisposable: Disposable? = null

    private fun startCountdown() {
        // Reset to 60 and pre-decremented in map, so the button shows 59, 58, … down to 0.
        countdown = 60
        findViewById<CustomTextView>(ViewIds.send_verification_code).isEnabled = false
        // The map step runs on the io scheduler, so the decrement does not block the UI thread; UI
        // updates are moved back to the main thread below.
        timerDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
            .observeOn(Schedulers.io())
            .map {
                //延迟线程
                Thread.sleep(1000)
                --countdown
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // At 0 the label is restored, and resetSendCodeButton disposes this subscription,
                // so the countdown never goes below zero.
                if (it != null && it == 0) {
                    val verText = findViewById<CustomTextView>(ViewIds.send_verification_code)
                    verText.text = LocalizedStringUtil.getString(verText.context, StringIds.get_verify_code)
                    verText.isEnabled = true
                    resetSendCodeButton()
                } else {
                    val verText = findViewById<CustomTextView>(ViewIds.send_verification_code)
                    // Each non-zero tick shows the retry text with the remaining seconds, e.g. 59
                    // on the first tick.
                    verText.text = LocalizedStringUtil.getString(context, StringIds.get_sms_again, it)
                }
            }
    }

    @SuppressLint("CheckResult")
    private fun getCode() {
        iBaseActivity.showPGDialog(StringIds.please_wait)
        AppConfigManager.getInstance().QueryCancleUserSms().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                iBaseActivity.dismissPGDialog()
                // returnCode 0 means success; any other value shows the server's description and
                // leaves reqid unchanged.
                if (it.result.returnCode == 0) {
                    reqid = it.reqid
                    // Disposes any earlier timer before a new one starts, so two streams never
                    // decrement the shared countdown at once.
                    resetSendCodeButton()
                    startCountdown()
                } else {
                    iBaseActivity.showToast(it.result.description)
                }
            }, {
                smsSendCount++
                iBaseActivity.dismissPGDialog()

            })
    }

    @SuppressLint("CheckResult")
    private fun loadCancelStatus() {
        // When isOldServer returns false, no query is made and the new-application form is shown
        // directly.
        if (!AppConfigManager.getInstance().isOldServer(AppConstants.zeroCounters)) {
            findViewById<ScrollView>(ViewIds.has_info).gone()
            findViewById<ScrollView>(ViewIds.no_info).visible()
        } else {
            iBaseActivity.showPGDialog(StringIds.please_wait)
            AppConfigManager.getInstance().QueryCancelUser().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    iBaseActivity.dismissPGDialog()
                    val resp = (it as CancelUserApplyInfoIq)
                    // This error code ends the screen with the same message the error branch shows
                    // for a "404" failure.
                    if ("501" == resp.errorCode) {
                        //此处是特殊处理提示语
                        iBaseActivity.showToast(
                            LocalizedStringUtil.getString(
                                context,
                                StringIds.cancel_setting_eight
                            )
                        )
                        this@CancellationSettingActivity.finish()
                        return@subscribe
                    }
                    val cancelApplyInfo = resp.getmResponse()
                    if (cancelApplyInfo.result.returnCode == 0) {
                        // A pending application shows its details; otherwise the new-application
                        // form is shown.
                        if (cancelApplyInfo.isApplying) {
                            // Clears the form inputs, which stay hidden while has_info is visible.
                            findViewById<ContentEditText>(ViewIds.reason).setText("")
                            findViewById<ContentEditText>(ViewIds.input_code).setText("")
                            findViewById<ScrollView>(ViewIds.has_info).visible()
                            findViewById<ScrollView>(ViewIds.no_info).gone()
                            // The reason label and title are shown only when a reason was given.
                            if (cancelApplyInfo.applyReason.isNullOrEmpty()) {
                                findViewById<CustomTextView>(ViewIds.reason_has).gone()
                                findViewById<CustomTextView>(ViewIds.reason_title).gone()
                            } else {
                                findViewById<CustomTextView>(ViewIds.reason_has).visible()
                                findViewById<CustomTextView>(ViewIds.reason_title).visible()
                            }
                            findViewById<CustomTextView>(ViewIds.reason_has).text =
                                cancelApplyInfo.applyReason
                            // Formats the millisecond timestamp as "yyyy-MM-dd HH:mm"; if
                            // formatting throws, the raw number is shown instead.
                            try {
                                val date =
                                    DateUtils.date2Str(Date(cancelApplyInfo.applyTimestamp), "yyyy-MM-dd HH:mm")
                                findViewById<CustomTextView>(ViewIds.time).text = date
                            } catch (e: Exception) {
                                val date = cancelApplyInfo.applyTimestamp.toString()
                                findViewById<CustomTextView>(ViewIds.time).text = date
                            }
                        } else {
                            findViewById<ScrollView>(ViewIds.has_info).gone()
                            findViewById<ScrollView>(ViewIds.no_info).visible()
                        }
                    } else {
                        iBaseActivity.showToast(
                            LocalizedStringUtil.getString(
                                context,
                                StringIds.search_failed
                            )
                        )
                        this@CancellationSettingActivity.finish()
                    }
                }, {
                    iBaseActivity.dismissPGDialog()
                    // Errors whose message contains "404" get the special text; a null, empty or
                    // other message gets the generic failure text, and the screen closes in every
                    // case.
                    var str: String?
                    str = if (it.message.isNullOrEmpty()) {
                        LocalizedStringUtil.getString(context, StringIds.search_failed)
                    } else if (it.message!!.contains("404")) {
                        LocalizedStringUtil.getString(context, StringIds.cancel_setting_eight)
                    } else {
                        LocalizedStringUtil.getString(context, StringIds.search_failed)
                    }
                    iBaseActivity.showToast(str)
                    this@CancellationSettingActivity.finish()
                })
        }
    }

    /**
     * Withdraws the pending application after the user confirms the dialog in init.
     */
    @SuppressLint("CheckResult")
    private fun requestCancelUser() {
        iBaseActivity.showPGDialog(StringIds.please_wait)
        AppConfigManager.getInstance().CancelCancelUser().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                iBaseActivity.dismissPGDialog()
                if (it.result.returnCode == 0) {
                    iBaseActivity.showToast(LocalizedStringUtil.getString(context, StringIds.cancel_success))
                } else {
                    iBaseActivity.showToast(it.result.description)
                }
                // The form is shown again whatever returnCode came back; on a network error the
                // views are left unchanged.
                findViewById<ScrollView>(ViewIds.has_info).gone()
                findViewById<ScrollView>(ViewIds.no_info).visible()
            }, {
                iBaseActivity.showToast(LocalizedStringUtil.getString(context, StringIds.cancel_failed))
                iBaseActivity.dismissPGDialog()
            })
    }

    /**
     * Stops the countdown if one exists and makes the button usable again with its default label.
     */
    private fun resetSendCodeButton() {
        if (timerDisposable != null) {
            timerDisposable!!.dispose()
        }
        findViewById<CustomTextView>(ViewIds.send_verification_code).apply {
            text = LocalizedStringUtil.getString(context, StringIds.get_verify_code)
            isEnabled = true
        }
    }

    /**
     * Sends reqid, the typed code and the reason, then reloads the status so the visible view
     * matches the server.
     */
    @SuppressLint("CheckResult")
    private fun submitCancelUser(code: String) {
        // An empty reason field is sent as an empty string.
        val reason = if (findViewById<ContentEditText>(ViewIds.reason).text.toString().isNotEmpty()) {
            findViewById<ContentEditText>(ViewIds.reason).text.toString()
        } else {
            ""
        }
        // Without a reqid from getCode the submission stops here and no network call is made.
        if (reqid.isEmpty()) {
            iBaseActivity.showToast(LocalizedStringUtil.getString(context, StringIds.pls_get_sms_ver_code))
            return
        }
        AppConfigManager.getInstance().cancleUser(reqid, code, reason).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.result.returnCode != 0) {
                    iBaseActivity.showToast(it.result.description)
                } else {
                    // On success the reqid is cleared, so another submission needs a fresh code.
                    resetSendCodeButton()
                    reqid = ""
                }
                // Runs on both success and server-reported failure, so loadCancelStatus decides
                // which view is shown.
                loadCancelStatus()
            }, {
                iBaseActivity.dismissPGDialog()
                iBaseActivity.showToast(LocalizedStringUtil.getString(context, StringIds.add_new_user_failure))
            })
    }

    /**
     * Must run after setContentView, because every findViewById here needs the inflated layout.
     */
    fun init() {
        loadCancelStatus()
        val currentUser = UserManager.getInstance().userMe
        findViewById<CustomTextView>(ViewIds.tv_title_back).setOnClickListener {
            finish()
        }
        findViewById<CustomTextView>(ViewIds.send_verification_code).setOnClickListener {
            getCode()
        }
        // Shows the current user's phone number, formatted together with the configured country
        // code.
        findViewById<CustomTextView>(ViewIds.phone).text = AkeyChatUtils.newShowPhone(
            currentUser.phone,
            listOf("", AppConfigManager.getInstance().countryCode)
        )
        // Keeps the submit button enabled only while the code field is not empty.
        findViewById<ContentEditText>(ViewIds.input_code).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    findViewById<LanButton>(ViewIds.cancellation_btn).isEnabled =
                        findViewById<ContentEditText>(ViewIds.input_code).text.isNotEmpty()
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // The click passes the code text as it is; empty or missing codes are not checked here.
        findViewById<LanButton>(ViewIds.cancellation_btn).setOnClickListener {
            submitCancelUser(findViewById<ContentEditText>(ViewIds.input_code).text.toString())
        }

        // Withdrawal needs confirmation; requestCancelUser runs only from the dialog's positive
        // action.
        findViewById<CustomTextView>(ViewIds.cancel_btn).setOnClickListener {
            iBaseActivity.showAlertDialog(
                LocalizedStringUtil.getString(
                    context,
                    StringIds.cancel_setting_one
                ),
                {
                    requestCancelUser()
                    iBaseActivity.dismissAlertDialog()
                }
            )
        }
        // Limits the reason to 20 characters and passes the same number to the hint text shown
        // when the limit is hit.
        findViewById<TextView>(ViewIds.reason).filters = arrayOf(
            AKTextLengthInputFilter(
                20,
                LocalizedStringUtil.getString(
                    context,
                    StringIds.code_login_11, 20
                )
            )
        )
        findViewById<CustomTextView>(ViewIds.txt_oem).gone()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before the content is set, which is why this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_cancellation_settings)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {

    }


}

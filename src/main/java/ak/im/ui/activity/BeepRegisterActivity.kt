/*
 * Runs the phone-number sign-up screen: the user picks a country and server, asks for an SMS code,
 * types it, and once the server accepts it moves on to BoxTalkRegisterPwdActivity. Pressing
 * get_code goes through getFormattedPhone and a confirmation dialog in sendVerificationCode. That
 * request stores its result in AppConfigManager.reqSignUpResult, and verifySmsCode later reads the
 * reqId from there, so a code can only be checked after a request has succeeded. The countdown
 * field, driven by startCountdown and reset by resetCodeButton, also marks whether a resend timer
 * is running. Agreement links and server-label changes come back through EventBus subscribers,
 * which are live between onCreate and onDestroy.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import ak.im.BeepSettingActivity
import ak.im.event.AnalyticsEvent
import ak.im.event.InputHolder
import ak.im.event.LoginType
import ak.im.event.ToastEvent
import ak.im.sdk.manager.AKCDiscoverManager
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GlideImageManager
import ak.im.uitls.AKTools
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.Log
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.res.AppContextHolder
import ak.im.R
import com.alibaba.fastjson.JSON
import kotlinx.android.synthetic.main.activity_beep_register.*
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import ak.im.schedule.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 账号注册页
 */
class BeepRegisterActivity : SlideBaseActivity() {
    /**
     * 计时器定时启动标签
     */
    private var timerDisposable: Disposable? = null
    /**
     * Set by refreshServerInfo on each resume; true only when AppConfigManager holds a server and
     * a non-empty server id, and sendVerificationCode refuses to request a code while it is false.
     */
    var hasServer = false

    /**
     * 隐私同意弹窗
     */
    var privacyPopupwindow: PopupWindow? = null

    /**
     * 当前显示的服务器企业名称
     */
    private var enterpriseName = ""
    /**
     * Seconds left before the code can be requested again; 60 means no timer is counting, which
     * the text watcher uses to decide whether it may change the get_code button.
     */
    private var countdown = 60

    /**
     * 同一请求的发送次数(异常后加一)
     */
    var smsSendCount = 0

    /**
     * Greys out the continue button text whenever it is disabled; call it after each change to
     * sign_continue.isEnabled so the colour and the state stay in step.
     */
    fun changeBtnColor() {
        sign_continue.setTextColor(
            if (sign_continue.isEnabled)
                ContextCompat.getColor(this, R.color.white)
            else
                ContextCompat.getColor(this, R.color.bonchat_enable_gray)
        )
    }

    /**
     * 更新、显示分区号的显示
     */
    val tempCountryDate = arrayOf("", "", "")

    /**
     * 获取手机号码，并且进行验证
     * @return String 完整的手机号
     */
    private fun getFormattedPhone(): String {
        // Clears any earlier phone error so a valid number does not keep showing an old message.
        error_code_phone.text = ""
        // Spaces are stripped before measuring, so "138 0000 0000" becomes the 11-digit
        // "13800000000" and passes the 4 to 15 digit check below.
        val phone = accountInput.text.toString().trim().replace(" ", "")
        val countryCode = AppConfigManager.getInstance().countryCode
        if (phone.length < 4 || phone.length > 15) {
            EventBusUtils.sendEvent(
                ToastEvent.newToastEvent(
                    LocalizedStringUtil.getString(context, R.string.phone_input_alert)
                )
            )
            // An empty result is the signal callers check to mean the number was rejected.
            return ""
        }
        // A non-empty string here means the number length does not fit the country code, and the
        // method returns empty without showing its own toast.
        val errorMsg = AkeyChatUtils.isValidPhoneNumberLength(countryCode, phone, true)
        if (errorMsg.isNotEmpty()) {
            return ""
        }
        // Leading zeros are removed before the country code is joined on, so a number typed with a
        // leading 0 is combined with the code without it.
        return AkeyChatUtils.getWholePhone(countryCode, AKTools.removeLeadingZeros(phone))
    }

    /**
     * 国家码为1时，未勾选全部协议
     */
    private fun isPrivacyNotAgreed(): Boolean {
        // Only country code "1" needs both agreement boxes ticked; for every other code
        // applyPrivacyCheckState hides and pre-ticks them, so this stays false.
        return AppConfigManager.getInstance().countryCode == "1" && (!check_privacy.isChecked || !check_privacy_b.isChecked)
    }

    @SuppressLint("CheckResult")
    private fun sendVerificationCode(phone: String, showConfirmDialog: Boolean = true) {
        // Works in two passes: the first call only shows a dialog with the number as "+code
        // phone", and its confirm button calls this method again with the flag off to make the
        // real request.
        if (showConfirmDialog) {
            val purePhone = AppConfigManager.getInstance().getPurePhone(phone)
            val countryCode = AppConfigManager.getInstance().countryCode
            iBaseActivity.showAlertDialog(
                LocalizedStringUtil.getString(this, R.string.lng_sms_send_alert_title),
                String.format(
                    "%s\n%s",
                    LocalizedStringUtil.getString(this, R.string.lng_sms_send_alert_subtitle),
                    "+$countryCode $purePhone"
                ),
                LocalizedStringUtil.getString(this, R.string.know),
                LocalizedStringUtil.getString(this, R.string.cancel),
                R.color.blue_bonchat, R.color.bonchat_text_black,
                {
                    iBaseActivity.dismissAlertDialog()
                    sendVerificationCode(phone, false)
                },
                {
                    iBaseActivity.dismissAlertDialog()
                }
            )
            return
        }
        // 服务器信息验证判断
        if (!hasServer) {
            // Without a chosen server no request is sent, and the user is told to pick one.
            error_code_phone.text = LocalizedStringUtil.getString(context, R.string.pls_choose_a_server)
            return
        }
        error_code_phone.text = ""
        // Resets the errorPhone background to its neutral colour before a new attempt.
        errorPhone.setBackgroundResource(R.color.gray_d8)
        iBaseActivity.showPGDialog(R.string.please_wait)
        // The server for the stored serverId is fetched first, and the sign-up request is made
        // only inside that callback; it runs on the io scheduler and its results are handled on
        // the main thread.
        AKCDiscoverManager.instance.getServer(
            AppConfigManager.getInstance().serverId,
            2,
            {
                // 获取前传入
                AppConfigManager.getInstance().getRequestIdBeforeSign(
                    phone,
                    smsSendCount,
                    accountInput.text.toString().trim().replace(" ", "")
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            Log.i("BeepRegisterActivity", "getcode result is ${JSON.toJSONString(it)}")
                            iBaseActivity.dismissPGDialog()
                            // returnCode 0 means the request was accepted; from now on the
                            // alternate-method button stays shown.
                            if (it.returnCode == 0) {
                                if (change_sign_method.visibility != View.VISIBLE) {
                                    change_sign_method.visible()
                                }
                                //记录手机号
                                it.phone = phone
                                // The result, tagged with the full phone, is saved in
                                // AppConfigManager, where verifySmsCode and the change_sign_method
                                // check read it back.
                                AppConfigManager.getInstance().reqSignUpResult = it
                                if (AppConfigManager.isSupportSmsService()) {
                                    // Disposing any earlier timer first keeps two countdowns from
                                    // decrementing the same field.
                                    resetCodeButton()
                                    startCountdown()
                                    //进行验证码发送之后的按钮处理
                                    changeCodeBtn(false, "")
                                } else {
                                    Log.d("BeepRegisterActivity", "dont support register")
                                }
                            } else {
                                // Failures are split three ways: an existing account, code
                                // 200000003, which opens the switch-method dialog, and anything
                                // else, which is shown as the server's own description.
                                if (it.description == "sign_up_user_exist") {
                                    EventBusUtils.sendEvent(
                                        ToastEvent.newToastEvent(
                                            LocalizedStringUtil.getString(context, R.string.message_existed_username)
                                        )
                                    )
                                } else if (it.returnCode == 200000003) {
                                    if (change_sign_method.visibility != View.VISIBLE) {
                                        change_sign_method.visible()
                                    }
                                    showChangeMethod()
                                } else {
                                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(it.description))
                                }
                            }
                        },
                        {
                            AkeyChatUtils.logException(it)
                            // Only the error path raises the counter, and the next attempt sends
                            // the raised count with its request.
                            smsSendCount += 1
                            iBaseActivity.dismissPGDialog()
                            // The code button is re-enabled so the user can try again straight
                            // away.
                            changeCodeBtn(true, "")
                            EventBusUtils.sendEvent(
                                ToastEvent.newToastEvent(
                                    LocalizedStringUtil.getString(context, R.string.net_err_op_failed)
                                )
                            )
                        }
                    )
            }
        )
    }

    /**
     * 是否后台设置了部分国家可用
     */
    private fun isPartialCountryList(): Boolean {
        // True only when a server is set and its allow_cc_list_type is "partial"; with no server
        // the full country list is assumed.
        return if (null != AppConfigManager.getInstance().server)
            "partial" == AppConfigManager.getInstance().server.allow_cc_list_type
        else
            false
    }

    private fun applyPrivacyCheckState(countryCode: String) {
        // Outside country code "1" the boxes are hidden but ticked, so isSignUpInputValid passes
        // without user action; each isChecked change also fires the listeners that recompute
        // sign_continue.
        if (countryCode != "1") {
            check_privacy_b.gone()
            check_privacy_b.isChecked = true
            check_privacy.gone()
            check_privacy.isChecked = true
            new_agree_privacy_txt_b.gone()
            return
        }

        // For code "1" both boxes are shown and cleared, so switching the country back to 1 always
        // makes the user tick them again.
        check_privacy_b.visible()
        check_privacy_b.isChecked = false
        check_privacy.visible()
        check_privacy.isChecked = false
        new_agree_privacy_txt_b.visible()
    }

    private fun isSignUpInputValid(): Boolean {
        // Continue is allowed only when a phone and a code are typed, a sign-up request is stored
        // and the agreements are satisfied.
        return accountInput.text.isNotEmpty()
                && codeInput.text.isNotEmpty()
                && AppConfigManager.getInstance().reqSignUpResult != null
                && !isPrivacyNotAgreed()
    }

    private fun startCountdown() {
        // Starts again from 60 each time, so a resend restarts the full wait.
        countdown = 60
        changeCodeBtn(false, "")
        // interval emits every second, but its values are ignored: the map step sleeps one second
        // on the io scheduler and then decrements countdown, so the shown value runs 59, 58 and so
        // on down to 0.
        timerDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
            .observeOn(Schedulers.io())
            .map {
                Thread.sleep(1000)
                --countdown
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // 重复发送判断
                if (it != 0) {
                    // While counting, the button stays disabled and shows the remaining seconds.
                    changeCodeBtn(false, it.toString())
                } else {
                    // At 0 the button is re-enabled with the resend text, and resetCodeButton
                    // disposes this subscription and puts countdown back to 60, so the watcher
                    // treats the timer as idle.
                    changeCodeBtn(true, LocalizedStringUtil.getString(context, R.string.bonchat_register_send_sms))
                    resetCodeButton(LocalizedStringUtil.getString(context, R.string.bonchat_register_send_sms_again))
                }
            }
    }

    /**
     * Called from onResume, so server changes made while this screen was hidden appear on return.
     */
    private fun refreshServerInfo() {
        val server = AppConfigManager.getInstance().server
        val id = AppConfigManager.getInstance().serverId
        hasServer = server != null && id != null && id.isNotEmpty()
        // enterpriseName caches the last server drawn, so the logo and label are reloaded only
        // when the enterprise name differs.
        if (hasServer && server != null && server.enterpriseName != enterpriseName) {
            // 显示服务器信息
            GlideImageManager.getInstance().displayImage(
                server.enterpriseLogo,
                R.drawable.ic_default_server,
                findViewById<ImageView>(R.id.server_name_img)
            )
            // The label prefers the text the user typed for the server, set by the InputHolder
            // subscriber, and falls back to enterpriseId when that is null or empty.
            server_name_txt.text =
                if (null == AppConfigManager.getInstance().server.userInput || AppConfigManager.getInstance().server.userInput.isEmpty())
                    server.enterpriseId
                else
                    AppConfigManager.getInstance().server.userInput
            enterpriseName = server.enterpriseName
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            AkeyChatUtils.REQUEST_SELECT_COUNTRY -> {
                data?.let {
                    val countryCode = it.getStringExtra("countryNumber")
                    val countryName = it.getStringExtra("countryName")
                    val countryRegion = it.getStringExtra("countryRegion")
                    Log.d("xyzcode", countryCode)
                    if (countryCode != null) {
                        Log.d("xyzcode", countryCode)
                        var countryDate: Array<String>? = null
                        // With a partial list the choice is only held in tempCountryDate and is
                        // written to AppConfigManager when get_code is pressed; with the full list
                        // it is saved at once and null is passed to showCountryName.
                        if (isPartialCountryList()) {
                            tempCountryDate[0] = countryCode
                            tempCountryDate[1] = countryName!!
                            tempCountryDate[2] = countryRegion!!
                            countryDate = tempCountryDate
                        } else {
                            AppConfigManager.getInstance()
                                .setCountryDate(countryCode, countryName, countryRegion)
                        }
                        AkeyChatUtils.showCountryName(countryCodeTV, countryDate)
                        // Changing the country re-applies the agreement rules, which may hide,
                        // tick or clear the checkboxes.
                        applyPrivacyCheckState(countryCode)
                    }
                }
            }

            // 8 is the request code showChangeMethod uses for EmailRegisterActivity; a successful
            // result from it closes this screen too.
            8 -> {
                finish()
            }
        }
    }

    private fun initView() {
        beep_set_btn.setOnClickListener {
            startActivity(Intent(BeepRegisterActivity@ this, BeepSettingActivity::class.java))
        }
        // Commits the held partial-list country before the phone number is built, since
        // getFormattedPhone reads countryCode from AppConfigManager.
        get_code.setOnClickListener {
            // 如果不是全部国家列表时，保存国家信息
            if (isPartialCountryList()) {
                AppConfigManager.getInstance()
                    .setCountryDate(tempCountryDate[0], tempCountryDate[1], tempCountryDate[2])
            }
            val phone = getFormattedPhone()
            if (phone.isNotEmpty())
                sendVerificationCode(phone)
        }
        // Repeats the watcher's checks at tap time; getFormattedPhone may show a toast if the
        // number has since become invalid.
        sign_continue.setOnClickListener {
            val phone = getFormattedPhone()
            val code = codeInput.text.toString().trim()
            if (phone.isNotEmpty() &&
                code.isNotEmpty() &&
                AppConfigManager.getInstance().reqSignUpResult != null
            ) {
                verifySmsCode(code)
            }
        }
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // Each edit in either field recomputes whether continue is allowed; the
                    // get_code button is touched only when countdown is 60, so typing during a
                    // countdown cannot re-enable it early.
                    sign_continue.isEnabled = isSignUpInputValid()
                    changeBtnColor()
                    // 判断是否正在计时
                    if (countdown == 60) {
                        // 完成判断按钮颜色
                        changeCodeBtn(accountInput.text.isNotEmpty(), "")
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        accountInput.addTextChangedListener(watcher)
        codeInput.addTextChangedListener(watcher)
        has_account.setOnClickListener {
            finish()
        }
        // 设置用户协议文案及点击事件
        val userPolicy = LocalizedStringUtil.getString(context, R.string.str_user_policy)
        val privacyPolicy = LocalizedStringUtil.getString(context, R.string.str_user_privacy)
        val idTxt =
            LocalizedStringUtil.getString(context, R.string.bonchat_login_agree_head_hint_new, userPolicy, privacyPolicy)
        val message = SpannableString(idTxt)
        message.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.notice_type_unselect)),
            0, idTxt.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // 用户协议点击事件
        val pressColor = resources.getColor(R.color.blue_bonchat)
        // Each agreement name is found inside the localized sentence by text search and gets its
        // own clickable span over exactly that range.
        val clickUserIndex = idTxt.indexOf(userPolicy)
        message.setSpan(
            UserPolicySpan(pressColor), clickUserIndex, clickUserIndex + userPolicy.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // 隐私协议点击事件
        val clickPrivacyIndex = idTxt.indexOf(privacyPolicy)
        message.setSpan(
            PrivacyPolicySpan(pressColor), clickPrivacyIndex, clickPrivacyIndex + privacyPolicy.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        new_agree_privacy_txt.movementMethod = LinkMovementMethod.getInstance()
        new_agree_privacy_txt.text = message
        // For a partial country list, start from the stored country; if its region is not in
        // allow_cc_list, fall back to the server's default_cc region, or to the local area code
        // when default_cc is empty.
        if (isPartialCountryList()) {
            tempCountryDate[0] = AppConfigManager.getInstance().countryCode
            tempCountryDate[1] = AppConfigManager.getInstance().countryName
            tempCountryDate[2] = AppConfigManager.getInstance().countryRegion
            var cRegion: String? = AppConfigManager.getInstance().countryRegion
            val allowCcList = AppConfigManager.getInstance().server.allow_cc_list
            val default_cc = AppConfigManager.getInstance().server.default_cc
            if (allowCcList == null || !allowCcList.contains(cRegion)) {
                var countryDate: List<String>? = null
                if (TextUtils.isEmpty(default_cc)) {
                    // 默认取本地国家
                    countryDate =
                        AKApplication.getCountryDate(
                            LocalizedStringUtil.getString(
                                AppContextHolder.getResource(),
                                R.string.local_area_code
                            )
                        )
                } else {
                    countryDate = AKApplication.getCountryDateByRegion(default_cc)
                }
                if (null != countryDate) {
                    // The lookup lists hold the name at index 0 and the code at index 1, so they
                    // are swapped into tempCountryDate's code, name, region order.
                    tempCountryDate[0] = countryDate[1]
                    tempCountryDate[1] = countryDate[0]
                    tempCountryDate[2] = countryDate[2]
                }
            }
            AkeyChatUtils.showCountryName(countryCodeTV, tempCountryDate)
        } else {
            AkeyChatUtils.showCountryName(countryCodeTV, null)
        }
        countryCodeTV.setOnClickListener {
            // The picker opens at the currently held code and name and is told whether to limit
            // itself to the partial list; its choice comes back through onActivityResult.
            AkeyChatUtils.startSelectCountry(this, tempCountryDate[0], tempCountryDate[1], isPartialCountryList())
        }
        new_agree_privacy_txt_b.text = LocalizedStringUtil.getString(context, R.string.bonchat_register_rule_hint)
        check_privacy.setOnCheckedChangeListener { _, _ ->
            sign_continue.isEnabled = isSignUpInputValid()
        }
        check_privacy_b.setOnCheckedChangeListener { _, _ ->
            sign_continue.isEnabled = isSignUpInputValid()
        }
        // Applied once at start for the stored country, after the checkbox listeners are attached,
        // so sign_continue reflects the result.
        applyPrivacyCheckState(AppConfigManager.getInstance().countryCode)
        back.setOnClickListener { finish() }
        change_sign_method.setOnClickListener {
            // The switch-method dialog is offered only when a request has succeeded for the same
            // full number now in the field; otherwise the lng_verify_alert toast is shown.
            if (AppConfigManager.getInstance().reqSignUpResult != null &&
                AppConfigManager.getInstance().reqSignUpResult.phone == getFormattedPhone()
            ) {
                showChangeMethod()
            } else {
                iBaseActivity.showToast(
                    LocalizedStringUtil.getString(
                        this,
                        R.string.lng_verify_alert
                    )
                )
            }
        }
    }

    /**
     * Stops any running countdown, re-enables get_code with the given text (empty keeps the
     * current text) and marks the timer idle by restoring 60.
     */
    private fun resetCodeButton(content: String = "") {
        timerDisposable?.dispose()
        changeCodeBtn(true, content)
        countdown = 60
    }

    @SuppressLint("CheckResult")
    private fun verifySmsCode(code: String) {

        // Guards against a request that was never stored, since the reqId read below depends on
        // it.
        if (AppConfigManager.getInstance().reqSignUpResult == null) {
            Log.i("BeepRegisterActivity", "reqSignUpResult is null")
            return
        }
        iBaseActivity.showPGDialog(R.string.please_wait)
        val signUpRequest = AppConfigManager.getInstance().reqSignUpResult
        // The stored request id and the typed code are checked on the io scheduler and handled on
        // the main thread.
        AppConfigManager.getInstance().verifySMSCodeForSignUp(signUpRequest.reqId, code).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
            {
                iBaseActivity.dismissPGDialog()
                // 完成判断按钮颜色
                sign_continue.isEnabled = true
                changeBtnColor()
                // On success the password step opens and this screen closes; any non-zero
                // returnCode shows the server description and leaves the user here to retry.
                if (it.returnCode == 0) {
                    Log.d("BeepRegisterActivity", "check code success")
                    startActivity(Intent(this, BoxTalkRegisterPwdActivity::class.java))
                    finish()
                } else {
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(it.description))
                }
            },
            {
                AkeyChatUtils.logException(it)
                iBaseActivity.dismissPGDialog()
                // 完成判断按钮颜色
                sign_continue.isEnabled = true
                changeBtnColor()
                EventBusUtils.sendEvent(
                    ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, R.string.net_err_op_failed))
                )
            }
        )
    }

    /**
     * 进行获取验证码按钮变化判断
     * @param isEnable 按钮是否可用
     * @param txt 按钮文案
     */
    fun changeCodeBtn(isEnable: Boolean, txt: String) {
        // 获取当前按钮状态
        val enableBtn = get_code.isEnabled
        // 判断状态是否出现变化
        if (enableBtn != isEnable) {
            // The enabled flag and colour are written only when the state actually changes, so
            // repeated calls with the same state only update the text.
            get_code.isEnabled = isEnable
            if (isEnable) {
                get_code.setTextColor(Color.parseColor("#33383D"))
            } else {
                get_code.setTextColor(ContextCompat.getColor(this, R.color.bonchat_enable_gray))
            }
        }
        // 当文案不为空时，设置文案
        if (txt.isNotEmpty()) {
            // An empty txt keeps whatever label the button already shows.
            get_code.text = txt
        }
    }

    /**
     * 用户协议超链接
     */
    class UserPolicySpan(private val pressColor: Int) : ClickableSpan() {
        /**
         * Posts an AnalyticsEvent; this activity's subscriber passes its type to WebViewActivity
         * as the purpose extra.
         */
        override fun onClick(widget: View) {
            EventBusUtils.sendEvent(AnalyticsEvent("62c151646774c20e"))
        }

        /**
         * Draws the link in the given colour and without the default underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = pressColor
            ds.isUnderlineText = false
        }
    }

    /**
     * 隐私协议超链接
     */
    class PrivacyPolicySpan(private val pressColor: Int) : ClickableSpan() {
        /**
         * Same route as UserPolicySpan: the event's type becomes the purpose extra of the opened
         * WebViewActivity.
         */
        override fun onClick(widget: View) {
            EventBusUtils.sendEvent(AnalyticsEvent("234fr56gce5gc5t5"))
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = pressColor
            ds.isUnderlineText = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_beep_register)
        // Registering before initView keeps the subscribers below live for the whole lifetime,
        // until onDestroy unregisters them.
        EventBusUtils.register(this)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    /**
     * Any LoginType event closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(e: LoginType) {
        finish()
    }

    override fun onResume() {
        super.onResume()
        refreshServerInfo()
    }

    /**
     * Offers email as the alternate sign-up route; the phone is passed on with spaces and leading
     * zeros removed, and request code 8 lets onActivityResult close this screen when that flow
     * succeeds.
     */
    fun showChangeMethod() {
        Log.i("BeepRegisterActivity", "test")
        val dialog = Dialog(this)
        val root = layoutInflater.inflate(R.layout.change_verification_dialog, null)
        root.findViewById<TextView>(R.id.cancel).setOnClickListener {
            dialog.dismiss()
        }
        root.findViewById<TextView>(R.id.to_email).setOnClickListener {
            dialog.dismiss()
            val intent = Intent(this, EmailRegisterActivity::class.java)
            intent.putExtra("phone", AKTools.removeLeadingZeros(accountInput.text.toString().trim().replace(" ", "")))
            startActivityForResult(intent, 8)
        }
        dialog.setContentView(root)
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.transparent_absolute)
            val density = resources.displayMetrics.density
            // The dialog is the screen width minus 15dp on each side; at density 3 on a 1080 px
            // wide screen the margin is 45 px and the width is 990 px.
            val margin = (15 * density).toInt()
            val displayMetrics = resources.displayMetrics
            // 获取窗口属性
            val params = window.attributes
            // 设置对话框大小为屏幕宽度减去2倍的边距（margin）
            params.width = displayMetrics.widthPixels - 2 * margin
            params.height = WindowManager.LayoutParams.WRAP_CONTENT // 适应内容高度
            // 设置对话框居中显示
            params.gravity = android.view.Gravity.CENTER
            // 更新窗口属性
            window.attributes = params
        }
        dialog.show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: InputHolder) {
        // Stores the server label typed elsewhere, so refreshServerInfo shows it instead of
        // enterpriseId.
        AppConfigManager.getInstance().server.userInput = event.input
    }

    /**
     * 用户协议、隐私政策界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: AnalyticsEvent) {
        // Only reacts while this activity is on top, so the page opens only when this screen is in
        // front.
        if (AKApplication.getTopActivity() != this) {
            return
        }
        val intent = Intent(AppContextHolder.get(), WebViewActivity::class.java)
        intent.putExtra("purpose", event.type)
        startActivity(intent)
    }

    companion object
}

package ak.im.ui.activity

import ak.event.FindBoxFailedEvent
import ak.im.module.AKHttpException
import ak.im.module.RequestSignUpResult
import ak.im.module.ResetPwdData
import ak.im.sdk.manager.AKCDiscoverManager
import ak.im.sdk.manager.AppConfigManager
import im.ui.view.ClearEditText
import im.ui.view.CustomTextView
import im.ui.view.LanButton
import ak.im.uitls.AKTools
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.Log
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import ak.im.schedule.Schedulers
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import ak.im.listener2.PhoneNumberFormatter
import ak.im.rx.NetworkUtils
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.dp2px
import java.util.concurrent.TimeUnit

/**
 * isForSignUp and mPurpose, inherited from BaseInputActivity, choose between the sign-up path and
 * the reset path throughout this screen.
 */
class InputPhoneActivity : BaseInputActivity() {

    var retryTimes = 0
    /**
     * Set by updateCountryCode inside refreshView, before the text watcher can fire; reading it
     * earlier would throw.
     */
    private lateinit var currentCountryCode: String
    private fun handleRequestError(e: Throwable) {
        getIBaseActivity().closeInput()
        findViewById<LanButton>(ViewIds.nextStep)!!.isEnabled = true
        if (e is AKHttpException) {
            hintError(e.message!!)
        } else {
            showHintResource(StringIds.net_err_op_failed)
        }
    }

    @SuppressLint("CheckResult")
    private fun refreshView() {
        val hintTV = findViewById<CustomTextView>(ViewIds.hintTV)!!
        // The hint stays hidden until hintError is first called.
        hintTV.gone()
        updateCountryCode()
        findViewById<CustomTextView>(ViewIds.countryCodeTV)!!.setOnClickListener {
            AkeyChatUtils.startSelectCountry(this)
        }

        val input = findViewById<ClearEditText>(ViewIds.accountInput)!!
        // This formatter inserts spaces into the text, so later checks strip spaces before
        // measuring the number.
        input.addTextChangedListener(PhoneNumberFormatter(input))
        input.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                // For China, spaces are removed first, so input made only of spaces keeps the
                // button disabled; other countries count the raw text, spaces included.
                if (AkeyChatUtils.isChina(currentCountryCode)) {
                    s?.let {
                        //过滤掉空格符号
                        findViewById<LanButton>(ViewIds.nextStep)!!.isEnabled = it.toString().replace(" ", "")
                            .isNotEmpty()
                    }
                } else {
                    findViewById<LanButton>(ViewIds.nextStep)!!.isEnabled = s?.isNotEmpty() == true
                }
                // Clears any error on every edit; an empty message does not close the keyboard.
                hintError("")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })
        findViewById<LanButton>(ViewIds.nextStep)!!.setOnClickListener {
            toDo()
        }

        addDisposable(RxTextView.editorActionEvents(input)
            .throttleFirst(getIBaseActivity().defaultClickEventResponseTime(), TimeUnit.MILLISECONDS)
            .subscribe {
                if (it.actionId() == EditorInfo.IME_ACTION_NEXT) {
                    findViewById<LanButton>(ViewIds.nextStep)!!.performClick()
                }
            })
    }

    private fun updateCountryCode() {
        // Reads the stored code on every call, so a code saved in onActivityResult is picked up
        // here.
        currentCountryCode = AppConfigManager.getInstance().countryCode
        findViewById<CustomTextView>(ViewIds.countryCodeTV)!!.text = "+$currentCountryCode"
    }

    override fun showHintResource(resId: Int) {
        val message = LocalizedStringUtil.getString(this, resId)
        hintError(message)
    }

    /**
     * 显示错误提示语
     */
    override fun hintError(str: String) {
        // Only a non-empty message closes the keyboard. Clearing with an empty string still makes
        // the hint view visible, with empty text.
        if (str.isNotEmpty()) {
            getIBaseActivity().closeInput()
        }
        val hintTV = findViewById<CustomTextView>(ViewIds.hintTV)
        if (hintTV != null) {
            hintTV.text = str
            hintTV.visible()
        }

    }

    /**
     * 查发企业失败
     */
    fun queryEnterpriseFail(string: String) {
        getIBaseActivity().showAlertDialog(string) {
            getIBaseActivity().dismissAlertDialog()
        }
    }

    var privacyPopupwindow: PopupWindow? = null
    /**
     * 显示隐私协议提示，2秒后自动关闭
     */
    fun showPrivacyPopupwindow() {
        // A new content view is inflated on each call, but once the window exists it keeps the
        // content view from its first creation.
        val contentView = View.inflate(this, LayoutRes2.popuwindow_privacy_layout, RelativeLayout(this))
        if (privacyPopupwindow == null) {
            privacyPopupwindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                isTouchable = true
            }
            privacyPopupwindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // Anchored below the privacy checkbox and shifted left by 46dp, converted to pixels.
        privacyPopupwindow?.showAsDropDown(findViewById<CheckBox>(ViewIds.check_privacy)!!, -46f.dp2px(this), 0, Gravity.START)
        // A background thread sleeps two seconds, then dismisses on the UI thread; each call
        // schedules its own dismissal.
        doAsync {
                Thread.sleep(2000)
            uiThread { privacyPopupwindow?.dismiss() }
        }
    }





    /**
     * Validates the input, then resolves the server and sends the sign-up or reset request. On
     * failure it may call itself again through the retry branch.
     */
    @SuppressLint("CheckResult")
    fun toDo() {
        hintError("")
        val phone = findViewById<ClearEditText>(ViewIds.accountInput)!!.text.toString().trim()
        // Input such as "   " trims to empty and stops here with phone_should_not_be_null.
        if (phone.replace(" ", "").isEmpty()) {
            showHintResource(StringIds.phone_should_not_be_null)
            return
        }
        val countryCode = AppConfigManager.getInstance().countryCode
        //判断是否是中国的手机号码格式，中国手机号码为11位
        if (AkeyChatUtils.isChina(countryCode) && phone.replace(" ", "").length != 11) {
            showHintResource(StringIds.illegal_phone_number)
            return
        }

        //取并去掉空格，需要去掉空格
        val phoneTrim = phone.replace(" ", "")


        // The privacy agreement is checked only for sign-up, and before any network call.
        if (isForSignUp() && !findViewById<CheckBox>(ViewIds.check_privacy)!!.isChecked) {
            showPrivacyPopupwindow()
            return
        }

        // Leading zeros are removed before the national part is joined with the country code, so
        // "0123" is passed on as "123".
        val wholePhon = AkeyChatUtils.getWholePhone(
            countryCode,
            AKTools.removeLeadingZeros(phoneTrim)
        )
        // Disabled to block a second submission; both subscriber callbacks enable it again.
        findViewById<LanButton>(ViewIds.nextStep)!!.isEnabled = false
        var isCancelTimer = false
        getIBaseActivity().showPGDialog(null, LocalizedStringUtil.getString(context, StringIds.querying_pls_wait))
        val domain = AppConfigManager.getInstance().serverId
        AKCDiscoverManager.instance
                .getServer(domain, 2, {
                    // The returned server is saved only when the error code is -1; otherwise the
                    // request uses the server info already stored.
                    if (it.error.code == -1) {
                        AppConfigManager.getInstance().setAndSaveServerInfo(it.server)
                    }
                    // The two requests emit different types, which the success callback tells
                    // apart with the RequestSignUpResult check.
                    val observable = if (isForSignUp()) {
                        AppConfigManager.getInstance()
                            .getRequestIdBeforeSign(
                                wholePhon,
                                0,
                                phoneTrim
                            )
                    } else {
                        AppConfigManager.getInstance()
                            .getRequestAndSMSCodeForResetPwd(
                                wholePhon,
                                0
                            )
                    }
                    // Work runs on the io scheduler and the callbacks run on the main thread,
                    // where they update views.
                    observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                        isCancelTimer = true
                        getIBaseActivity().dismissPGDialog()
                        findViewById<LanButton>(ViewIds.nextStep)!!.isEnabled = true
                        getIBaseActivity().closeInput()
                        if (it is RequestSignUpResult) {
                            val result: RequestSignUpResult
                            // On returnCode 0 the result is stored with the full phone. The next
                            // screen is SMS entry when SMS service is supported, and password
                            // entry otherwise.
                            if (it.returnCode == 0) {
                                result = it
                                result.phone = wholePhon
                                AppConfigManager.getInstance().setReqSignUpResult(result)
                                if (AppConfigManager.isSupportSmsService())
                                    AkeyChatUtils.startInputSMSCodeActivity(getIBaseActivity(), mPurpose)
                                else
                                    AkeyChatUtils.startInputPasswordActivity(getIBaseActivity(), mPurpose)
                            } else {
                                // Only this description is mapped to a localized string; any other
                                // description is shown as received.
                                if (it.description == "sign_up_user_exist") {
                                    showHintResource(StringIds.message_existed_username)
                                } else {
                                    hintError(it.description)
                                }
                            }
                        } else {
                            // Any result that is not a RequestSignUpResult is cast to
                            // ResetPwdData; a different type would throw ClassCastException here.
                            val resetPwdData = it as ResetPwdData
                            //直接走重置密码的流程
                            handleResetPwdResult(resetPwdData)
                        }
                    },{
                        isCancelTimer = true
                        findViewById<LanButton>(ViewIds.nextStep)!!.isEnabled = true
                        it.printStackTrace()
                        // A FindBoxFailedEvent of type -1 opens BoxTalkActivitedActivity with the
                        // saved server's isScan flag; any other type shows its error in an alert.
                        if(it is FindBoxFailedEvent) {
                            getIBaseActivity().dismissPGDialog()
                            if(it.type == -1) {
                                val intent = Intent(this@InputPhoneActivity, BoxTalkActivitedActivity::class.java)
                                    intent.putExtra("isScan", AppConfigManager.getInstance().server.isScan)
                                    startActivity(intent)
                                }else{
                                    getIBaseActivity().showAlertDialog(it.error) {
                                        getIBaseActivity().dismissAlertDialog()
                                    }
                                }
                        }
                        else  if (NetworkUtils.isNetWorkAvailableInPhysical() && retryTimes < 3){
                            Log.i("InputPhoneActivity", "toDo() times is $retryTimes")
                            retryTimes += 1
                            AKCDiscoverManager.instance.getServer(domain, 1
                            , {
                                    toDo()
                                },true)
                        } else {
                            // Reset so the next manual attempt gets three retries again.
                            retryTimes = 0
                            getIBaseActivity().dismissPGDialog()
                            // Certificate failures, direct or nested, get their own alert instead
                            // of the generic error handling.
                            if (AkeyChatUtils.IsOrContainCertificateException(it)) {
                                getIBaseActivity().showAlertDialog(LocalizedStringUtil.getString(getContext(), StringIds.certificate_verify_failed)) {
                                    getIBaseActivity().dismissAlertDialog()
                                }
                            } else {
                                handleRequestError(it)
                            }
                        }

                    })
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on a successful country-picker result that carries data.
        if(resultCode == Activity.RESULT_OK && requestCode == AkeyChatUtils.REQUEST_SELECT_COUNTRY && data != null) {
            val zoneNumber = data.getStringExtra("countryNumber")
            val countryName = data.getStringExtra("countryName")
            val name = data.getStringExtra("countryRegion")
            // Saves the selection, which updateCountryCode then reads back to update
            // currentCountryCode and the label.
            AppConfigManager.getInstance().setCountryDate(zoneNumber,countryName,name)
            updateCountryCode()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_input_phone)
        // With register_phone present, the number is only prefilled. Otherwise the phone extra is
        // used, the button reads get_verify_code, and the back-title text is cleared.
        val phone = intent.getStringExtra("register_phone")
        if (!phone.isNullOrEmpty()) {
            findViewById<ClearEditText>(ViewIds.accountInput)!!.setText(intent.getStringExtra("register_phone"))
        } else {
            findViewById<LanButton>(ViewIds.nextStep)!!.text = LocalizedStringUtil.getString(context,StringIds.get_verify_code)
            val newPhone = intent.getStringExtra("phone")
            findViewById<ClearEditText>(ViewIds.accountInput)!!.setText(newPhone)
            findViewById<CustomTextView>(ViewIds.tv_title_back)!!.text = ""
        }
        // Watchers are added after setText, so prefilled text does not pass through
        // PhoneNumberFormatter or the button-enabling watcher.
        refreshView()
        if (isForSignUp()) {
            // Both links share one Intent, and each click overwrites its purpose extra before
            // starting WebViewActivity.
            val intent = Intent(this@InputPhoneActivity,WebViewActivity::class.java)
            findViewById<LinearLayout>(ViewIds.ll_login_policy)!!.visible()
            findViewById<CustomTextView>(ViewIds.tv_policy)!!.setOnClickListener {
                intent.putExtra("purpose", "62c151646774c20e")
                startActivity(intent)
            }
            findViewById<CustomTextView>(ViewIds.tv_privacy)!!.setOnClickListener {
                intent.putExtra("purpose", "234fr56gce5gc5t5")
                startActivity(intent)
            }
        } else {
            findViewById<LinearLayout>(ViewIds.ll_login_policy)!!.gone()
        }
    }
    override fun onDestroy() {
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        if(isForSignUp())
            // In sign-up, the agreement box is unchecked each time the screen resumes, so it must
            // be checked again before submitting.
            findViewById<CheckBox>(ViewIds.check_privacy)!!.isChecked = false
        hintError("")
    }

    companion object

}

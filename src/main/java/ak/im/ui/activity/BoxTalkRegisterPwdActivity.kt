/*
 * Collects a password, its confirmation and a nickname for a new account, checks them in stages,
 * and sends a sign-up request built from the shared reqSignUpResult held by AppConfigManager.
 * initView adds a text watcher that enables the continue button only when all three fields have
 * text. It also adds input filters that cap the nickname and trim password input. register runs
 * local checks, then an asynchronous nickname check, then the sign-up call on an IO thread, with
 * results handled on the main thread. validateInputs must pass before the request is built,
 * because it is what stores the password in the shared builder.
 */
package ak.im.ui.activity

import ak.im.module.SignUpBuilder
import ak.im.sdk.manager.AKeyManager
import ak.im.sdk.manager.AppConfigManager
import im.ui.view.ClearEditText
import im.ui.view.CustomTextView
import ak.im.uitls.AKCAppConfiguration
import ak.im.uitls.AKCCheckPoint
import ak.im.uitls.AKTools
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import app.api.ApiResponse
import ak.im.doc.Md5Utils
import ak.im.event.LoginType
import ak.im.event.ToastEvent
import ak.im.rx.NetworkUtils
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import ak.im.schedule.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import com.alibaba.fastjson.JSONArray
import java.util.HashMap

/**
 * 用于创建新boxtalk密码用户信息页面
 * 包括：
 * 密码设置
 * 昵称设置
 */
class BoxTalkRegisterPwdActivity : SwipeBackActivity() {
    private val tag = "BoxTalkRegisterPwdActivity"

    /**
     * When true, the next edit in any watched field resets pwd_error_hint to its default color and
     * clears the flag, so the reset happens once per set.
     */
    var isRed = false

    /**
     * 返回有效字符的最大长度
     */
    val nickNameLength = 128

    /**
     * Compares the trimmed password with its trimmed confirmation, then runs AKTools.checkAKPwd. A
     * positive result from that check is used as a string resource id for the log message. Each
     * failure posts a toast and returns false. Only when both checks pass is the password written
     * into the shared sign-up builder, which register later copies into the request.
     */
    private fun validateInputs(): Boolean {
        val password = findViewById<ClearEditText>(ViewIds.codeInput).text.toString().trim()
        val confirmPwd = findViewById<ClearEditText>(ViewIds.confirmInput).text.toString().trim()
        if (password != confirmPwd) {
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, StringIds.twice_password_is_different)))
            return false
        }
        val pwdCheckResult = AKTools.checkAKPwd(password)
        if (pwdCheckResult > 0) {
            Log.w(tag, "check password filed:" + getString(pwdCheckResult))
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, StringIds.boxtalk_chech_phone_hint)))
            return false
        }
        val builder = AppConfigManager.getInstance().reqSignUpResult
        // If reqSignUpResult is null the password is not stored, but true is still returned.
        builder?.let { it.password = password }
        return true
    }

    /**
     * Asks whether to abandon registration. Confirming dismisses the dialog and finishes the
     * activity, while cancelling only dismisses the dialog.
     */
    private fun showGiveUpDialog(thisActivity: BoxTalkRegisterPwdActivity, view: View) {
        thisActivity.iBaseActivity.showAlertDialog(
                LocalizedStringUtil.getString(thisActivity.context, StringIds.bonchat_create_give_up_title),
                LocalizedStringUtil.getString(thisActivity.context, StringIds.know),
                LocalizedStringUtil.getString(thisActivity.context, StringIds.cancel),
                View.OnClickListener { v -> onGiveUpConfirmed(thisActivity, v) },
                View.OnClickListener { v -> onGiveUpCancelled(thisActivity, v) })
    }

    private fun onGiveUpConfirmed(thisActivity: BoxTalkRegisterPwdActivity, v: View) {
        thisActivity.iBaseActivity.dismissAlertDialog()
        thisActivity.finish()
    }

    private fun onGiveUpCancelled(thisActivity: BoxTalkRegisterPwdActivity, v: View) {
        thisActivity.iBaseActivity.dismissAlertDialog()
    }

    /**
     * InputFilter for the nickname: it measures the field's current text rather than dest, and
     * returns the chunk to insert. At or above nickNameLength, input is rejected with a toast.
     * Below it, a chunk that would reach the limit is cut to fit. Example: with 120 characters
     * present and a 10-character paste, 130 >= 128, so only the first 8 characters are kept.
     */
    private fun filterNickName(thisActivity: BoxTalkRegisterPwdActivity, source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
        var source = source
        if (source.isNotEmpty()) {
            if (thisActivity.findViewById<ClearEditText>(ViewIds.nickNameInput).text.toString().length >= thisActivity.nickNameLength) {
                thisActivity.iBaseActivity.showToast(LocalizedStringUtil.getString(thisActivity.context, StringIds.code_login_11, thisActivity.nickNameLength))
                source = ""
            } else if (thisActivity.findViewById<ClearEditText>(ViewIds.nickNameInput).text.toString().length + source.length >= thisActivity.nickNameLength) {
                // 允许拷贝过来有部分可保留
                source = source.subSequence(0, thisActivity.nickNameLength - thisActivity.findViewById<ClearEditText>(ViewIds.nickNameInput).text.toString().length).toString()
            }
        }
        return source
    }

    private fun onRegisterClicked(thisActivity: BoxTalkRegisterPwdActivity, view: View) {
        thisActivity.register()
    }

    /**
     * Each inserted chunk loses its leading and trailing whitespace, so typing a single space
     * inserts nothing and pasting " ab " inserts "ab".
     */
    private fun trimInput(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
        return source.trim()
    }

    private fun dismissNicknameDialog(thisActivity: BoxTalkRegisterPwdActivity, view: View) {
        thisActivity.iBaseActivity.dismissAlertDialog()
    }

    private fun dismissNetworkDialog(thisActivity: BoxTalkRegisterPwdActivity, view: View) {
        thisActivity.iBaseActivity.dismissAlertDialog()
    }

    private fun dismissErrorDialog(thisActivity: BoxTalkRegisterPwdActivity, view: View) {
        thisActivity.iBaseActivity.dismissAlertDialog()
    }

    fun initView() {
        AKTools.addClickListenerForPasswordSwitch(findViewById<ClearEditText>(ViewIds.codeInput), findViewById<ImageView>(ViewIds.displayHideSwitch))
        val thisActivity = this
        findViewById<View>(ViewIds.back).setOnClickListener { v -> showGiveUpDialog(thisActivity, v) }
        //设置的输入框
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // The same watcher is attached to the password, confirmation and nickname
                    // fields, so an edit in any of them re-evaluates whether all three are
                    // non-empty.
                    findViewById<CustomTextView>(ViewIds.sign_continue).isEnabled = findViewById<ClearEditText>(ViewIds.codeInput).text.isNotEmpty()
                            && findViewById<ClearEditText>(ViewIds.nickNameInput).text.isNotEmpty()
                            && findViewById<ClearEditText>(ViewIds.confirmInput).text.isNotEmpty()
                }
                if (isRed) {
                    isRed = false
                    findViewById<CustomTextView>(ViewIds.pwd_error_hint).setTextColor(Color.parseColor("#8E9194"))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        findViewById<ClearEditText>(ViewIds.codeInput).addTextChangedListener(textWatcher)
        findViewById<ClearEditText>(ViewIds.confirmInput).addTextChangedListener(textWatcher)

        //增加密码显示小蘑菇
        AKTools.addClickListenerForPasswordSwitch(findViewById<ClearEditText>(ViewIds.confirmInput),
                findViewById<ImageView>(ViewIds.displayHideSwitchC))
        //注册的输入框
        findViewById<ClearEditText>(ViewIds.nickNameInput).addTextChangedListener(textWatcher)
        // Assigning filters replaces any filters already set on the view, leaving this length cap
        // as the only one.
        findViewById<ClearEditText>(ViewIds.nickNameInput).filters = arrayOf<InputFilter>(InputFilter { source, start, end, dest, dstart, dend -> filterNickName(thisActivity, source, start, end, dest, dstart, dend) })

        findViewById<CustomTextView>(ViewIds.sign_continue).setOnClickListener { v -> onRegisterClicked(thisActivity, v) }
        findViewById<ClearEditText>(ViewIds.codeInput).filters = arrayOf<InputFilter>(InputFilter { source, start, end, dest, dstart, dend -> trimInput(source, start, end, dest, dstart, dend) })
    }

    /**
     * 创建activity
     * @param savedInstanceState Bundle
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is added, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_boxtalk_register_pwd)
        initView()
    }


    /**
     * Checks run in order: empty nickname, the local banned-nickname list, physical network
     * availability, then validateInputs. Each failure shows a dialog or toast and stops. Only
     * after a server-side nickname check finds no match is the sign-up request sent.
     */
    @SuppressLint("CheckResult")
    fun register() {
        val nickname = findViewById<ClearEditText>(ViewIds.nickNameInput).text.toString().trim()
        if (nickname.isEmpty()) {
            showErrorDialog(LocalizedStringUtil.getString(context, StringIds.nickname_not_null))
            return
        }
        if (AKCAppConfiguration.isNickBan(nickname)) {
            val thisActivity = this
            iBaseActivity.showAlertDialog(LocalizedStringUtil.getString(context, StringIds.lng_nickname_contain_sensitive), LocalizedStringUtil.getString(context, StringIds.ensure), View.OnClickListener { v -> dismissNicknameDialog(thisActivity, v) }, true)
            return
        } else if (!NetworkUtils.isNetWorkAvailableInPhysical()) {
            iBaseActivity.showAlertDialog(LocalizedStringUtil.getString(context, StringIds.please_check_your_network_configure), View.OnClickListener { v -> dismissNetworkDialog(this, v) })
            return
        } else if (!validateInputs()) {
            return
        }
        val jsrry = JSONArray()
        jsrry.add(nickname)
        // The nickname goes out as a one-element JSON array. A true result means it was matched,
        // so an alert is shown and no request is made.
        AkeyChatUtils.checkNickName(bindAutoDispose(), bindAutoDispose(), jsrry, "mx_userNickname", null, true) { contains ->
            if (contains) {
                iBaseActivity.showAlertDialog(LocalizedStringUtil.getString(context, StringIds.check_string_name), View.OnClickListener { iBaseActivity.dismissAlertDialog() })
            } else {
                val weChatEt = findViewById<EditText>(ViewIds.nickNameInput)
                val weChat = weChatEt?.text.toString().trim()
                var isCancelTimer = false

                iBaseActivity.showPGDialog(StringIds.please_wait)
                val builder = AppConfigManager.getInstance().reqSignUpResult
                // The request copies reqId, userName and the password stored by validateInputs
                // from the shared builder, while the extra contact fields are sent empty.
                builder?.let {
                    builder.nickname = nickname
                    AppConfigManager.getInstance().phone = it.phone
                    val instance = AppConfigManager.getInstance()
                    val signUpBuilder = SignUpBuilder()
                    signUpBuilder.reqId = it.reqId
                    signUpBuilder.password = it.password
                    signUpBuilder.userName = it.userName
                    signUpBuilder.nickname = it.nickname
                    // bindingAkeyWhenSignUp returns at least two values: the first becomes keydata
                    // and the second becomes sn.
                    val ss = AKeyManager.getInstance().bindingAkeyWhenSignUp()
                    signUpBuilder.keydata = ss[0]
                    signUpBuilder.sn = ss[1]
                    signUpBuilder.emailAddress = ""
                    signUpBuilder.weChatNickName = weChat
                    signUpBuilder.bdsId = ""
                    signUpBuilder.thurayaId = ""
                    signUpBuilder.whatsAppId = ""
                    // filterSignUpResult runs inside map, before the switch to the main thread, so
                    // username and phone are saved before the subscriber sees the response.
                    instance.doRealSignUp(signUpBuilder).
                            map { t -> filterSignUpResult(t) }.
                            subscribeOn(Schedulers.io()).
                            observeOn(AndroidSchedulers.mainThread()).
                            `as`(bindAutoDispose()).subscribe({ returnData ->
                                isCancelTimer = true
                                iBaseActivity.dismissPGDialog()
                                // A returnCode of 0 means success. The page closes, the password
                                // is saved both as its MD5 and as public-key-encrypted text, the
                                // phone becomes the login key, and a LoginType event requests
                                // automatic login.
                                if (returnData.returnCode == 0) {
                                    finish()
                                    AppConfigManager.getInstance().reqSignUpResult?.let {
                                        val passwordMd5 = Md5Utils.MD5Encode(it.password)
                                        val pwdPub = AKeyManager.getInstance().encryptPasswordByPublicKey(it.password)
                                        AppConfigManager.getInstance().savePassword(passwordMd5, pwdPub)
                                        AppConfigManager.getInstance().loginKey = it.phone
                                        AppConfigManager.getInstance().loginCategory = 1
                                        EventBusUtils.sendEvent(LoginType("auto_login_after_sign_up"))
                                    }
                                } else {
                                    Log.w(tag, "check error:" + returnData.description)
                                    // Uses a generic failure message when the server gives no
                                    // description, then reports the code and description through
                                    // AKCCheckPoint.aliyunLog.
                                    if (returnData.description == null || returnData.description.isEmpty()) {
                                        showErrorDialog(LocalizedStringUtil.getString(context, StringIds.net_err_op_failed))
                                    } else {
                                        showErrorDialog(returnData.description)
                                    }
                                    val error_message = HashMap<String, String?>()
                                    error_message["e"] = "4"
                                    error_message["res"] = returnData.returnCode.toString()
                                    error_message["tex"] = returnData.description
                                    AKCCheckPoint.aliyunLog(error_message, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_LOGIN_TYPE.getValue())

                                }
                            }) { throwable ->
                                iBaseActivity.dismissPGDialog()
                                // Request or processing errors show the generic failure message
                                // and are logged with res set to "0" and the exception message as
                                // text.
                                isCancelTimer = true
                                Log.w(tag, "check error message:" + throwable.message)
                                AkeyChatUtils.logException(throwable)
                                showErrorDialog(LocalizedStringUtil.getString(context, StringIds.net_err_op_failed))
                                val error_message = HashMap<String, String?>()
                                error_message["e"] = "4"
                                error_message["res"] = "0"
                                error_message["tex"] = throwable.message.toString()
                                AKCCheckPoint.aliyunLog(error_message, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_LOGIN_TYPE.getValue())

                            }
                }
            }
            ""
        }
    }

    /**
     * 保存账号信息（包括：用户名，电话号码），以供后续使用。
     *
     * @param t ApiResponse
     * @return ApiResponse
     */
    private fun filterSignUpResult(t: ApiResponse): ApiResponse {
        // Only a successful response copies userName and phone from the shared builder into
        // AppConfigManager. The response itself passes through unchanged.
        if (t.returnCode == 0) {
            AppConfigManager.getInstance().reqSignUpResult?.run {
                AppConfigManager.getInstance().username = userName
                AppConfigManager.getInstance().phone = phone
            }
        }

        return t
    }

    /**
     * Shows a one-button alert whose button only dismisses it.
     */
    fun showErrorDialog(error: String) {
        iBaseActivity.showAlertDialog(error, LocalizedStringUtil.getString(context, StringIds.know), View.OnClickListener { v -> dismissErrorDialog(this, v) }, true)
    }
}

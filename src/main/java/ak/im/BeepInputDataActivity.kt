/*
 * A sign-up screen that collects a password and a nickname, checks them, and submits the
 * registration held in AppConfigManager's pending reqSignUpResult. On submit it runs the local
 * password check. Without SMS service it then verifies the request with the server; with SMS
 * service it stores the password and registers straight away. register fills a SignUpBuilder from
 * that shared result plus key data, and on success it saves the password and posts an auto-login
 * event. Every step silently skips when the shared result is null, so it must already exist. The
 * EventBus subscription lets an enterprise choice close this screen.
 */
package ak.im

import ak.im.doc.Md5Utils
import ak.im.event.EnterpriseChosenEvent
import ak.im.event.LoginType
import ak.im.module.SignUpBuilder
import ak.im.rx.NetworkUtils
import ak.im.schedule.Schedulers
import ak.im.sdk.manager.AKeyManager
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GlideImageManager
import ak.im.ui.activity.SwipeBackActivity
import ak.im.uitls.AKTools
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import app.api.ApiResponse
import im.ui.view.ClearEditText
import im.ui.view.CustomTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BeepInputDataActivity : SwipeBackActivity() {
    private val tag = "BeepInputDataActivity"

    /**
     * The last enterprise name shown, so onResume reloads the logo only when the current server's
     * name differs.
     */
    private var enterpriseName = ""
    private fun initView() {
        val text = findViewById<ClearEditText>(R.id.codeInput)
        val view = findViewById<ImageView>(R.id.displayHideSwitch)
        AKTools.addClickListenerForPasswordSwitch(text, view)
        val backView = findViewById<View>(R.id.tv_title_back)
        backView.setOnClickListener(View.OnClickListener { v -> onBackClicked(v) })

        // One watcher serves both fields. After either field changes, the continue button is
        // enabled only while both the password and the nickname are non-empty.
        val tw = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null) return
                findViewById<CustomTextView>(R.id.sign_continue).setEnabled(
                findViewById<im.ui.view.ClearEditText>(
                R.id.codeInput).getText().length > 0 && findViewById<im.ui.view.ClearEditText>(
                R.id.nickNameInput).getText().length > 0
            )
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        findViewById<ClearEditText>(R.id.codeInput).addTextChangedListener(tw)
        findViewById<ClearEditText>(R.id.nickNameInput).addTextChangedListener(tw)

        findViewById<CustomTextView>(R.id.sign_continue).setOnClickListener { view -> onSubmitClicked(view) }

    }

    private fun submitPassword() {
        val password = findViewById<ClearEditText>(R.id.codeInput).text.toString().trim()
        // A positive string resource id means the check failed and names the message. A result of
        // 0 falls through to the else branch.
        val stringResId = AKTools.checkAKPwd(password)
        if (stringResId > 0) {
            Log.w(tag, "check password filed:" + getString(stringResId))
            findViewById<CustomTextView>(R.id.error_pwd).text = LocalizedStringUtil.getString(this, stringResId)
        } else {
            // In the SMS branch the dialog is dismissed right away; in the other branch the
            // verification callbacks dismiss it.
            iBaseActivity.showPGDialog("")
            // Without SMS service, the pending request is verified with the server using a fixed
            // code before the password is stored. With SMS service, the password is stored and
            // registration starts immediately.
            if (!AppConfigManager.isSupportSmsService())
            {
                val result = AppConfigManager.getInstance().reqSignUpResult
                if (result != null)
                    AppConfigManager.getInstance().verifySMSCodeForSignUp(result.reqId,"1024")
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ quemicResponse ->
                                onPasswordVerified(password,quemicResponse)
                            },{ _ -> onPasswordVerifyFailed()})
            }else {
                val result = AppConfigManager.getInstance().reqSignUpResult
                if (result != null)
                    result.password = password
                iBaseActivity.dismissPGDialog()
                register()
            }
        }
    }
    /**
     * The password is stored and registration proceeds only on returnCode 0. Any other code shows
     * the server's description under the password field.
     */
    private fun onPasswordVerified(password: String, quemicResponse: ApiResponse) {
        iBaseActivity.dismissPGDialog()
        if (quemicResponse.returnCode == 0)
        {
            val result = AppConfigManager.getInstance().reqSignUpResult
            if (result != null)
                result.password = password
            register()
        }else{
            findViewById<CustomTextView>(R.id.error_pwd).text = quemicResponse.description
        }
    }
    private fun onPasswordVerifyFailed() {
        iBaseActivity.dismissPGDialog()
        Log.d(tag, "verifySMSCodeForSignUp failed")
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onSubmitClicked(view: View) {
        submitPassword()
    }

    /**
     * On success the screen closes first. The password is then kept both as an MD5 hex digest and
     * as a public-key encryption, the phone becomes the login key, and an auto-login event is
     * posted. On failure the description appears under the nickname field.
     */
    private fun onSignUpResult(qresult: ApiResponse) {
        if (qresult.returnCode == 0) {
            finish()
            val result = AppConfigManager.getInstance().reqSignUpResult
            if (result != null){
                val hexShaPwd = Md5Utils.MD5Encode(result.password)
                val encryptedPwd = AKeyManager.getInstance().encryptPasswordByPublicKey(result.password)
                AppConfigManager.getInstance().savePassword(hexShaPwd,encryptedPwd)
                AppConfigManager.getInstance().loginKey = result.phone
                EventBusUtils.sendEvent(LoginType("auto_login_after_sign_up"))
            }
        } else {
            Log.w(tag, "check error:" + qresult.description)
            findViewById<CustomTextView>(R.id.error_name).text = qresult.description
        }
    }

    private fun onSignUpError(throwable: Throwable) {
        Log.w(tag, "check error message:" + throwable.message)
        AkeyChatUtils.logException(throwable)
        findViewById<CustomTextView>(R.id.error_name).text = throwable.message
    }

    /**
     * This runs inside the stream's map before observeOn, so it executes on the io scheduler. The
     * username and phone are therefore saved before the main-thread subscriber sees the response,
     * which passes through unchanged.
     */
    private fun updateSignUpInfo(qresult: ApiResponse): ApiResponse {
        //注册成功时保存用户名和手机号
        if (qresult.returnCode == 0) {
            val result = AppConfigManager.getInstance().reqSignUpResult
            if (result != null) {
                AppConfigManager.getInstance().username = result.userName
                AppConfigManager.getInstance().phone = result.phone
            }
        }

        return qresult
    }
    private fun updateServerInfo() {
        val server = AppConfigManager.getInstance().server
        // The label shows the enterprise id, while the enterprise name only serves as the change
        // check.
        if (server != null && server.enterpriseName != enterpriseName) {

            GlideImageManager.getInstance()
                .displayImage(server.enterpriseLogo, R.drawable.ic_default_server, findViewById<ImageView>(R.id.server_name_img))
            findViewById<CustomTextView>(R.id.server_name_txt).text = server.enterpriseId
            enterpriseName = server.enterpriseName
        }
    }
    private fun register() {
        val nickname = findViewById<ClearEditText>(R.id.nickNameInput).text.toString().trim()
        // An empty nickname, or no physical network, stops here with a message in the name error
        // field, before the pending request is touched.
        if (nickname.length == 0) {
            findViewById<CustomTextView>(R.id.error_name).text = LocalizedStringUtil.getString(context, R.string.nickname_not_null)
            return
        }

        if (!NetworkUtils.isNetWorkAvailableInPhysical()) {
            findViewById<CustomTextView>(R.id.error_name).text = LocalizedStringUtil.getString(context, R.string.have_not_accessiable_network)
            return
        }
        val weChatId = findViewById<EditText>(R.id.nickNameInput)?.text.toString().trim()
        val result = AppConfigManager.getInstance().reqSignUpResult
        if (result != null) {
            result.nickname = nickname
            AppConfigManager.getInstance().phone = result.phone

            val builder = SignUpBuilder()
            builder.setReqId(result.reqId)
            builder.setPassword(result.password)
            builder.setUserName(result.userName)
            builder.setNickname(result.nickname)
            // The returned array's first element is sent as the key data and its second element as
            // the sn.
            val data = AKeyManager.getInstance().bindingAkeyWhenSignUp()
            builder.setKeydata(data[0])
            builder.setSn(data[1])
            builder.setEmailAddress("")
            builder.setWeChatNickName(weChatId)
            builder.setBdsId("")
            builder.setThurayaId("")
            builder.setWhatsAppId("")
            // The sign-up call runs on the io scheduler, results arrive on the main thread, and
            // the subscription goes through bindAutoDispose.
            AppConfigManager.getInstance().doRealSignUp(builder)
                .map { updateSignUpInfo(it) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(bindAutoDispose())
                    .subscribe({ qresult -> onSignUpResult(qresult) }) { throwable -> onSignUpError(throwable) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_beep_input_data)
        // Registered here and unregistered in onDestroy, so the event subscription spans the
        // screen's whole lifetime.
        EventBusUtils.register(this)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }
    /**
     * Any EnterpriseChosenEvent posted while this screen is registered closes it on the main
     * thread.
     */
    @Subscribe( threadMode = (ThreadMode.MAIN) )
    fun onEventMainThread( e:EnterpriseChosenEvent){
        finish()
    }

    /**
     * Refreshed on every resume, so a server chosen elsewhere is shown when the user comes back.
     */
    override fun onResume() {
        super.onResume()
        updateServerInfo()
    }
}

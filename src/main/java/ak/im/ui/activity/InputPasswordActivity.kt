/*
 * Collects a password during sign-up or password reset, checks it locally, then either passes it
 * on to the next screen or sends it to the server. The next-step button and the keyboard's Next
 * action run the same click handler, which branches on the check result and then on the activity's
 * purpose. Sign-up keeps the password on the shared sign-up request held by AppConfigManager.
 * Reset sends it with the stored reset request id and, on success, clears saved passwords before
 * moving on. Errors appear in a hint view, which typing and resuming both clear.
 */
package ak.im.ui.activity

import ak.im.module.ResetPwdData
import ak.im.sdk.manager.AppConfigManager
import im.ui.view.ClearEditText
import im.ui.view.CustomTextView
import im.ui.view.LanButton
import ak.im.uitls.AKTools
import ak.im.utils.AkeyChatUtils
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.Log
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import app.api.ApiResponse
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import java.util.concurrent.TimeUnit
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import ak.im.schedule.Schedulers

class InputPasswordActivity : BaseInputActivity() {

    override fun showHintResource(id: Int) {
        val errorString = LocalizedStringUtil.getString(this,id)
        hintError(errorString)
    }

    /**
     * An empty string only clears the hint and leaves the keyboard alone; a non-empty message
     * closes the input first so it is not hidden. If the hint view is missing, the method returns
     * without showing anything.
     */
    override fun hintError(str: String) {
        if(str.isNotEmpty()) {
            iBaseActivity.closeInput()
        }
        (findViewById<CustomTextView>(ViewIds.hintTV) ?: return).run {
            text = str
            visible(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_input_password)
        findViewById<CustomTextView>(ViewIds.tv_title_back).text = ""
        hintError("")
        findViewById<ClearEditText>(ViewIds.codeInput).also { input ->
            AKTools.addClickListenerForPasswordSwitch(input,findViewById<ImageView>(ViewIds.passwordSwitch))
        }
        findViewById<LanButton>(ViewIds.nextStep).setOnClickListener {
            val pwd = findViewById<ClearEditText>(ViewIds.codeInput).text.toString().trim()
            // checkAKPwd yields a string resource id on failure, so any positive value is shown as
            // a localized hint and no request is made; zero or below lets the purpose branches
            // run.
            val checkResult = AKTools.checkAKPwd(pwd)

            // Local callback used only by the sign-up path: returnCode 0 stores the password on
            // the sign-up request and opens the profile screen, and any other code shows the
            // server's description.
            fun onSignUpCodeVerified(response: ApiResponse){
                iBaseActivity.dismissPGDialog()
                if(response.returnCode == 0){
                    AppConfigManager.getInstance().reqSignUpResult?. password = pwd
                    AkeyChatUtils.startInputProfilesActivity(iBaseActivity,mPurpose)
                }else{
                    hintError(response.description)
                }
            }

            when {
                checkResult > 0 -> {
                    Log.w("InputPhoneActivity","check password filed:${getString(checkResult)}")
                    showHintResource(checkResult)
                }
                isForSignUp() -> {
                    // Without SMS support, a fixed code is submitted for the stored request id and
                    // the password is kept only after that call succeeds. With SMS support, the
                    // password is stored and the profile screen opens at once. A null sign-up
                    // request makes this branch do nothing.
                    if(!AppConfigManager.isSupportSmsService()){
                        AppConfigManager.getInstance().reqSignUpResult?.let {
                            AppConfigManager.getInstance().verifySMSCodeForSignUp(it.reqId,
                                    "1024").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({ onSignUpCodeVerified(it) }, { iBaseActivity.dismissPGDialog() })
                        }
                    }else{
                        AppConfigManager.getInstance().reqSignUpResult?.password = pwd
                        AkeyChatUtils.startInputProfilesActivity(iBaseActivity,mPurpose)
                    }
                }
                isForResetPwd() -> {
                    iBaseActivity.showPGDialog(StringIds.please_wait)
                    // The reset call uses the reqId of reset data stored earlier in the flow;
                    // success and failure both arrive on the main thread.
                    AppConfigManager.getInstance().getmReqsetPwdData()?.let {
                        AppConfigManager.getInstance().doResetPwd(it.reqId,pwd)
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ getResetPwdResult(it) }, { this@InputPasswordActivity.resetPwdError(it) })
                    }
                }
            }
        }
        findViewById<ClearEditText>(ViewIds.codeInput).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                hintError("")
                s?.let {
                    // The button is enabled only while the field holds at least one character.
                    findViewById<LanButton>(ViewIds.nextStep).isEnabled = it.length>0
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // throttleFirst drops repeated editor actions within the activity's default click response
        // time, so one key press cannot submit twice; setDisposable holds the subscription.
        setDisposable(RxTextView.editorActionEvents(findViewById<ClearEditText>(ViewIds.codeInput)).throttleFirst(
                iBaseActivity.defaultClickEventResponseTime(),
                TimeUnit.MILLISECONDS
        ).subscribe {
            if (it.actionId() == EditorInfo.IME_ACTION_NEXT) {
                findViewById<LanButton>(ViewIds.nextStep).performClick()
            }
        })
    }

    /**
     * On success the stored password is blanked, and the first saved account whose phone matches
     * the reset phone gets an empty pwd before the list is saved. The success screen then replaces
     * this one.
     */
    private fun getResetPwdResult(resetPwdData: ResetPwdData) {
        iBaseActivity.dismissPGDialog()
        if(resetPwdData.returnCode == 0) {
            AppConfigManager.getInstance().setPassword("")
            val phone = AppConfigManager.getInstance().getmReqsetPwdData().phone

            if(phone.isNotEmpty()){
                for (accountInfo in AppConfigManager.getInstance().accountInfos) {
                    if (phone == accountInfo.phone) {
                        accountInfo.pwd = ""
                        break
                    }
                }
                AppConfigManager.getInstance().saveAccountInfos()
            }
            iBaseActivity.showToast(StringIds.password_reset_success)
            startActivity(Intent(this@InputPasswordActivity, BoxTalkResetPwdSuccessActivity::class.java))
            finish()
        }else{
            hintError(resetPwdData.description)
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears any hint left from before the activity was paused.
        hintError("")

    }

    companion object {

    }

    /**
     * A failed reset request only removes the progress dialog; no message is shown.
     */
    private fun resetPwdError(throwable: Throwable) {
        iBaseActivity.dismissPGDialog()
    }


}

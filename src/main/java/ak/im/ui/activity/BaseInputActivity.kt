/*
 * Base for the sign-up and password-reset input screens. It reads the "purpose" extra and closes
 * itself when an EventBus finish event matches that purpose. It also turns ResetPwdData return
 * codes into navigation or into hints that subclasses show through hintError and showHintResource.
 * The EventBus registration is made after super.onCreate and removed before super.onDestroy.
 */
package ak.im.ui.activity

import ak.im.module.ResetPwdData
import ak.im.sdk.manager.AppConfigManager
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import ak.im.event.ResetPwdFinishEvent
import ak.im.event.SignUpFinishEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.res.StringIds
import app.res.ViewIds

abstract class BaseInputActivity : SlideBaseActivity() {

    protected var mPurpose: String? = null
        private set
    override fun onCreate(bundle: Bundle?) {
        // The no-title feature has to be requested before any content is set, so it comes before
        // super.onCreate and any subclass setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(bundle)
        // A missing extra leaves mPurpose null, so neither finish event closes the screen.
        mPurpose = intent.getStringExtra("purpose")
        EventBusUtils.register(this)
    }

    override fun onDestroy() {
        EventBusUtils.unregister(this)
        // Disposes the stream that subclasses stored through setDisposable before the base class
        // tears down.
        getDisposable()?.dispose()
        super.onDestroy()
    }

    /**
     * Every open screen with the sign-up purpose closes when sign-up finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: SignUpFinishEvent) {
        if (isForSignUp()) {
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ResetPwdFinishEvent) {
        if (isForResetPwd()) {
            finish()
        }
    }


    override fun onStart() {
        super.onStart()
        // Looked up on each start; a layout without tv_title_back makes find throw.
        val rlBack = find<TextView>(this, ViewIds.tv_title_back)
        rlBack.setOnClickListener { v -> finish() }
    }

    protected abstract fun hintError(des: String)

    protected abstract fun showHintResource(sid: Int)
    /**
     * Codes: 0 stores the data in AppConfigManager and opens the SMS code screen with the same
     * purpose when goto_next is set. 1 shows the description, or a server error when it is null. 2
     * asks to check the connection, and 3 reports a failed verification code. Other codes show the
     * description unless it is null or empty. For example, code 1 with "" calls hintError(""),
     * while code 4 with "" shows server_error_try_later.
     */
    protected fun handleResetPwdResult(resData: ResetPwdData, goto_next: Boolean = true /*true：成功后跳转到输入验证码界面*/) {
        if (resData.returnCode == 0) {
            val appConfig = AppConfigManager.getInstance()
            appConfig.setmReqsetPwdData(resData)
            if (goto_next)
                AkeyChatUtils.startInputSMSCodeActivity(getIBaseActivity(), mPurpose)
        } else if (resData.returnCode == 1) {
            if (resData.description != null) {
                hintError(resData.description)
            } else {
                showHintResource(StringIds.server_error_try_later)
            }
        } else if (resData.returnCode == 2) {
            showHintResource(StringIds.check_connection)
        } else if (resData.returnCode == 3) {
            showHintResource(StringIds.varified_verf_code_fail)
        } else {
            val des: CharSequence? = resData.description
            if (des.isNullOrEmpty()) {
                showHintResource(StringIds.server_error_try_later)
            } else {
                hintError(resData.description)
            }
        }
    }

    protected fun isForSignUp(): Boolean {
        // Exact string match; any other or null purpose gives false.
        return mPurpose == "for_sign_up"
    }

    protected fun isForResetPwd(): Boolean {
        return mPurpose == "for_reset_pwd"
    }


}

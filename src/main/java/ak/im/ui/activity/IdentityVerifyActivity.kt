/*
 * Asks the user to re-enter their login password before a phone number change, and opens
 * ChangePhoneActivity with the operation token the server returns on success. Pressing Done on the
 * keyboard runs gotoNext, which checks the trimmed password on an IO thread and handles the reply
 * on the main thread. A rejected password shows an alert whose forget-password button taps the
 * forgetPassword link in code. That link requests a reset SMS code for the stored phone and opens
 * the SMS-code screen. Each of the four network handlers dismisses the progress dialog before it
 * shows a result or error.
 */
package ak.im.ui.activity

import ak.im.module.IQException
import ak.im.module.ResetPwdData
import ak.im.sdk.manager.AppConfigManager
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.Log
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.asim.protobuf.Akeychat
import ak.im.event.PhoneChangeAcceptedEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import ak.im.schedule.Schedulers
import ak.im.rx.NetworkUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.gone
import app.util.invisible

class IdentityVerifyActivity : SlideBaseActivity() {


    private var titleBackView: TextView? = null
    /**
     * Both lateinit views are assigned in onCreate, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var errorHintView: TextView
    private lateinit var passwordEditText: EditText
    private var otherOpView: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // A window feature must be requested before the content view is set, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_identity_verify)

        titleBackView = find<TextView>(this, ViewIds.tv_title_back)
        errorHintView = find<TextView>(this, ViewIds.tv_error_hint)
        // Invisible rather than gone, so the hint keeps its layout space until showErrorHint
        // reveals it.
        errorHintView.invisible()
        passwordEditText = find<EditText>(this, ViewIds.et_pwd)


        otherOpView = find<ImageView>(this, ViewIds.iv_other_op)
        otherOpView?.gone()

        titleBackView?.setText(LocalizedStringUtil.getString(context, StringIds.identity_verifying))

        titleBackView?.setOnClickListener {
            this.onBackClick(it)
        }
        passwordEditText.setOnEditorActionListener { textView, actionId, event ->
            this.onPasswordEditorAction(textView, actionId, event)
        }

        // Stays registered until onDestroy so a PhoneChangeAcceptedEvent can close this screen at any time.
        EventBusUtils.register(this)

        find<TextView>(this, ViewIds.forgetPassword).setOnClickListener {
            this.onForgetPasswordClick(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    /**
     * Any PhoneChangeAcceptedEvent posted on the bus finishes this screen; it is delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(e: PhoneChangeAcceptedEvent){
        finish()
    }

    /**
     * Returns true only for IME_ACTION_DONE, which consumes that action; any other action returns
     * false and gets the default editor handling.
     */
    private fun onPasswordEditorAction(textView:TextView,actionId: Int,event: KeyEvent?):Boolean{
        if (actionId == EditorInfo.IME_ACTION_DONE) {
                gotoNext(textView)
                return true
            }
        return false
    }

    @SuppressLint("CheckResult")
    private fun onForgetPasswordClick(v: View) {
        val configManager: AppConfigManager = AppConfigManager.getInstance()
        val phone = configManager.phone
        // With no stored phone number, the tap does nothing: no dialog and no request.
        if(!phone.isNullOrEmpty()) {
            iBaseActivity.showPGDialog(LocalizedStringUtil.getString(context,StringIds.waiting))
            configManager.getRequestAndSMSCodeForResetPwd(phone, 0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({data -> handleResetPwdResult(data)},
                            {error -> handleResetPwdError(error)})
        }
    }

    private fun handleResetPwdResult(result: ResetPwdData){
        iBaseActivity.dismissPGDialog()
        // Maps the reply code to an outcome. 0 moves on to the SMS-code screen. 1 shows the server
        // description, or a generic retry message if it is null. 2 asks the user to check the
        // connection, whatever the description says, and 3 reports a failed verification code. Any
        // other code shows the description, falling back to the generic message when it is empty.
        if (result.returnCode == 0) {
            val configManager: AppConfigManager = AppConfigManager.getInstance()

            // Stores the reply on the shared AppConfigManager singleton before the SMS-code screen
            // is started in "for_reset_pwd" mode.
            configManager.setmReqsetPwdData(result)
            AkeyChatUtils.startInputSMSCodeActivity(iBaseActivity, "for_reset_pwd")
        } else {
            if (result.returnCode == 1) {
                if (result.description != null) {
                    val description = result.description
                    hintError(description!!)
                } else
                    hintError(LocalizedStringUtil.getString(context,StringIds.server_error_try_later))
            } else if (result.returnCode == 2) {
                hintError(LocalizedStringUtil.getString(context,StringIds.check_connection))
            } else if (result.returnCode == 3) {
                hintError(LocalizedStringUtil.getString(context,StringIds.varified_verf_code_fail))
            } else {
                if (result.description.isEmpty())
                    hintError(LocalizedStringUtil.getString(context,StringIds.server_error_try_later))
                else
                    hintError(result.description)
            }
        }
    }

    private fun handleResetPwdError(error: Throwable){
        iBaseActivity.dismissPGDialog()
        // Picks the message by physical network state: a server-error message if a network is up,
        // or a check-connection message if none is.
        if (NetworkUtils.isNetWorkAvailableInPhysical())
            hintError(LocalizedStringUtil.getString(context,StringIds.server_error_try_later))
        else
            hintError(LocalizedStringUtil.getString(context,StringIds.check_connection))

        Log.i("ModifyPasswordActivity", "getRequestAndSMSCodeForResetPwd failed .reason is " + error.message)

    }

    private fun onBackClick(v: View) {
        finish()
    }

    private fun showErrorHint(errorHint: String) {
        errorHintView.text = errorHint
        errorHintView.visible()
    }

    /**
     * Goes through performClick, so the alert button follows exactly the same path as tapping the
     * forgetPassword link itself.
     */
    private fun onAlertForgetPwdClick(v: View) {
        iBaseActivity.dismissAlertDialog()
        find<TextView>(this, ViewIds.forgetPassword).performClick()

    }

    private fun onAlertCancelClick(v: View) {
        iBaseActivity.dismissAlertDialog()
    }

    private fun onHintDismissClick(v: View) {
        iBaseActivity.dismissAlertDialog()
    }

    /**
     * Trimmed, so input of only spaces counts as empty in gotoNext.
     */
    val password: String
        get() = passwordEditText.text.toString().trim()

    @SuppressLint("CheckResult")
    fun gotoNext(view: View) {
        val pwd = password
        // Empty input is reported inline with no request and no progress dialog.
        if (TextUtils.isEmpty(pwd)) {
            showErrorHint(LocalizedStringUtil.getString(context,StringIds.login_pwd_empty_hint))
            return
        }

        iBaseActivity.showPGDialog(StringIds.verifying_password)
        val appConfigManager: AppConfigManager = AppConfigManager.getInstance()
        appConfigManager.checkPassword(pwd)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({response-> handlePasswordCheckResult(view, response) },
                        {e-> handlePasswordCheckError(e)} )
    }


    private fun handlePasswordCheckResult(view: View, resp: Akeychat.PasswordCheckResponse){
        iBaseActivity.dismissPGDialog()
        val result = resp.result

        // On returnCode 0, the opToken is passed under "token_key" and this screen finishes, so
        // Back from ChangePhoneActivity does not return here.
        if (result.returnCode == 0 ) {
            val intent = Intent(this, ChangePhoneActivity::class.java)
            intent.putExtra("token_key",resp.opToken)
            startActivity(intent)
            finish()
        }else{
            // Hides the keyboard before the two-button alert opens.
            iBaseActivity.closeInput(view)
            val description = result.description
            showAlert(description)
        }
    }

    private fun handlePasswordCheckError(e:Throwable){
        iBaseActivity.dismissPGDialog()
        // IQException goes to the shared AkeyChatUtils handler. Any other error shows its message
        // inline, or the generic retry text when the message is null.
        if(e is IQException){
            AkeyChatUtils.handleIQException(e)
        } else{
            val message = e.message
            showErrorHint(message ?: LocalizedStringUtil.getString(context,StringIds.server_error_try_later))
        }
    }


    /**
     * Shows a single-button alert; the button only dismisses it.
     */
    fun hintError(des: String) {
        iBaseActivity.showAlertDialog(des) { v -> this@IdentityVerifyActivity.onHintDismissClick(v) }
    }


    /**
     * Shows an alert with forget-password and cancel buttons, used when the password check is
     * rejected.
     */
    fun showAlert(str: String) {
        iBaseActivity.showAlertDialog(str, LocalizedStringUtil.getString(context,StringIds.forget_pwd), LocalizedStringUtil.getString(context,StringIds.cancel), { v -> onAlertForgetPwdClick(v) }, { v -> onAlertCancelClick(v) })
    }

    /**
     * Toggles between hidden and visible password input and swaps the eye icon. Example: a type of
     * TEXT|PASSWORD becomes TEXT|VISIBLE_PASSWORD with the open eye. Any other type becomes
     * TEXT|PASSWORD with the closed eye.
     */
    fun switchPwd(view: View) {
        val pwd1 = password
        if (passwordEditText.inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            passwordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            (view as ImageView).setImageResource(DrawableRes2.ic_gray_open_eye)
        } else {
            (view as ImageView).setImageResource(DrawableRes2.ic_gray_close_eye)
            passwordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        // After the input type changes, this puts the cursor back at the end of the existing text.
        if (!TextUtils.isEmpty(pwd1))
            passwordEditText!!.setSelection(pwd1.length, pwd1.length)
    }

}

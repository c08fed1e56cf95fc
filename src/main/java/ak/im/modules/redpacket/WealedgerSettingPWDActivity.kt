/*
 * Lets the user set a transaction password after re-entering their account password. Confirm first
 * checks the account password through AppConfigManager, then sends the user name and both
 * transaction password entries to the wealedger API. Both failure paths end in onSetPwdResult,
 * which shows a toast with the description. Success sets setPWd to 1, shows a toast and closes the
 * screen.
 */
package ak.im.modules.redpacket

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.ui.activity.SwipeBackActivity
import ak.im.utils.AkeyChatUtils
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Window
import app.api.ApiResponse
import app.api.WealedgerApiFactory
import com.asim.protobuf.Akeychat
import kotlinx.android.synthetic.main.activity_set_pwd.*
import io.reactivex.Observable
import io.reactivex.ObservableSource
import redpacket.RedPacketThemes
import ak.im.R
import ak.im.rx.RxTransformers
import com.jakewharton.rxbinding2.widget.textChanges

class WealedgerSettingPWDActivity : SwipeBackActivity(){
    companion object {
        var TAG = "WealedgerSettingPWDActivity"
        @JvmStatic
        fun start(activity: Activity){
            activity.startActivity(Intent(activity,WealedgerSettingPWDActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_pwd)
        mIVBack.setOnClickListener{onBackClick()}
        initView()
    }

    override fun onStart() {
        super.onStart()
        finishWhenUnSe()
    }

    private fun onBackClick(){
        finish()
    }

    private fun initView(){
        mBtnConfirm.setOnClickListener{
            submitPassword()
        }

        // The button's state follows the account password field: each text change goes through
        // isInputNonEmpty, so typing one character enables confirm and clearing the field disables
        // it.
        Observable.combineLatest(
                mETAccountPWD.textChanges(),
                mETAccountPWD.textChanges(),
                { t1: CharSequence, t2: CharSequence -> isInputNonEmpty(t1, t2) })
                .compose(RxTransformers.applyObservableAsync())
                .`as`(bindAutoDispose())
                .subscribe { updateConfirmButton(it) }
    }

    private fun submitPassword(){
        val userName = UserManager.getInstance().userMe.name
        val dealPwd = mETDealPWD.password
        val confirmDealPwd = mETConfirmDealPWD.password
        // Only the account password is trimmed; the two transaction password values are sent
        // exactly as read from their fields.
        val eNQPassword = mETAccountPWD.text.toString().trim()
        // flatMap issues the set-password request only after the account check answers; an error
        // thrown by either call goes to logError without a toast.
        AppConfigManager.getInstance().checkPassword(eNQPassword)
                .flatMap { requestSetTransPwd(userName, dealPwd, confirmDealPwd, it) }
                .compose(RxTransformers.applyObservableAsync())
                .`as`(bindAutoDispose())
                .subscribe({ onSetPwdResult(it) }, { logError(it) })
    }


    private fun requestSetTransPwd(userName: String, transPWD: String, confirmTransPWD: String, response: Akeychat.PasswordCheckResponse): ObservableSource<ApiResponse> {
        // A failed account check becomes an ApiResponse with code -1 and the check's description,
        // so onSetPwdResult shows that message and the wealedger request is never sent.
        if (response.result.returnCode!=0){
            val apiResponse = ApiResponse()
            apiResponse.returnCode = -1
            apiResponse.description = response.result.description
            return Observable.just(apiResponse)
        }
        val wealedgerAPI = WealedgerApiFactory.getWealedgerAPI()
        return wealedgerAPI.setTransPWD(userName, transPWD, confirmTransPWD)
    }

    private fun onSetPwdResult(response: ApiResponse){
        // Only returnCode 0 counts as success; any other code, including the -1 built above, keeps
        // the screen open.
        if(response.returnCode == 0){
            RedPacketThemes.newInstance().setPWd = 1
            iBaseActivity.showToast(R.string.ylt_set_transform_pwd_success)
            finish()
        }else{
            iBaseActivity.showToast(response.description)
        }
    }

    private fun logError(e: Throwable){
        AkeyChatUtils.logRXException(e)
    }

    private fun isInputNonEmpty(str: CharSequence, str1: CharSequence): Boolean {
        return str.isNotEmpty()
    }

    private fun updateConfirmButton(enabled: Boolean) {
        mBtnConfirm.isEnabled = enabled
    }

}

/*
 * Shows the page reached after sign-up or after a complaint flow, chosen by the type intent extra.
 * With a non-empty type it shows the complaint views, and both its back and button controls just
 * close the page. Otherwise it finishes after two seconds or on a throttled click of gotoLogin,
 * whichever comes first. It then stores the sign-up credentials and posts an auto-login event.
 * Both subscriptions are held so that either path, or onDestroy, can cancel them.
 */
package ak.im.ui.activity

import ak.im.sdk.manager.AKeyManager
import ak.im.sdk.manager.AppConfigManager
import ak.im.utils.EventBusUtils
import ak.im.utils.LocalizedStringUtil
import android.os.Bundle
import android.widget.TextView
import ak.im.doc.Md5Utils
import ak.im.event.LoginType
import kotlinx.android.synthetic.main.activity_sign_up_success.*
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import com.jakewharton.rxbinding2.view.RxView
import java.util.concurrent.TimeUnit

class SignUpSuccessActivity : SlideBaseActivity() {
    /**
     * Subscription to throttled gotoLogin clicks; the timer subscription is kept through the base
     * class's setDisposable.
     */
    private var clickDisposable: io.reactivex.disposables.Disposable? = null
    var type: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_sign_up_success)
        // type stays empty when the extra is missing, which selects the sign-up branch below.
        if (intent.getStringExtra("type") != null){
            type = intent.getStringExtra("type")?:""
        }
        if (type.isNotEmpty()){
            one.gone()
            complain_one.visible()
            complain_two.visible()
            val titleBack = findViewById<TextView>(ViewIds.tv_title_back)
            titleBack?.text = ""
            titleBack?.setOnClickListener {
                this@SignUpSuccessActivity.finish()
            }
            gotoLogin.text = LocalizedStringUtil.getString(gotoLogin.context, StringIds.emoticon_add_complete)
            gotoLogin.setOnClickListener {
                this@SignUpSuccessActivity.finish()
            }
        }else{
            // throttleFirst passes the first click and drops others within the default response
            // time, so a double tap runs the login steps once.
            clickDisposable = RxView
                    .clicks(this.gotoLogin)
                    .throttleFirst(iBaseActivity.defaultClickEventResponseTime(), TimeUnit.MILLISECONDS)
                    .subscribe { _ ->
                        disposeAll()
                        // disposeAll has already cancelled the timer, so the same steps cannot run
                        // a second time after a click.
                        finish()
                        val appConfigManager = AppConfigManager.getInstance()
                        // The phone number becomes the login key. If a sign-up result exists, its
                        // password is saved both as an MD5 hash and encrypted with AKeyManager's
                        // public key, and a LoginType event then requests automatic login.
                        appConfigManager.loginKey = (appConfigManager.phone)
                        val requestSignUpResult = appConfigManager.reqSignUpResult
                        if (null != requestSignUpResult) {
                            appConfigManager.savePassword(Md5Utils.MD5Encode(requestSignUpResult.password), AKeyManager.getInstance().encryptPasswordByPublicKey(requestSignUpResult.password))
                            EventBusUtils.sendEvent(LoginType("auto_login_after_sign_up"))
                        }
                    }
            // Runs the same steps as the click path after two seconds, with the result delivered
            // on the main thread; disposeAll cancels the click subscription first.
            setDisposable(io.reactivex.Observable.timer(2, TimeUnit.SECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe {
                        disposeAll()
                        finish()
                        val appConfigManager = AppConfigManager.getInstance()
                        appConfigManager.loginKey = (appConfigManager.phone)
                        val requestSignUpResult = appConfigManager.reqSignUpResult
                        if (null != requestSignUpResult) {
                            appConfigManager.savePassword(Md5Utils.MD5Encode(requestSignUpResult.password), AKeyManager.getInstance().encryptPasswordByPublicKey(requestSignUpResult.password))
                            EventBusUtils.sendEvent(LoginType("auto_login_after_sign_up"))
                        }
                    })
        }
    }

    override fun onDestroy() {
        // Cancels both subscriptions so neither path runs after the activity is destroyed.
        disposeAll()
        super.onDestroy()
    }

    private fun disposeAll() {
        getDisposable()?.dispose()
        clickDisposable?.dispose()
    }
}

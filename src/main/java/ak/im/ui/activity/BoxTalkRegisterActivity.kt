/*
 * Runs the phone-number sign-up screen. onCreate sets up the layout, EventBus and click handlers,
 * and a tap on continue passes through getWholePhone for validation, submitPhone for the privacy
 * and network checks, and discover for the server lookup and the sign-up request. discover
 * resolves a server through AKCDiscoverManager, then asks AppConfigManager for a request result on
 * the IO scheduler and handles it on the main thread, opening BoxTalkRegisteCodeActivity on
 * success. smsSendCount and retryTimes carry over between attempts, and enterpriseName caches the
 * last drawn server. EventBus is registered in onCreate and unregistered in onDestroy.
 */
package ak.im.ui.activity

import ak.event.FindBoxFailedEvent
import ak.event.NeedShowHintFromServerException
import ak.im.BeepSettingActivity
import ak.im.event.InputHolder
import ak.im.event.LoginType
import ak.im.module.RequestSignUpResult
import ak.im.rx.NetworkUtils
import ak.im.schedule.Schedulers
import ak.im.sdk.manager.AKCDiscoverManager
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GlideImageManager
import ak.im.sdk.manager.OrganizationManager
import ak.im.uitls.AKTools
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.Log
import app.res.AppConstants
import app.res.DrawableRes2
import app.res.ViewIds
import app.res.LayoutRes2
import app.res.StringIds
import app.util.dp2px
import app.util.gone
import app.util.visible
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
import android.view.Window
import android.widget.CheckBox
import android.widget.PopupWindow
import android.widget.RelativeLayout
import im.ui.view.ClearEditText
import im.ui.view.CustomTextView
import im.ui.view.RoundImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class BoxTalkRegisterActivity : SwipeBackActivity() {
    /**
     * Set in onCreate when the launch intent's purpose extra equals
     * AppConstants.purposeForRestoreAlt. It hides the login and server-choice controls and makes
     * submitPhone take the server address from the current enterprise info instead of the
     * configured server id.
     */
    var isRegisterForMaster: Boolean = false
    /**
     * Sent with every getRequestIdBeforeSign call and increased only when a request ends in the
     * generic failure branch, so later requests carry the count of earlier failures.
     */
    var smsSendCount = 0
    /**
     * Counts automatic rediscovery attempts after a failed request. It resets to zero on success
     * or on any terminal failure, and discover caps it at three.
     */
    var retryTimes = 0
    /**
     * Name of the server whose logo and label were last drawn. refreshServerName redraws only when
     * the current server's enterpriseName differs from this value.
     */
    private var enterpriseName = ""

    /**
     * Returns the full number, or an empty string after writing an error into phone_error, and
     * callers treat an empty result as invalid. For example, under a Chinese country code "138
     * 0000 0000" becomes eleven digits and passes, while a ten-digit entry is rejected.
     */
    private fun getWholePhone(): String {
        // Clears the previous error first, so only this call's outcome is shown.
        findViewById<CustomTextView>(ViewIds.phone_error).text = ""
        val phoneS = findViewById<ClearEditText>(ViewIds.accountInput).text.toString().trim().replace(" ", "")

        if (phoneS.isEmpty()) {
            findViewById<CustomTextView>(ViewIds.phone_error).text =
                LocalizedStringUtil.getString(context, StringIds.phone_should_not_be_null)
            return ""
        }

        val phoneCode = AppConfigManager.getInstance().countryCode

        // The eleven-digit check applies only when isChina accepts the code. Other country codes
        // pass with any non-empty length.
        if (AkeyChatUtils.isChina(phoneCode) && phoneS.length != 11) {
            findViewById<CustomTextView>(ViewIds.phone_error).text =
                LocalizedStringUtil.getString(context, StringIds.illegal_phone_number)
            return ""
        }

        val wholePhone = AkeyChatUtils.getWholePhone(phoneCode, AKTools.removeLeadingZeros(phoneS))

        return wholePhone
    }

    /**
     * Created on first use by showPrivacyPopupwindow and reused for later hints.
     */
    var privacyPopupwindow: PopupWindow? = null

    companion object {
        private const val TAG = "BoxTalkRegisterActivity"
    }

    /**
     * The policy and privacy links share the single WebViewActivity intent built in initView. Each
     * click overwrites its purpose extra before starting it, so the page depends on which link was
     * tapped last.
     */
    private fun openPolicy(intent: Intent, v: View) {
        intent.putExtra("purpose", "62c151646774c20e")
        startActivity(intent)
    }

    private fun openPrivacy(intent: Intent, v: View) {
        intent.putExtra("purpose", "234fr56gce5gc5t5")
        startActivity(intent)
    }

    private fun closeActivity(v: View) {
        finish()
    }

    private fun openSettings(v: View) {
        startActivity(Intent(this, BeepSettingActivity::class.java))
    }

    private fun chooseServer(v: View) {
        AkeyChatUtils.startChooseEnterpriseActivity(this, "scan_server")
    }

    private fun selectCountry(v: View) {
        AkeyChatUtils.startSelectCountry(this)
    }

    /**
     * Handler for the continue button. An empty result from getWholePhone means validation failed
     * and the error is already shown, so nothing is submitted.
     */
    private fun onSignContinue(v: View) {
        val phone = getWholePhone()
        if (phone.isNotEmpty()) {
            submitPhone(phone)
        }
    }
    private fun dismissQueryFailAlert(v : View){
        getIBaseActivity().dismissAlertDialog()
    }

    /**
     * Redraws the logo and label only when the configured server changes, so returning through
     * onResume does not reload the image each time. The label shows the user's typed server input
     * if there is any, and otherwise the enterprise id.
     */
    private fun refreshServerName() {
        val currentServer = AppConfigManager.getInstance().server
        if (currentServer != null) {
            if (currentServer.enterpriseName != enterpriseName) {
                GlideImageManager.getInstance().displayImage(
                    currentServer.enterpriseLogo, DrawableRes2.ic_default_server,
                    findViewById<RoundImageView>(ViewIds.server_name_img)
                )
                findViewById<CustomTextView>(ViewIds.server_name_txt).text =
                    AppConfigManager.getInstance().server.userInput.let {
                        if (it.isNullOrEmpty()) currentServer.enterpriseId else it
                    }
                enterpriseName = currentServer.enterpriseName
            }
        }
    }

    /**
     * Shows a dismissable alert for a failed server lookup. discover calls it when rediscovery
     * returns an error.
     */
    fun queryEnterpriseFail(string: String){
        getIBaseActivity().showAlertDialog(string
        ){v->
            dismissQueryFailAlert(v)
        }
    }

    /**
     * Prefixes the code with a plus sign, so 86 is shown as +86.
     */
    fun setCountryCode(countryCode: String) {
        findViewById<CustomTextView>(ViewIds.countryCodeTV).text = "+$countryCode"
    }

    /**
     * Binds the click handlers and the input watcher and runs after the layout is set. The final
     * setText pre-fills the phone from the register_phone extra, which also fires the watcher and
     * so sets the initial state of the continue button.
     */
    fun initView() {
        val webIntent = Intent(this, WebViewActivity::class.java)
        findViewById<CustomTextView>(ViewIds.tv_policy).setOnClickListener { openPolicy(webIntent, it) }
        findViewById<CustomTextView>(ViewIds.tv_privacy).setOnClickListener { openPrivacy(webIntent, it) }
        findViewById<CustomTextView>(ViewIds.to_login).setOnClickListener { closeActivity(it) }
        val countryCode = AppConfigManager.getInstance().countryCode
        setCountryCode(countryCode)
        findViewById<CustomTextView>(ViewIds.set_btn).setOnClickListener { openSettings(it) }
        findViewById<RelativeLayout>(ViewIds.beep_choose_server_layout).setOnClickListener { chooseServer(it) }
        findViewById<CustomTextView>(ViewIds.countryCodeTV).setOnClickListener { selectCountry(it) }
        findViewById<ClearEditText>(ViewIds.accountInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Continue is enabled only while the field holds text, and any edit clears a stale
            // error message.
            override fun afterTextChanged(s: Editable?) {
                s?.apply {
                    findViewById<CustomTextView>(ViewIds.sign_continue).isEnabled = findViewById<ClearEditText>(
                        ViewIds.accountInput
                    ).text.isNotEmpty()
                    findViewById<CustomTextView>(ViewIds.phone_error).text = ""
                }
            }
        })

        findViewById<CustomTextView>(ViewIds.sign_continue).setOnClickListener { onSignContinue(it) }
        findViewById<ClearEditText>(ViewIds.accountInput)
            .setText(intent.getStringExtra("register_phone"))
    }



    /**
     * Handles only the country picker result. The chosen code is saved to AppConfigManager so that
     * getWholePhone uses it, and a missing countryNumber extra stores an empty code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == AkeyChatUtils.REQUEST_SELECT_COUNTRY) {
            if (data != null) {
                val countryNumber = data.getStringExtra("countryNumber") ?: ""
                // 区号
                AppConfigManager.getInstance().run {
                    countryCode = countryNumber
                }
                setCountryCode(countryNumber)
            }
        }
    }


    override fun onCreate(bundle: Bundle?) {
        // A window feature must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(bundle)
        setContentView(LayoutRes2.activity_box_talk_register)
        gone(findViewById<CustomTextView>(ViewIds.server_name_txt_title))
        findViewById<CustomTextView>(ViewIds.app_name).text = LocalizedStringUtil.getString(context, StringIds.signup_btn) +
                LocalizedStringUtil.getString(context, StringIds.app_name)
        // The server title label is visible only while server_name_txt holds text, which
        // refreshServerName sets.
        findViewById<CustomTextView>(ViewIds.server_name_txt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val input = findViewById<CustomTextView>(ViewIds.server_name_txt).text
                if (input != null && input.isNotEmpty()) {
                    visible(findViewById<CustomTextView>(ViewIds.server_name_txt_title))
                } else {
                    gone(findViewById<CustomTextView>(ViewIds.server_name_txt_title))
                }
            }
        })
        // Delivers the LoginType and InputHolder events handled below and is balanced by the
        // unregister call in onDestroy.
        EventBusUtils.register(this)
        isRegisterForMaster = (AppConstants.purposeForRestoreAlt == intent.getStringExtra("purpose"))
        if (isRegisterForMaster) {
            gone(findViewById<CustomTextView>(ViewIds.to_login))
            gone(findViewById<CustomTextView>(ViewIds.choose_server))
            // In this mode the server row ignores taps, so the server stays fixed to the current
            // enterprise.
            findViewById<RelativeLayout>(ViewIds.beep_choose_server_layout).isEnabled = false
        }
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

    private fun dismissNetworkAlert(v:View){
        getIBaseActivity().dismissAlertDialog()
    }

    @SuppressLint("CheckResult")
    private fun submitPhone(phoneNumber: String) {
        if (!findViewById<CheckBox>(ViewIds.check_privacy).isChecked) {
            showPrivacyPopupwindow()
            return
        }
        getIBaseActivity().showPGDialog(StringIds.please_wait)
        findViewById<CustomTextView>(ViewIds.phone_error).text = ""
        if (!NetworkUtils.isNetWorkAvailableInPhysical()) {
            getIBaseActivity().dismissPGDialog()
            getIBaseActivity()
                .showAlertDialog(
                    LocalizedStringUtil.getString(context, StringIds.please_check_your_network_configure))
                {v->dismissNetworkAlert(v)}
            return
        }

        var serverID = ""
        if (isRegisterForMaster) {
            serverID = OrganizationManager
                .getInstance().currentEnterpriseInfo.discoverServerIP
        } else {
            serverID = AppConfigManager.getInstance().serverId
        }
        discover(phoneNumber, serverID)
    }

    @SuppressLint("CheckResult")
    fun discover(wholePhone: String, path: String) {
        // purePhone is read again from the input instead of being derived from wholePhone, so it
        // has no country code and no leading zeros removed.
        val purePhone = findViewById<ClearEditText>(ViewIds.accountInput).text.toString().trim().replace(" ", "")
        var isCancelTimer = false
        AKCDiscoverManager.instance.getServer(path, 2, {
            if (it.error.code == -1) {
                AppConfigManager.getInstance().setAndSaveServerInfo(it.server)
            }
            AppConfigManager.getInstance()
                .getRequestIdBeforeSign(wholePhone, smsSendCount, purePhone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ res: RequestSignUpResult ->
                    retryTimes = 0
                    isCancelTimer = true
                    getIBaseActivity().dismissPGDialog()
                    if (res.returnCode == 0) {
                        res.phone = wholePhone
                        AppConfigManager.getInstance().reqSignUpResult = res
                        if (AppConfigManager.isSupportSmsService()) {
                            val intent = Intent(this, BoxTalkRegisteCodeActivity::class.java)
                            intent.putExtra("phone", wholePhone)
                            intent.putExtra("purePhone", purePhone)
                            startActivity(intent)
                        } else {
                            Log.d(TAG, "dont support register")
                        }
                    } else if (res.returnCode == 131072) {
                        getIBaseActivity().closeInput(findViewById<ClearEditText>(ViewIds.accountInput))
                        getIBaseActivity().showTIPAlertDialog(
                            res.description,
                            LocalizedStringUtil.getString(context, StringIds.go_to_login)
                        ) {v->
                            getIBaseActivity().dismissAlertDialog()
                            finish()
                        }
                    } else {
                        Log.d(TAG, "phone error is " + res.description)
                        findViewById<CustomTextView>(ViewIds.phone_error).text = res.description
                    }

                }) {
                    Log.i(TAG, "retryTimes is $retryTimes")
                    // FindBoxFailedEvent ends the attempt at once and shows its message.
                    if (it is FindBoxFailedEvent) {
                        retryTimes = 0
                        getIBaseActivity().dismissPGDialog()
                        getIBaseActivity().showAlertDialog(it.error) {v->
                            getIBaseActivity().dismissAlertDialog()
                        }
                    } else if (NetworkUtils.isNetWorkAvailableInPhysical() && retryTimes < 3) {
                        retryTimes++
                        AKCDiscoverManager.instance.getServer(path, 1, {
                            if (it.error.code == -1) {
                                AppConfigManager.getInstance().setAndSaveServerInfo(it.server)
                                val serverID = AppConfigManager.getInstance().serverId
                                discover(wholePhone, serverID)
                            } else {
                                getIBaseActivity().dismissPGDialog()
                                queryEnterpriseFail(it.error.description)
                            }
                        }, true)
                    } else {
                        // Terminal failure. The counter resets so the next tap starts fresh.
                        // Certificate problems and server-provided hints get alerts, and any other
                        // error is shown under the field and counted in smsSendCount.
                        retryTimes = 0
                        getIBaseActivity().dismissPGDialog()
                        if (AkeyChatUtils.IsOrContainCertificateException(it)) {
                            getIBaseActivity().showAlertDialog(
                                LocalizedStringUtil.getString(context, StringIds.certificate_verify_failed)
                            ) {v->
                                getIBaseActivity().dismissAlertDialog()
                            }
                        } else if (it is NeedShowHintFromServerException) {
                            getIBaseActivity().showAlertDialog(it.error) {v->
                                getIBaseActivity().dismissAlertDialog()
                            }
                        } else {
                            isCancelTimer = true
                            smsSendCount++
                            getIBaseActivity().dismissPGDialog()
                            findViewById<CustomTextView>(ViewIds.phone_error).text =
                                LocalizedStringUtil.getString(context, StringIds.net_err_op_failed)
                        }
                    }
                }

        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: InputHolder) {
        // Stores server text typed elsewhere as the current server's userInput, which
        // refreshServerName prefers for the label.
        AppConfigManager.getInstance().server.userInput = event.input
    }

    override fun onResume() {
        super.onResume()
        // Unchecked on every return, so the user must tick the box again before submitting from
        // this screen.
        findViewById<CheckBox>(ViewIds.check_privacy).isChecked = false
        refreshServerName()
    }

    /**
     * Shows the privacy hint under the checkbox, shifted 46dp toward the start, with both sizes
     * set to wrap content (-2).
     */
    fun showPrivacyPopupwindow(){
        val inflate = View.inflate(this, LayoutRes2.popuwindow_privacy_layout, RelativeLayout(this))
        if (privacyPopupwindow == null) {
            privacyPopupwindow = PopupWindow(inflate, -2, -2)
            privacyPopupwindow!!.isTouchable = true
            privacyPopupwindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        privacyPopupwindow?.showAsDropDown(findViewById<CheckBox>(ViewIds.check_privacy), -dp2px(46f, this), 0, Gravity.START)
        // hide the hint again after two seconds
        doAsync {
            Thread.sleep(2000)
            uiThread {
                privacyPopupwindow?.dismiss()
            }
        }
    }
}

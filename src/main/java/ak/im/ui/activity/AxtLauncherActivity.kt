package ak.im.ui.activity

import ak.im.R
import ak.im.adapter.LoginView
import ak.im.event.InputHolder
import ak.im.modules.launch.LaunchModeEnum
import ak.im.module.AccountInfo
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.AppLockHolder
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.MessageManager
import ak.im.sdk.manager.NoticeManager
import ak.im.sdk.manager.SessionManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.Log
import ak.presenter.impl.IManualLoginPresenterImpl
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import app.db.DataBaseHelper
import app.res.StringIds
import app.res.ViewIds
import app.smack.AKLoginException
import app.smack.LoginErrorInfo
import event.LoginCompleteEvent
import im.ui.view.AccountListAdapter
import im.ui.view.UpdateDialog
import ak.im.sdk.manager.UpdateManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AKeyLauncherActivity : OldActivity(), LoginView {
    var jumpIntent:Intent?=null
    var hwData:String?=null
    var timestamp=0L
    var privacyPopupwindow: PopupWindow? = null
    var loginDialog: Dialog? = null
    /** Created with the sign-in form once an enterprise server is chosen. */
    var loginPresenter: IManualLoginPresenterImpl? = null
    private var currentMode = LaunchModeEnum.ACCOUNT_MODE
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i("axa","oncreate")
        EventBusUtils.register(this)
        // Null when the extra is absent.
        jumpIntent=intent.getParcelableExtra<Intent>("anVtcF9pbnRlbnQ=")
        // The key is the jump-intent key with "time" appended. It defaults to 0 when absent.
        timestamp = intent.getLongExtra("anVtcF9pbnRlbnQ=time",0)
        Log.i("AxtLauncherActivity", "set time is $timestamp")
        hwData=intent.getStringExtra("hwData")
        // No enterprise server chosen yet: sign-in starts at the intro, which leads to the
        // enterprise chooser; this screen stays below it and the chooser comes back here.
        if (AppConfigManager.getInstance().server?.isEffective != true) {
            startActivity(Intent(this, TransitionActivity::class.java))
        } else showLoginForm()
    }

    /** Back from the enterprise chooser, which leaves its server chosen here: the sign-in form. */
    override fun onResume() {
        super.onResume()
        if (loginPresenter == null && !AppConfigManager.getInstance().server?.enterpriseId.isNullOrEmpty()) showLoginForm()
    }

    private fun showLoginForm() {
        setContentView(R.layout.activity_launcher_login)
        val presenter = IManualLoginPresenterImpl(this, iBaseActivity)
        loginPresenter = presenter
        findViewById<View>(ViewIds.login_cfm_btn).setOnClickListener { presenter.startLogin("manual_login") }
        // A new account and a forgotten password both start at the phone number (sign-up only where the server allows it).
        findViewById<View>(ViewIds.sign_up_btn).setOnClickListener {
            if (AppConfigManager.isSupportRegisterUser()) AkeyChatUtils.startInputPhoneActivity(iBaseActivity, "for_sign_up")
            else iBaseActivity.showToast(StringIds.signup_is_forbidden_login_derectly)
        }
        findViewById<View>(ViewIds.tv_forget_pwd).setOnClickListener { AkeyChatUtils.startInputPhoneActivity(iBaseActivity, "for_reset_pwd") }
        // An account picked in the account switcher signs in with its saved password, once.
        val config = AppConfigManager.getInstance()
        val unitId = config.chosenAccount ?: return
        val chosen = config.accountInfos.firstOrNull { it.unitId == unitId } ?: return
        config.setChosenAccount(null)
        config.username = chosen.unitId
        config.loginKey = chosen.phone
        config.password = chosen.pwd
        presenter.startLogin("normal_auto_login")
    }

    private fun input(id: Int) = findViewById<EditText>(id)

    override fun getLoginKey(): String = input(ViewIds.accountInput).text.toString().trim()

    override fun getPassword(): String = input(ViewIds.et_pwd).text.toString()

    override fun clearPwd() = input(ViewIds.et_pwd).setText("")

    override fun disableLoginView() = setLoginViewEnabled(false)

    override fun enableLoginView() = setLoginViewEnabled(true)

    private fun setLoginViewEnabled(enabled: Boolean) {
        for (id in intArrayOf(ViewIds.accountInput, ViewIds.et_pwd, ViewIds.login_cfm_btn)) findViewById<View>(id).isEnabled = enabled
    }

    override fun refreshViewWhenStartLogin(loginIsStarting: Boolean) {
        disableLoginView()
        findViewById<View>(ViewIds.loginAnim).visibility = View.VISIBLE
    }

    override fun hideLoginAnimation() {
        findViewById<View>(ViewIds.loginAnim).visibility = View.GONE
    }

    override fun displayLoginView() {
        findViewById<View>(ViewIds.loginLayout).visibility = View.VISIBLE
    }

    override fun refreshViewWhenNetError() = iBaseActivity.showToast(StringIds.net_error_hint)

    override fun showToast(msg: String?) = iBaseActivity.showToast(msg)

    override fun showLoginResultDialog(msgStr: String?, awidth: Int) =
        iBaseActivity.showAlertDialog(msgStr, View.OnClickListener { iBaseActivity.dismissAlertDialog() })

    override fun showLoginResultDialogHasDetailErrorInfo(ex: AKLoginException?, awidth: Int) =
        showLoginResultDialog(ex?.des ?: ex?.message, awidth)

    override fun showBindDialog(akey: String?) = showLoginResultDialog(akey, 0)

    override fun showVerifyDialog(orgInView: String?, force: Boolean, ak: String?) = showLoginResultDialog(orgInView, 0)

    override fun showReportView(e: AKLoginException?) = showLoginResultDialogHasDetailErrorInfo(e, 0)

    override fun showUpgradeHintDialog(log: String?) = showLoginResultDialog(log, 0)

    /** The update dialog, when the update check found a newer version; a forced one ignores a skipped version. */
    override fun showUpdateDialog(log: Boolean, force: Boolean) {
        val bean = UpdateManager.instance.updateBeanLiveData.value
        if (log && bean != null && bean.upgrade != 0) UpdateDialog(iBaseActivity).init(!force)
    }

    override fun dismissLoginResultDialog() = iBaseActivity.dismissAlertDialog()

    /** This form has no sign-in success view. */
    override fun isLoginSuccessViewVisible() = false

    override fun dealGetCodeForLogin(ret: Int, msg: String?) = showToast(msg)

    override fun setCurrentMode(mode: LaunchModeEnum) {
        currentMode = mode
    }

    override fun isCodeLoginType() = currentMode == LaunchModeEnum.PHONE_CODE_MODE

    /** Signs in with the phone and a code instead of the password. */
    override fun gotoSignWithPhone(phone: String?) {
        input(ViewIds.accountInput).setText(phone)
        setCurrentMode(LaunchModeEnum.PHONE_CODE_MODE)
    }

    override fun setCountryCode(code: String?) = AppConfigManager.getInstance().setCountryCode(code)

    override fun getCountryCode(): String? = AppConfigManager.getInstance().countryCode

    override fun getCountryName(): String? = AppConfigManager.getInstance().countryName

    /** The account key signs in as the username. */
    override fun setCurrentAkey(ak: String?) = AppConfigManager.getInstance().setUsername(ak)

    override fun selectLoginCategory(category: Int) = AppConfigManager.getInstance().setLoginCategory(category)

    /** Leaving the feedback account needs a restart of the app, after asking. */
    override fun quiteFeedbackRestart() {
        iBaseActivity.showAlertDialog(LocalizedStringUtil.getString(this, StringIds.feedback_restart), View.OnClickListener {
            AppConfigManager.getInstance().setLoginByFeedBack(false, true)
            AppConfigManager.getInstance().saveLoginConfig(false)
            iBaseActivity.dismissAlertDialog()
            startActivity(packageManager.getLaunchIntentForPackage(packageName)?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ?: return@OnClickListener)
            android.os.Process.killProcess(android.os.Process.myPid())
        }, View.OnClickListener { iBaseActivity.dismissAlertDialog() })
    }

    /**
     * Opens the last signed-in user's database and hands it to the managers, as signing in does,
     * so what needs it runs before a new sign-in; false when no one signed in yet or it fails.
     */
    fun initDatabase(): Boolean {
        val config = AppConfigManager.getInstance()
        if (config.username.isNullOrEmpty()) return false
        return try {
            DataBaseHelper.initDBHelper(this, config.oldUsername, config.username, 105)
            val helper = DataBaseHelper.getDataBaseHelper()
            UserManager.getInstance().initDbhelper(helper)
            GroupManager.getInstance().initDbHelper(helper)
            NoticeManager.getInstance().init(helper)
            MessageManager.getInstance().init(this, helper)
            SessionManager.getInstance().init(helper)
            config.initDBHelper(helper)
            AppLockHolder.instance.initDbhelper(helper)
            true
        } catch (e: Exception) {
            Log.w("AxtLauncherActivity", "init database failed: ${e.message}")
            false
        }
    }

    /**
     * Asks before forgetting the saved account at the adapter's position; the adapter lists the
     * saved accounts (AppConfigManager's), so it is refreshed once the account is deleted.
     */
    fun showDialog(adapter: AccountListAdapter, position: Int) {
        val account = adapter.getItem(position) as AccountInfo
        iBaseActivity.showAlertDialog(LocalizedStringUtil.getString(this, StringIds.account_delete_dialog), View.OnClickListener {
            AppConfigManager.getInstance().deleteAccount(account)
            adapter.notifyDataSetChanged()
            iBaseActivity.dismissAlertDialog()
        }, View.OnClickListener { iBaseActivity.dismissAlertDialog() })
    }

    /** The enterprise key typed in the chooser, kept as the chosen server's label. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: InputHolder) {
        AppConfigManager.getInstance().server.userInput = event.input
    }

    /** The XMPP sign-in the core service started failed: the presenter shows why and frees the form. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: LoginErrorInfo) {
        loginPresenter?.handleLoginResult(event)
    }

    /** Signed in and synced: the main screen. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: LoginCompleteEvent) {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        loginPresenter?.destroy()
        EventBusUtils.unregister(this)
    }
}

/*
 * Shows the signed-in user's account details (account id, formatted phone, email and password-save
 * duration) and sends a tap on each row to the screen that edits it. Rows that change basic info
 * do nothing when config forbids it, and show a server-off dialog in off-server mode. The email
 * and account edits return through onActivityResult under request codes 26 and 52, which write the
 * new value into the in-memory user and post an EventBus event. The screen refreshes its values on
 * every onResume and on each UserHolder event it receives while registered between onCreate and
 * onDestroy.
 */
package ak.im.ui.activity

import ak.im.event.OptionalText
import ak.im.event.UserHolder
import ak.im.event.UserIndex
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.ui.activity.settings.CancellationSettingActivity
import im.ui.view.CustomTextView
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingAccountActivity : SwipeBackActivity() {

    /**
     * Wires each row to its handler; it runs from onCreate after setContentView, because
     * findViewById needs the inflated layout.
     */
    private fun initView() {
        findViewById<ImageView>(ViewIds.back).setOnClickListener { v -> onBackClick(v) }
        findViewById<LinearLayout>(ViewIds.phone_layout).setOnClickListener { v -> onPhoneClick(v) }
        findViewById<LinearLayout>(ViewIds.duration_layout).setOnClickListener { v -> onDurationClick(v) }
        findViewById<View>(ViewIds.deactivate_layout).setOnClickListener { v -> onDeactivateClick(v) }
        findViewById<LinearLayout>(ViewIds.password_layout).setOnClickListener { v -> onPasswordClick(v) }
        findViewById<LinearLayout>(ViewIds.account_layout).setOnClickListener { v -> onAccountClick(v) }
        findViewById<LinearLayout>(ViewIds.email_layout).setOnClickListener { v -> onEmailClick(v) }
    }

    private fun onBackClick(v: View?) {
        finish()
    }

    /**
     * The guards run in order: the forbidden flag returns silently, a disabled SMS service only
     * logs a warning, and off-server mode shows a dialog; identity verification opens only when
     * all three pass.
     */
    private fun onPhoneClick(v: View?) {
        if (AppConfigManager.getInstance().isForbiddenModifyBasicInfo) return
        if (!AppConfigManager.isSupportSmsService()) {
            Log.w(TAG, "sms service is off")
            return
        }
        if (AppConfigManager.getInstance().isOffServerModel) {
            AkeyChatUtils.showServerOffDialog(this)
            return
        }
        val intent = Intent(this, IdentityVerifyActivity::class.java)
        startActivity(intent)
    }

    private fun onDurationClick(v: View?) {
        val intent = Intent()
        // The `!!` throws if context is null.
        intent.setClass(context!!, PwdValidDateActivity::class.java)
        startActivity(intent)
    }

    private fun onDeactivateClick(view: View?) {
        val intent = Intent()
        intent.setClass(context!!, CancellationSettingActivity::class.java)
        startActivity(intent)
    }

    private fun onPasswordClick(v: View?) {
        val intent = Intent()
        intent.setClass(context!!, ResetPasswordActivity::class.java)
        startActivity(intent)
    }

    /**
     * Passes the user's own jid and uses request code 52, which the 52 branch of onActivityResult
     * handles.
     */
    private fun onAccountClick(v: View?) {
        if (AppConfigManager.getInstance().isForbiddenModifyBasicInfo) return
        if (AppConfigManager.getInstance().isOffServerModel) {
            AkeyChatUtils.showServerOffDialog(this)
            return
        }
        val intent = Intent(context, ModifyAsimIdActivity::class.java)
        intent.putExtra("user_jid", UserManager.getInstance().userMe.jid)
        startActivityForResult(intent, 52)
    }

    /**
     * Request code 26 ties this launch to the first branch of onActivityResult.
     */
    private fun onEmailClick(v: View?) {
        if (AppConfigManager.getInstance().isForbiddenModifyBasicInfo) return
        if (AppConfigManager.getInstance().isOffServerModel) {
            AkeyChatUtils.showServerOffDialog(this)
            return
        }
        val intent = Intent(context, ModifyUserInfoActivity::class.java)
        intent.putExtra("user_jid", 26)
        startActivityForResult(intent, 26)
    }

    /**
     * Reads userMe and config again on each call instead of caching them, so each call from
     * onResume or a UserHolder event shows the current values.
     */
    private fun refreshAccountInfo() {
        val user = UserManager.getInstance().userMe
        findViewById<CustomTextView>(ViewIds.account_txt).text = user.akeyId
        val phone = user.phone
        // The country bean is looked up from the phone number itself, and the displayed phone is
        // formatted with it.
        val bean = AppConfigManager.getInstance().getCountryBeanByPhone(phone)
        val showPhone = AkeyChatUtils.newShowPhone(phone, bean)
        findViewById<CustomTextView>(ViewIds.phone_txt).text = showPhone
        findViewById<CustomTextView>(ViewIds.email_txt).text = user.emailAddress
        val pwdValidDate = AppConfigManager.getInstance().pwdSaveValidDate
        // Maps the stored duration to a label: -1 is forever, 0 is never save, and 7 and 30 are
        // day counts; any other value, such as 14, leaves the text empty.
        findViewById<CustomTextView>(ViewIds.duration_txt).text =
                when (pwdValidDate) {
                    -1 -> LocalizedStringUtil.getString(context, StringIds.forever)
                    0 -> LocalizedStringUtil.getString(context, StringIds.never_save)
                    7 -> LocalizedStringUtil.getString(context, StringIds.save_7)
                    30 -> LocalizedStringUtil.getString(context, StringIds.save_30)
                    else -> ""
                }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only RESULT_OK updates the email, so a cancelled edit leaves the stored address as
            // it was.
            26 -> if (resultCode == Activity.RESULT_OK) {
                // A missing extra in a saved result assigns null to emailAddress.
                val email = data?.getStringExtra("extra_default_content")
                UserManager.getInstance().userMe.setEmailAddress(email)
                Log.d(TAG, "mod email:" + UserManager.getInstance().userMe)
                EventBus.getDefault().post(UserIndex(UserManager.getInstance().userMe, 24))
            }
            52 -> {
                // If data or the extra is missing, asimId becomes "" and the isEmpty check skips
                // the whole update.
                val asimId: String? = data?.getStringExtra("modify_asim_id") ?: ""
                if (!TextUtils.isEmpty(asimId)) {
                    Log.d(TAG, "asim_id :" + asimId)
                    EventBus.getDefault().post(OptionalText("update.akeyid"))
                    UserManager.getInstance().userMe.akeyId = asimId
                    iBaseActivity.showToast(StringIds.set_asimid_ok)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        //去掉Activity的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Window features are requested before super.onCreate and setContentView, because Android
        // rejects them once content is set.
        iBaseActivity.requestFullScreenAndLayoutStable(true)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_setting_account)
        initView()
        doNotRefreshTitle = true

        // The subscription lasts from here until onDestroy, so events also arrive while the
        // activity is paused.
        EventBusUtils.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        refreshAccountInfo()
    }

    /**
     * MAIN mode delivers the event on the UI thread whatever thread posted it, so
     * refreshAccountInfo can touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: UserHolder) {
        refreshAccountInfo()
    }

    companion object {
        const val TAG: String = "SettingAccountActivity"
    }

}

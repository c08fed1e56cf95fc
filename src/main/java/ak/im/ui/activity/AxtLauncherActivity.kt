package ak.im.ui.activity

import ak.im.event.InputHolder
import ak.im.module.AccountInfo
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.AppLockHolder
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.MessageManager
import ak.im.sdk.manager.NoticeManager
import ak.im.sdk.manager.SessionManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.EventBusUtils
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.Log
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.PopupWindow
import app.db.DataBaseHelper
import app.res.StringIds
import im.ui.view.AccountListAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AKeyLauncherActivity : OldActivity() {
    var jumpIntent:Intent?=null
    var hwData:String?=null
    var timestamp=0L
    var privacyPopupwindow: PopupWindow? = null
    var loginDialog: Dialog? = null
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
        }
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

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }
}

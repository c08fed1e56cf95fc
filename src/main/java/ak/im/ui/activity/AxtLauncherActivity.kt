package ak.im.ui.activity

import ak.im.event.InputHolder
import ak.im.sdk.manager.AppConfigManager
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.widget.PopupWindow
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
        if (AppConfigManager.getInstance().server == null) {
            startActivity(Intent(this, TransitionActivity::class.java))
        }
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

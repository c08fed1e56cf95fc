package ak.im.ui.activity

import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import android.content.Intent
import android.os.Bundle

class AxtLauncherActivity : OldActivity() {
    var jumpIntent:Intent?=null
    var hwData:String?=null
    var timestamp=0L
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
    }
}

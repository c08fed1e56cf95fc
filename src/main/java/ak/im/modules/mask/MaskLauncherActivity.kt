/*
 * Entry activity for the disguise: onCreate prepares the application context, fires a background
 * discovery request, hands itself to MaskManager and enters the mask app, then finishes itself 100
 * ms later.
 */
package ak.im.modules.mask

import ak.application.AKApplication
import ak.im.sdk.manager.AKCDiscoverManager
import ak.im.ui.activity.OldActivity
import ak.im.utils.Log

import android.content.Intent
import android.os.Bundle
import android.view.View

import app.res.AppContextHolder
import io.reactivex.schedulers.Schedulers

class MaskLauncherActivity : OldActivity() {
    /**启动时传入的时间*/
    var timestamp : Long = 0L

    /**
     * After the default back handling, the HOME intent sends the user to the home screen instead
     * of back into the app.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val i = Intent("android.intent.action.MAIN")
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        i.addCategory("android.intent.category.HOME")
        this.startActivity(i)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i("MaskLauncherActivity", "mask launcher created " + hashCode())

        val applicationContext = AKApplication.appContext
        AppContextHolder.getInstance().init(applicationContext)
        // The value is kept on this activity only, and is 0 when the extra is absent.
        timestamp = intent.getLongExtra("anVtcF9pbnRlbnQ=time", 0L)
        Log.i("MaskLauncherActivity", "1set time is $timestamp")

        // Runs on the io scheduler; its result is not used here.
        AKCDiscoverManager.getInstance().getDiscoverNodes(0).subscribeOn(Schedulers.io()).subscribe()

        val app = application as AKApplication
        // init must come before enterApp, since init sets the context that enterApp passes to the
        // login view.
        MaskManager.instance.init(this, app)
        MaskManager.instance.enterApp()

        val activity = this
        val decor : View = window.decorView
        val r = Runnable {
            activity.finish()
        }
        decor.postDelayed(r, 100L)
    }

    companion object
}

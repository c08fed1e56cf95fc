/*
 * Shows a success screen with two buttons: back only closes it, while check finishes every open
 * AKeyLauncherActivity found in the application's activity list, then starts a new one carrying
 * the restore-alt purpose extra and closes itself.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import im.ui.view.CustomTextView
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import app.res.AppConstants
import app.res.LayoutRes2
import app.res.ViewIds

class BoxTalkMasterSuccessActivity : SwipeBackActivity() {

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onCheckClicked(view: View) {
        try {
            // A cleared reference fails the is check and is skipped; any exception in this sweep
            // is only printed, so the relaunch below still runs.
            for (activityRef in AKApplication.getActivityList()) {
                if (activityRef.get() is AKeyLauncherActivity) {
                    activityRef.get()!!.finish()
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        val intent = Intent(this@BoxTalkMasterSuccessActivity, AKeyLauncherActivity::class.java)
        intent.putExtra("purpose", AppConstants.purposeForRestoreAlt)
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_box_talk_check_master_success)

        findViewById<CustomTextView>(ViewIds.back)
                .setOnClickListener { onBackClicked(it) }

        findViewById<CustomTextView>(ViewIds.check)
                .setOnClickListener { onCheckClicked(it) }
    }
}

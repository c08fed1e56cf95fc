/*
 * A test screen with two buttons, each of which shows a progress dialog before doing its work. The
 * images button reads a count from a text field, stores it in AppConfigManager and sends that many
 * image messages on a background thread. The normal button runs AKCUnitTest.test and opens
 * DebugActivity with the resulting text. Every dismissal of the progress dialog goes back through
 * runOnUiThread.
 */
package ak.im.ui.activity

import ak.im.DebugActivity
import ak.im.sdk.manager.AppConfigManager
import im.ui.view.ContentEditText
import im.ui.view.CustomTextView
import ak.im.uitls.AKCUnitTest
import app.res.LayoutRes2
import app.res.ViewIds
import android.content.Intent
import android.os.Bundle
import android.view.View
import org.jetbrains.anko.doAsync

class AKTestActivity : OldActivity() {
    companion object {
        private fun onImagesClick(activity: AKTestActivity, v: View?) {
            activity.iBaseActivity.showPGDialog("running..")
            activity.doAsync {
                try {
                    val editText = activity.findViewById<ContentEditText>(ViewIds.imagesSize)
                    val size = editText.text
                    // An empty field means 30. Text that is not a number makes toInt throw, and
                    // the finally block still closes the dialog.
                    val imagesSize = if(size == null || size.isEmpty()) 30 else size.toString().toInt()
                    // The count is recorded before any message is sent.
                    AppConfigManager.getInstance().testImageCount = imagesSize
                    repeat(imagesSize){
                        AKCUnitTest.sendMessage(AKCUnitTest.Companion.MsgType.IMAGE, true, true)
                    }
                } finally {
                    // doAsync runs on a background thread, so the dialog must be dismissed on the
                    // UI thread. Doing it in finally covers failures too.
                    activity.runOnUiThread {
                        activity.iBaseActivity.dismissPGDialog()
                    }
                }
            }
        }

        private fun onNormalClick(activity: AKTestActivity, v: View?) {
            activity.iBaseActivity.showPGDialog("running..")
            // The callback receives the test output, which is handed to DebugActivity under the
            // "text" extra.
            AKCUnitTest.test {
                activity.runOnUiThread {
                    activity.iBaseActivity.dismissPGDialog()
                    val intent = Intent(activity,DebugActivity::class.java)
                    intent.putExtra("text",it)
                    activity.startActivity(intent)
                }
            }
        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        iBaseActivity.requestFullScreenAndLayoutStable(true)
        setContentView(LayoutRes2.activity_aktest_layout)
        findViewById<CustomTextView>(ViewIds.imagesBtn).setOnClickListener{
            onImagesClick(this, it)
        }
        findViewById<CustomTextView>(ViewIds.normalBtn).setOnClickListener {
            onNormalClick(this, it)
        }
    }
}

/*
 * Lets the user file a complaint against a target: the target and id come from the launch intent
 * and, unless the server is old or the caller passes need_check=false, the server is first asked
 * in the background for earlier complaints, and if any exist their history page opens in place of
 * this one. Otherwise a tap on one of eight category views starts ComplainSubmitActivity with the
 * matching category key. The page is on the event bus from onCreate to onDestroy and closes on any
 * ComplaintSubmittedEvent.
 */
package ak.im.ui.activity

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.XMPPConnectionManager
import im.ui.view.CustomTextView
import ak.im.utils.EventBusUtils
import ak.im.utils.LocalizedStringUtil
import app.smack.ComplainHistoryIQ
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import com.asim.protobuf.Akeychat
import ak.im.event.ComplaintSubmittedEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds

class ComplainActivity : SwipeBackActivity() {

    /**
     * Filled from the "target" and "id" intent extras in init, empty when absent; id is passed on
     * whole, and its part before "@" goes into the history key.
     */
    var target: String = ""
    var id: String = ""


    /**
     * Parallel to value: the view id at index i selects value[i], so both arrays must keep the
     * same order and length.
     */
    val ids: Array<Int> = arrayOf(ViewIds.one, ViewIds.two, ViewIds.three, ViewIds.four, ViewIds.five, ViewIds.six, ViewIds.seven, ViewIds.eight)

    val value = arrayOf("cheat", "gamble", "porn", "violent", "politic", "tort", "masquerade", "other")

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_complain)
        EventBusUtils.register(this)

        // Must run before the history check, which builds its key from id.
        init()
        if (!AppConfigManager.getInstance().isOldServer() && intent.getBooleanExtra("need_check", true)) {
            iBaseActivity.showPGDialog(LocalizedStringUtil.getString(context, StringIds.waiting))
            // Look up earlier complaints against this target and open them if any exist
            doAsync {
                try {
                    val name = AppConfigManager.getInstance().username
                    // The key joins the parts before "@" of the username and id, e.g. alice@host
                    // and bob@host give alice:bob. A null response throws at !!, is caught below,
                    // and the page stays open for a new complaint.
                    val keyResponse = ((XMPPConnectionManager.getInstance().sendIQDirectly(ComplainHistoryIQ(name.split("@")[0] + ":" + id.split("@")[0], 1)) as ComplainHistoryIQ).mResponse)!!
                    runOnUiThread {
                        openComplaintDetail(keyResponse, this@ComplainActivity)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // Runs on success and failure alike, so the waiting dialog is dismissed either
                    // way.
                    iBaseActivity.dismissPGDialog()
                }
            }
        }
    }

    private fun openComplaintDetail(keyResponse: Akeychat.ComplainHistoryResponse, activity: ComplainActivity) {
        // Only a successful reply that reports at least one earlier complaint redirects; in every
        // other case nothing happens and this page stays.
        if (keyResponse.result.returnCode==0 && keyResponse.totalCount > 0) {
            val intent: Intent
            if (AppConfigManager.getInstance().isOldServer()) {
                intent = Intent(activity.context, ComplaintDetailsActivity::class.java)
            } else {
                intent = Intent(activity.context, NewComplaintListActivity::class.java)
            }
            intent.putExtra("complaint_id", keyResponse.id)
            intent.putExtra("complaint_name", activity.id.split("@")[0])
            intent.putExtra("complaint_target", activity.target)
            activity.context.startActivity(intent)
            activity.finish()
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    fun init() {
        findViewById<CustomTextView>(ViewIds.back).setOnClickListener {
            onBackClick(it)
        }
        target = intent.getStringExtra("target") ?: ""
        id = intent.getStringExtra("id") ?: ""
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    /**
     * Any ComplaintSubmittedEvent closes this page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ComplaintSubmittedEvent) {
        finish()
    }


    /**
     * Views not in ids are ignored. For the others it sends the TextView's text as name and the
     * category key at the same index, e.g. ViewIds.one gives "cheat", together with target and id.
     */
    fun toChooseImg(view: View) {
        if (ids.contains(view.id)) {
            val index = ids.indexOf(view.id)
            val value = this.value[index]
            val intent = Intent()
            intent.setClass(this, ComplainSubmitActivity::class.java)
            intent.putExtra("name", (view as TextView).text)
            intent.putExtra("type", value)
            intent.putExtra("target", target)
            intent.putExtra("id", id)
            startActivity(intent)
        }
    }
}

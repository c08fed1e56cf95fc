/*
 * Shows the box found by the last discovery search and sends the user to the next step according
 * to whether that box is online. initView runs on every resume, so the online state, texts and
 * target screen are refreshed after returning from a later screen. The isScan flag is read once in
 * onCreate and forwarded unchanged.
 */
package ak.im.ui.activity

import ak.im.module.AKCDiscoverInstance
import ak.im.sdk.manager.AKCDiscoverManager
import ak.im.utils.LocalizedStringUtil
import android.content.Intent
import android.os.Bundle
import android.view.Window
import kotlinx.android.synthetic.main.activity_box_talk_activited.*
import app.res.LayoutRes2
import app.res.StringIds
import app.util.gone
import app.util.visible

class BoxTalkActivitedActivity: SwipeBackActivity() {

    /**
     * Copied from the launching intent in onCreate and passed on as the "isScan" extra to
     * whichever screen the start button opens.
     */
    var isScan:Boolean = false

    fun initView() {
        val discoverInstance = AKCDiscoverInstance.queryDiscoverInstanceBy(
                AKCDiscoverManager.instance.lastServerSearchKey)
        back.setOnClickListener {
            finish()
        }
        box_name.text = discoverInstance!!.server_id
        // The target is chosen once per initView and captured by the start listener. An online box
        // leads to the master check, an offline one to the network-finding screen.
        val cls: Class<*>
        if(discoverInstance.isBoxOnline()){
            gone(box_off_line)
            start.text = LocalizedStringUtil.getString(context, StringIds.boxtalk_activited_start)
            current_title.text = LocalizedStringUtil.getString(context, StringIds.boxtalk_activited_title_online)
            cls = BoxTalkCheckMasterActivity::class.java
        }else {
            visible(box_off_line)
            start.text = LocalizedStringUtil.getString(context, StringIds.boxtalk_connect_start)
            current_title.text = LocalizedStringUtil.getString(context, StringIds.boxtalk_activited_title_unline)
            cls = BoxTalkToFindNetActivity::class.java
        }
        start.setOnClickListener {
            val intent = Intent(this, cls)
            intent.putExtra("isScan", isScan)
            startActivity(intent)
        }
        // Both this button and back simply finish, returning to the screen that launched this one.
        choose_other_box.setOnClickListener{
            finish()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_box_talk_activited)
        isScan = intent.getBooleanExtra("isScan", false)
    }

    override fun onResume() {
        super.onResume()
        initView()
    }
}

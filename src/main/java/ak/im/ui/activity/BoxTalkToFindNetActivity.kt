/*
 * Polls every second for a reachable box and moves to the connect-success screen once one reports
 * itself online on the box network. initView starts a Timer whose ticks call findBox. Each tick
 * sends a discovery request on the io scheduler, and handleDiscoverResult checks the reply. The
 * timer is the shared state: a qualifying reply cancels it, and so does onDestroy.
 */
package ak.im.ui.activity

import ak.im.module.BoxBean
import ak.im.sdk.manager.AKCDiscoverManager
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.OrganizationManager
import app.res.LayoutRes2
import app.res.ViewIds
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import im.ui.view.CustomTextView
import java.util.Timer
import java.util.TimerTask
import ak.im.schedule.Schedulers

class BoxTalkToFindNetActivity : SwipeBackActivity() {
    /**
     * One Timer per activity. It can no longer be scheduled once cancelled, so polling cannot
     * resume after success or destroy.
     */
    val timer: Timer = Timer()


    fun initView() {
        findViewById<CustomTextView>(ViewIds.back).setOnClickListener { onBackClick(it) }
        // With delay 0 and period 1000 ms, the first lookup runs at once and the rest follow every
        // second until cancel.
        timer.schedule(object : TimerTask() {
            override fun run() {
                findBox()
            }
        }, 0, 1000)
    }

    private fun onBackClick(v: View) {
        finish()
    }

    fun findBox() {
        // subscribe and observe both use the io scheduler, so handleDiscoverResult runs off the
        // main thread.
        OrganizationManager.getInstance().discoverBox(AppConfigManager.getInstance().boxRoot,
                AKCDiscoverManager.instance.lastServerSearchKey)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe {
                    handleDiscoverResult(it)
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_box_find_net)
        initView()
    }


    override fun onDestroy() {
        // Cancel before the superclass teardown so no further lookups start for a finished screen.
        timer.cancel()
        super.onDestroy()
    }

    /**
     * A null bean or non-zero return_code is ignored and the next tick retries. discoveryId is
     * updated on every successful reply, even before the box is online.
     */
    private fun handleDiscoverResult(boxBean: BoxBean?) {
        boxBean?.let {
            if (it.return_code == 0) {
                val serverId = it.return_ob.server_id
                AppConfigManager.getInstance().discoveryId = serverId
                if ("boxnet" == it.return_ob.network_type && it.return_ob.server_net_info.isOnline()) {
                    //已经联网成功了
                    timer.cancel()
                    OrganizationManager.getInstance().currentBoxBean = it
                    // Cancelling stops only future ticks; a request already sent can still deliver
                    // a reply afterwards.
                    startActivity(Intent(this, BoxTalkConnectSuccessActivity::class.java))
                    finish()
                }

            }
        }
    }
}

/*
 * Shows the member list of the active conference and lets the user switch off the audio output of
 * all present members at once. init picks the data from VoIpManager, taking the ordinary current
 * call first and the three-party call otherwise. It closes the screen if neither exists. EventBus
 * events from the call layer then redraw the list, or close the screen when a kick event matches
 * this call's id.
 */
package org.pjsip.pjsua2.app

import ak.im.event.ToastEvent
import ak.im.ui.activity.SwipeBackActivity
import ak.im.utils.EventBusUtils
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.Log
import ak.im.utils.StringUtils2
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.gone
import app.util.invisible
import app.util.visible
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SipConferenceManageActivity : SwipeBackActivity() {

    private var mRecylerView: RecyclerView? = null

    private var mAdapter: SipConfManageAdapter? = null


    private var mBackTxtBtn: TextView? = null

    /**
     * Must run after setContentView, because every view lookup depends on that layout. The
     * EventBus subscription is made only when a call is found.
     */
    private fun init() {
        mBackTxtBtn = findViewById<View>(ViewIds.tv_title_back) as TextView
        mBackTxtBtn?.setOnClickListener {
            finish()
        }
        mRecylerView = findViewById<View>(ViewIds.conference_member) as RecyclerView
        mRecylerView!!.layoutManager = LinearLayoutManager(this)
        val c = VoIpManager.getInstance().getmCurrentCall()
        val threeTeeCall = VoIpManager.getInstance().currentThreeTeeCall
        if (c != null || threeTeeCall != null) {
            // An ordinary call wins when both exist, and only that branch retitles the back
            // button. The three-party list is always shown as video.
            mAdapter = if (c != null)  {
                mBackTxtBtn?.text = LocalizedStringUtil.getString(context, StringIds.audio_conf)
                SipConfManageAdapter(this, c.callees, c.isVideo)
            }else {
                SipConfManageAdapter(this, threeTeeCall!!.list,true)
            }
            mRecylerView!!.adapter = mAdapter
            EventBus.getDefault().register(this)
            if (c != null) {
                findViewById<View>(ViewIds.tv_mute_all).visible()
                findViewById<View>(ViewIds.tv_mute_all).setOnClickListener {
                    val list = c.callees
                    var size = 0
                    // Members skipped here are not counted. For example, callees [caller, absent
                    // member, present member] give size 1, so the mute-all toast is shown rather
                    // than the no-members one.
                    for (p in list) {
                        if (p.isCaller || !p.isInRoom)//主叫不关闭外放
                            continue
                        // The local flag is set first and the same value is passed to VoIpManager,
                        // so the redrawn row matches what was sent.
                        p.outAudio = false
                        VoIpManager.getInstance().ctrlConferenceMemberAudioOutputSwitch(p.name, p.outAudio)
                        size++
                    }
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(
                            if (size > 0)
                                StringUtils2.getStrByResId(StringIds.mute_all_members)
                            else
                                StringUtils2.getStrByResId(StringIds.no_members_to_be_muted)))
                    mAdapter!!.notifyDataSetChanged()
                }
            }else{
                findViewById<View>(ViewIds.tv_mute_all).invisible()
            }
        } else {
            Log.w(TAG, "current call is null")
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Any exception during setup, including one from init, is only printed, and the activity
        // stays open.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            super.onCreate(savedInstanceState)
            setContentView(LayoutRes2.activity_video_reference_manage_layout)
            init()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs on every resume. It shows the conference panel, hides the other view and redraws the
     * rows.
     */
    private fun refreshView() {

            findViewById<View>(ViewIds.sip_conf_view).visible()
            findViewById<View>(ViewIds.conf_gone_view).gone()
            mAdapter?.notifyDataSetChanged()


    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Three-party status changes only redraw the rows; nothing is fetched again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(e: ThreeTeeCallStatusChanged) {
        mAdapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        refreshView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(e: AKSipCallEvent) {
        val threeTeeCall = VoIpManager.getInstance().currentThreeTeeCall
        val c = VoIpManager.getInstance().getmCurrentCall()
        // The three-party room id is checked before the ordinary call id here, the reverse of the
        // order in init. With neither call present, the screen closes.
        val callId = if (threeTeeCall != null) threeTeeCall.getRoomId()
        else if (c!=null){
            c.akeyCallId
        }else{
            Log.w(TAG,"illegal state after receive a sip event")
            finish()
            return
        }
        Log.i(TAG, "we recv one event,check fk source:" + e.eventSource)
        // 被踢出会议
        if (e.type == 3) {
            Log.w(TAG, "receive kicked msg,hangup")
            // A kick for a different call is only logged, and in both cases the list is not
            // redrawn.
            if (callId == e.callId)
                finish()
            return
        } else {
            Log.i(TAG, "recv call event:" + e.type + "," + mAdapter)
            // Every other event type just redraws the list.
            mAdapter?.notifyDataSetChanged()
        }
    }


    companion object {
        private const val TAG = "SipReferenceManageActivity"
    }

}

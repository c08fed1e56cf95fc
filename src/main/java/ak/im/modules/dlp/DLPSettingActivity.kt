/*
 * Screen where the user sets the DLP restrictions for a file before sending it. Each row opens
 * another screen: CustomSelectableActivity with a key string, or DLPLimitSettingActivity for
 * people. The confirm button posts the dlpInfo held in DLPManger's mDLPConfigExtraInfo as a
 * DLPInfoEvent on the event bus and closes the screen. In VIEW_MODE the same screen only displays
 * the settings, with confirm hidden.
 */
package ak.im.modules.dlp

import event.DLPInfoEvent
import ak.im.ui.activity.CustomSelectableActivity
import ak.im.ui.activity.SwipeBackActivity
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import app.res.LayoutRes2
import app.res.ViewIds
import app.util.gone
import im.ui.view.CustomTextView
import im.ui.view.LanButton

class DLPSettingActivity : SwipeBackActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_dlp_setting)
        init()

    }

    private fun  setListeners() {
        findViewById<CustomTextView>(ViewIds.tvSecurityLevel)
            .setOnClickListener(::onSecurityLevelClick)
        findViewById<CustomTextView>(ViewIds.tvSecurityArea)
            .setOnClickListener(::onSecurityAreaClick)
        findViewById<CustomTextView>(ViewIds.tvSecurityPeople)
            .setOnClickListener(::onSecurityPeopleClick)
        findViewById<CustomTextView>(ViewIds.tvSecurityClient)
            .setOnClickListener(::onSecurityClientClick)
        findViewById<LanButton>(ViewIds.btnConfirmSend)
            .setOnClickListener(::onConfirmSendClick)
    }


    /**
     * Views are adjusted before listeners are attached; confirm still gets a listener even when
     * hidden in view mode.
     */
    private fun init() {
        initView()
        setListeners()
    }

    private fun initView() {
        findViewById<CustomTextView>(ViewIds.tv_title_back)
            .setOnClickListener(::onBackClick)
        // 不存在多个用户区域的情况下隐藏区域设置
        val multiArea = DLPManger.serverAreaList.size > 1
        if(!multiArea) {
            findViewById<LinearLayout>(ViewIds.mLLSecurityArea)
                .gone()
        }
        if (isShowMode()) {
            findViewById<LanButton>(ViewIds.btnConfirmSend)
                .gone()
        }
    }

    private fun onSecurityLevelClick(view: View) {
        CustomSelectableActivity.start(this,"dlp_level_set")
    }

    private fun onSecurityAreaClick(view: View) {
        CustomSelectableActivity.start(this,"dlp_area_set")
    }

    private fun onSecurityPeopleClick(view: View) {
        DLPLimitSettingActivity.start(this)
    }

    private fun onSecurityClientClick(view: View) {
        CustomSelectableActivity.start(this,"dlp_device_type_set")
    }

    private fun onConfirmSendClick(view: View) {
        val dlpInfo = DLPManger.getInstance()
            .mDLPConfigExtraInfo
            ?.dlpInfo
        // The screen finishes either way; with no info, nothing is posted and only an error is
        // logged.
        dlpInfo?.let{
            EventBusUtils.sendEvent(DLPInfoEvent(it))
        }?: kotlin.run {
            Log.e("DLPSettingActivity","dlp info should not be nul")
        }
        finish()
    }


    private fun onBackClick(view: View) {
        onBackPressed()
    }

    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, DLPSettingActivity::class.java)
            activity.startActivity(intent)
        }

    }

    /**
     * Reads mCurrentMode from the shared DLPManger once, during initView, so the mode must be set
     * before this screen is created for the confirm button to match it.
     */
    fun isShowMode(): Boolean {
        return DLPManger.getInstance()
            .mCurrentMode == DLPModeEnum.VIEW_MODE
    }


}

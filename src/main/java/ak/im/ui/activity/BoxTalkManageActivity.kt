/*
 * Shows the current box's server id, license end time, user limit and user count, and links to
 * member management, an external sign-in page and other boxes. onCreate sets up the clicks,
 * registers for EventBus and calls getBoxInfo, which fetches on an IO thread and then, on the main
 * thread, passes the result to setData and finishes with refreshPaoPoUI. Member-deleted and
 * list-refresh events run the same fetch again, while onResume refreshes only the request badge
 * and the other-box line.
 */
package ak.im.ui.activity

import ak.im.event.ListRefreshEvent
import ak.im.event.MemberDeletedEvent
import ak.im.module.BoxInfoBean
import ak.im.sdk.manager.AppConfigManager
import ak.im.utils.EventBusUtils
import ak.im.utils.FileSizeUtil
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.gone
import app.util.visible
import im.ui.view.CustomTextView

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BoxTalkManageActivity : BoxTalkManagerBaseActivity() {
    companion object {
        private const val TAG = "BoxTalkManageActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_boxtalk_manage)

        findViewById<ImageView>(ViewIds.mIVBack).setOnClickListener {
            finish()
        }
        //成员管理
        findViewById<RelativeLayout>(ViewIds.manage_member).setOnClickListener {
            val intent = Intent(this@BoxTalkManageActivity, BoxTalkManageListActivity::class.java)
            startActivity(intent)
        }
        //添加用户
        findViewById<RelativeLayout>(ViewIds.add_member).setOnClickListener {
            intent = Intent()
            intent.action = Intent.ACTION_VIEW
            // Opens the sign-in page under the configured base address in whichever app handles a
            // view intent for it, rather than inside this activity.
            intent.data = Uri.parse("${AppConfigManager.getInstance().getM5MBase()}/app/userLogin")
            startActivity(intent)
        }
        findViewById<RelativeLayout>(ViewIds.add_member).visibility = View.VISIBLE

        EventBusUtils.register(this)
        getBoxInfo()
        findViewById<RelativeLayout>(ViewIds.manage_other_box).setOnClickListener {
            val intent = Intent(this@BoxTalkManageActivity, AddBoxActivity::class.java)
            startActivity(intent)
        }
    }

    @SuppressLint("CheckResult")
    fun getBoxInfo() {
        // The returned subscription is not kept, hence the CheckResult suppression; the fetch runs
        // on the IO scheduler and both callbacks run on the main thread so they can update views.
        AppConfigManager.getInstance().boxInfo.
                subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({
                    bean->
                    if(bean.return_code==0){
                        setData(bean.server_info)
                    }else{
                        iBaseActivity.showToast(bean.description)
                    }
                    refreshPaoPoUI()
                },{e->
                    Log.e(TAG,e.message)
                    e.printStackTrace()
                    refreshPaoPoUI()
                })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MemberDeletedEvent) {
        getBoxInfo()
    }

    override fun onResume() {
        super.onResume()
        refreshPaoPoUI()
    }
    /**
     * Pending requests take priority: with boxRequestCount at 2 the badge shows "2" and the
     * other-box line shows the request text; at 0, three friend servers give the box_content_56
     * text formatted with 3, none gives box_connect_2, and the badge is hidden.
     */
    fun refreshPaoPoUI(){
        if(AppConfigManager.boxRequestCount>0){
            findViewById<CustomTextView>(ViewIds.req_paopao_txt).visible()
            findViewById<CustomTextView>(ViewIds.req_paopao_txt).text=AppConfigManager.boxRequestCount.toString()
            findViewById<CustomTextView>(ViewIds.other_box_count).text=LocalizedStringUtil.getString(context,StringIds.box_content_55)
        }else{

            //否则显示其他魔窟的数量
            val otherb = AppConfigManager.getInstance().friendServers
            if (otherb.size > 0) {
                findViewById<CustomTextView>(ViewIds.other_box_count).text = LocalizedStringUtil.getString(context,StringIds.box_content_56,otherb.size)
            } else {
                findViewById<CustomTextView>(ViewIds.other_box_count).text = LocalizedStringUtil.getString(context,StringIds.box_connect_2)
            }
            findViewById<CustomTextView>(ViewIds.req_paopao_txt).gone()
        }
    }

    @SuppressLint("SetTextI18n")
    fun setData(data: BoxInfoBean.Server_info) {
        findViewById<CustomTextView>(ViewIds.box_id).text = data.server_id
        // A license end time equal to this exact constant shows the fixed label instead of a date;
        // any other value is formatted, and a formatting exception leaves the time blank.
        val time: String = if (data.license_endtime == 4102415999000){
            "永久"
        }else{
            try {
                FileSizeUtil.formatDate(data.license_endtime)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.i(TAG, "time is error,${e.message}")
                ""
            }
        }
        findViewById<CustomTextView>(ViewIds.time).text = time
        // Both counts are shown as numbers followed by a fixed suffix, which is why SetTextI18n is
        // suppressed for this method.
        findViewById<CustomTextView>(ViewIds.count).text = data.license_max_user_count.toString() + "人"
        findViewById<CustomTextView>(ViewIds.manage_count).text = data.current_user_count.toString()+"人"
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ListRefreshEvent) {
        getBoxInfo()
    }
}

/*
 * Shows the details of one red packet. start() packs the message body and an optional group id
 * into a nested bundle, and parseIntent reads them back under the same keys. onCreate sets up a
 * full-screen window with no title, then init() wires the header, reads the intent, binds the
 * fortune button, builds the list and requests the pocket detail by wallet id. The success
 * callback fills the title, sender and status texts, using the single-chat or group layout
 * depending on whether the group id is empty. It also picks the background image by spanTime and
 * hands the claim list to the adapter.
 */
package ak.im.modules.redpacket

import ak.im.sdk.manager.GlideImageManager
import ak.im.ui.activity.MainActivity
import ak.im.ui.activity.SwipeBackActivity
import ak.im.utils.DateUtils
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.ScreenUtils
import ak.im.rx.RxTransformers
import app.api.ApiResultObserver
import app.api.WealedgerApiFactory
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.user.DisplayNameHelper
import app.util.visible
import redpacket.PocketDetail
import redpacket.RedPacketDetailAdapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.activity_red_package_detail.*

class RedPackageDetailActivity : SwipeBackActivity() {

    // Set by parseIntent. It stays null when the intent lacks the nested bundle or the parcelable.
    private var redPacketBody: RedPacketMessageBody? =null
    // Copied from redPacketBody.walletid. A null or empty value makes init return before any
    // network request.
    private var walletId: String? =null
    private var adapter: RedPacketDetailAdapter? =null
    // The display-name lookup tests this for null only. The status texts treat both null and empty
    // as a single chat.
    private var groupId: String? = null

    override fun finish() {
        super.finish()
        // Passing zero for both animations removes the exit transition, so the page closes without
        // animating.
        overridePendingTransition(0,0)
    }
    companion object {
        private val TAG = "RedPackageDetailActivity"
        @JvmStatic
        fun start(activity:Activity,groupId:String?,redPacketMessageBody:RedPacketMessageBody)
        {
            // These three keys must match the ones parseIntent reads, or the page opens with no
            // wallet id and fetches nothing.
            val intent= Intent(activity,RedPackageDetailActivity::class.java)
            val bundle= Bundle()
            bundle.putParcelable("red_package_body_extra",redPacketMessageBody)
            bundle.putString("group_bundle_extra",groupId)
            intent.putExtra("red_package_bundle_extra",bundle)
            activity.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // Android requires window features to be requested before content is added, so this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        doNotRefreshTitle=true
        iBaseActivity.requestFullScreenAndLayoutStable(false)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        setContentView(LayoutRes2.activity_red_package_detail)
        init()
    }
    fun closePage(){
        finish()
    }
    private fun initRecyclerView()
    {
        val layoutManager=LinearLayoutManager(this)
        layoutManager.orientation= RecyclerView.VERTICAL
        mRVRedPackageDetail.layoutManager=layoutManager
        adapter= RedPacketDetailAdapter(this,groupId)
        mRVRedPackageDetail.adapter=adapter
    }
    private fun init() {

        // parseIntent must run before initRecyclerView, because the adapter is built with groupId.
        initHeader()
        parseIntent()
        initView()
        initRecyclerView()
        if(walletId.isNullOrEmpty()) return
        WealedgerApiFactory.getWealedgerAPI().getPocketDetail(walletId!!)
            .compose(RxTransformers.applyObservableAsync())
            .`as`(bindAutoDispose())
            .subscribe(object : ApiResultObserver<PocketDetail>()
            {
                override fun onHandleSuccess(result: PocketDetail) {

                    // With an empty but non-null groupId, the sender's name is looked up in the
                    // group, yet the texts below take the single-chat branch.
                    val displayName=if(groupId ==null)DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(result.data.from) else
                        DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(result.data.from,groupId)
                    val type= redPacketBody?.groupRedpocketType
                    mTVRedPackageTitle.text=result.data.title
                    if(groupId.isNullOrEmpty()){
                        Log.i(TAG,"mGroup is null or empty, we think the chat type is single chat")
                        mTVRedPackageFrom.text=LocalizedStringUtil.getString(this@RedPackageDetailActivity.context,StringIds.ylt_red_packet_of_somebody,displayName)
                        // A positive spanTime is taken to mean the packet has ended, and the
                        // amount is shown. Otherwise the not-opened text is shown, also given
                        // money as a float.
                        if(result.data.spanTime>0){
                            mTVRedPackageStatus.text=LocalizedStringUtil.getString(this@RedPackageDetailActivity.context,StringIds.x_yuan,result.data.money.toFloat())
                        }else{
                            mTVRedPackageStatus.text=LocalizedStringUtil.getString(this@RedPackageDetailActivity.context,StringIds.ylt_red_packet_not_open,result.data.money.toFloat())
                        }
                    }else{
                        Log.i(TAG,"mGroup is $groupId, we think the chat type is single chat")
                        mLLGroupRedPacketStatus.visible()
                        val typeName=
                            if(redPacketBody?.groupRedpocketType=="ave"){
                                LocalizedStringUtil.getString(this@RedPackageDetailActivity.context,StringIds.ylt_identical_red_packet)
                            }else{
                                LocalizedStringUtil.getString(this@RedPackageDetailActivity.context,StringIds.ylt_random_red_packet)
                            }
                        mTVRedPackageFrom.text=LocalizedStringUtil.getString(this@RedPackageDetailActivity.context,StringIds.ylt_red_packet_of_somebody_mode,displayName,typeName)
                        if(result.data.spanTime>0){
                            mTVRedPackageStatus.text=LocalizedStringUtil.getString(this@RedPackageDetailActivity.context,StringIds.ylt_red_packet_over)
                            // Both timestamps are parsed with the same pattern, and their
                            // difference is shown alongside num.
                            val createTime= DateUtils.str2Date(result.data.createTime,"yyyy-MM-dd HH:mm:ss")
                            val updateTime= DateUtils.str2Date(result.data.updateTime,"yyyy-MM-dd HH:mm:ss")
                            mTVGroupRedPacketStatus.text=LocalizedStringUtil.getString(this@RedPackageDetailActivity.context,StringIds.ylt_red_packet_group_time,result.data.num,DateUtils.getTimeDifference(createTime,updateTime))
                        }else{
                            // Passes toMoney and money, then num and the number of entries in
                            // list. For example, two claims on a packet of five give list.size 2
                            // against num 5.
                            mTVRedPackageStatus.text=LocalizedStringUtil.getString(this@RedPackageDetailActivity.context,StringIds.ylt_red_packet_group_sum,result.data.toMoney.toFloat(),result.data.money.toFloat())
                            mTVGroupRedPacketStatus.text=LocalizedStringUtil.getString(this@RedPackageDetailActivity.context,StringIds.ylt_red_packet_group_number,result.data.num,result.data.list.size)

                        }
                    }
                    // Uses the same spanTime test as the texts, so ended packets get the x3 image
                    // and all others get x2.
                    val bgUrl=if(result.data.spanTime>0){
                        result.data.theme.url.x3
                    }else{
                        result.data.theme.url.x2
                    }
                    GlideImageManager.getInstance()
                        .displayForViewBackground(bgUrl, DrawableRes2.ic_red_packet_detail_bg,bg,ImageView.ScaleType.CENTER_CROP)
                    // The adapter is always non-null here, because initRecyclerView runs before
                    // the request is made.
                    adapter?.addAll(result.data.list)
                }
             })

    }
    @SuppressLint("CheckResult")
    private fun initView()
    {
        mBtnMyFortune.setOnClickListener {
             // Opens MainActivity on the fragment at index 1.
             MainActivity.startFragment(this,1)
        }

    }
    private fun parseIntent()
    {
        // Both values come from the same nested bundle. A missing bundle leaves both null.
        redPacketBody=intent?.getBundleExtra("red_package_bundle_extra")?.getParcelable("red_package_body_extra")
        groupId=intent?.getBundleExtra("red_package_bundle_extra")?.getString("group_bundle_extra")
        walletId=redPacketBody?.walletid
    }

    private fun initHeader() {
        mainHeadBack.setOnClickListener {
            finish()
        }
        mainHeadBack.setOnClickListener {
            finish()
        }
        // The cast requires the header's parent to be a LinearLayout. Setting topMargin to the
        // status bar height keeps the header below the status bar in the full-screen layout.
        val params = mainHeadView.layoutParams as LinearLayout.LayoutParams
        params.topMargin = ScreenUtils.getStatusBarHeight(this)
        iBaseActivity.setLeftTextDrawableLeft(mainHeadBack, DrawableRes2.ic_back_white)
    }

}

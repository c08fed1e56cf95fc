/*
 * Lists box members ten per request and opens either the add screen or a member's detail screen on
 * tap. getList asks for a page by index. handleListResponse replaces the rows for index 0 and
 * appends them otherwise, while currentPage tracks the last page asked for. Scrolling to the end
 * requests the next page, and MemberDeletedEvent or ListRefreshEvent resets paging and reloads
 * from page 0.
 */
package ak.im.ui.activity

import ak.im.event.ListRefreshEvent
import ak.im.event.MemberDeletedEvent
import ak.im.module.BoxMemberListBean
import ak.im.module.BoxTalkMember
import ak.im.sdk.manager.AppConfigManager
import im.ui.view.BoxTalkMemberAdapter
import im.ui.view.LoadMoreListView
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import app.net2.BoxApi
import app.res.LayoutRes2
import app.res.ViewIds
import ak.im.schedule.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList

class BoxTalkManageListActivity : BoxTalkManagerBaseActivity() {

    var boxTalkMemberAdpater: BoxTalkMemberAdapter? = null

    /**
     * Index of the last requested page; it is raised before each load-more request and lowered
     * again when that page brings nothing new.
     */
    var currentPage: Int = 0

    val listData: ArrayList<BoxTalkMember> = arrayListOf()

    @SuppressLint("CheckResult")
    fun getList(index : Int) {
        val map = hashMapOf<String, Any>()
        map["index"] = index
        map["len"] = 10
        AkeyChatUtils.boxtalkBaseApi().create(BoxApi::class.java).boxMemberManager(AppConfigManager.getInstance().accessToken,"list", map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ json -> handleListResponse(index, json) }, lambda@ { e -> handleListError(e) })
    }


    fun initData() {
        getList(0)
        boxTalkMemberAdpater = BoxTalkMemberAdapter(listData, this)
        findViewById<LoadMoreListView>(ViewIds.list)!!.adapter = boxTalkMemberAdpater
        findViewById<LoadMoreListView>(ViewIds.list).setInterface(object : LoadMoreListView.OnLoadListener {
            override fun onLoad() {
                Log.d("jdo", "come in")
                // The pre-increment stores the new page number and requests it in the same step.
                getList(++currentPage)
            }
        })

        findViewById<LoadMoreListView>(ViewIds.list).setOnItemClickListener { _, _, position, _ ->
            if (position == 0) {
                startActivity(Intent(this, BoxTalkManageAddActivity::class.java))
            } else {
                val member = listData[position - 1]
                startActivity(Intent(this, BoxTalkManageDetailActivity::class.java).apply {
                    putExtra("member", member)
                })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_boxtalk_manage_list)
        findViewById<ImageView>(ViewIds.mIVBack).setOnClickListener(this::onBackClick)
        EventBusUtils.register(this)
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    private fun onBackClick(v: View) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MemberDeletedEvent) {
        // Resets paging so the reload starts from the first page; the response for index 0 clears
        // the old rows.
        currentPage = 0
        getList(0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ListRefreshEvent) {
        currentPage = 0
        getList(0)
    }

    private fun handleListResponse(index : Int, json : BoxMemberListBean) {
        // Runs on every reply and on every error so the load-more footer can trigger again.
        findViewById<LoadMoreListView>(ViewIds.list).loadComplete()
        Log.d(TAG, "json is $json")
        if (json.return_code == 0){
            if (index == 0){
                listData.clear()
            }
            //判断是否已加载所有数据
            if (json.totalCount > listData.size){
                listData.addAll(json.user_list)
                boxTalkMemberAdpater?.notifyDataSetChanged()
            }else if (currentPage > 0){
                currentPage--
            }
        }else{
            getIBaseActivity().showToast(json.description)
        }

    }

    private fun handleListError(e : Throwable) {
        findViewById<LoadMoreListView>(ViewIds.list).loadComplete()
        Log.e(TAG, e.message)
        e.printStackTrace()
    }

    companion object {
        private const val TAG = "BoxTalkManageListActivity"
    }
}

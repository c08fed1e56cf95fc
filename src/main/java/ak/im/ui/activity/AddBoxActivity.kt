/*
 * Shows the user's own boxes, together with pending box requests and request records, as one list,
 * and lets the user search it locally and delete every other box. initData fills datas from
 * AppConfigManager.friendServers and binds the adapter. It then calls requestOtherBoxInfo, and
 * that result, success or failure, is always followed by getRecordInfo. getRecordInfo's callbacks
 * insert the gathered tempList rows at index 1 of datas and close the progress dialog. Search mode
 * copies datas into forSearchList and filters that copy. Leaving search, deleting all boxes and a
 * RefreshBoxEvent each rebuild the list through initData.
 */
package ak.im.ui.activity

import app.ui.adapter.AddBoxAdapter
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Window
import androidx.recyclerview.widget.LinearLayoutManager
import app.net2.BoxApi
import ak.im.module.ServerInfo
import ak.im.module.ServerInfoReturn
import ak.im.sdk.manager.AppConfigManager
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import ak.im.event.PendingBoxCountEvent
import event.RefreshBoxEvent
import app.util.gone
import app.util.visible
import ak.im.schedule.Schedulers
import kotlinx.android.synthetic.main.activity_add_server.*
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ak.im.R

class AddBoxActivity : SwipeBackActivity() {

    /**
     * Rebuilt on every initData call and replaced in search mode. It always wraps the same datas
     * instance, so changes to datas only need notifyDataSetChanged.
     */
    var adapter: AddBoxAdapter? = null
    /**
     * Backing list of the adapter. Index 0 is always the leading row that initData adds, which is
     * why network rows are inserted at index 1.
     */
    var datas: ArrayList<ServerInfo> = ArrayList()
    /**
     * Collects request rows from both network calls of one load: a header row followed by items.
     * initData clears it before the first request, so rows do not pile up across reloads.
     */
    var tempList = ArrayList<ServerInfo>()
    /**
     * 把原datas里的数据先进行备份
     */
    var forSearchList = ArrayList<ServerInfo>()
    /**
     * Backs up the current rows first and then empties datas, so the search list starts blank
     * until text is typed. While searching, the back button leaves search mode instead of closing
     * the screen.
     */
    private fun showSearchView() {
        forSearchList.clear()
        forSearchList.addAll(datas)
        datas.clear()
        adapter = AddBoxAdapter(this, datas)
        content_list.adapter = adapter
        gone(search)
        gone(title_hint)
        visible(search_input)

        back.setOnClickListener { exitSearchView() }
    }

    private fun exitSearchView() {
        // Restores the closing behaviour that showSearchView replaced. Clearing the text fires
        // afterTextChanged, so searchLocal empties datas before initData rebuilds the full list
        // and reloads from the network.
        back.setOnClickListener { onCloseClick() }
        iBaseActivity.closeInput()
        search_input.setText("")
        gone(search_input)
        visible(title_hint)
        visible(search)
        initData()
    }

    private fun onCloseClick() {
        finish()
    }

    private fun onBackButtonClick() {
        finish()
    }


    /**
     * 清除其他设备请求数目的请求回调
     * @param t ServerInfoReturn
     */
    private fun handleClearReqCountResponse(t: ServerInfoReturn) {
        // The counter is reset and PendingBoxCountEvent(0) is broadcast only when returnCode is 0.
        // Otherwise the stored count stays as it was.
        if (t.returnCode != 0) {
            Log.i(TAG, "response is " + t.description)
        } else {
            AppConfigManager.lastConnectReqCount = 0
            EventBusUtils.sendEvent(PendingBoxCountEvent(0))
        }
    }

    /**
     * 清除其他设备请求数目的请求回调
     * @param e Throwable
     */
    private fun handleClearReqCountError(e: Throwable) {
        Log.i(TAG, "clearReqCount failed ,reason is " + e.message)
    }

    /**
     * 全部删除
     */
    fun deleteAll() {
        // Shows the confirm dialog. The first callback runs the deletion and the second only
        // dismisses the progress dialog.
        iBaseActivity.showAlertDialog(LocalizedStringUtil.getString(context, R.string.box_content_47),
            LocalizedStringUtil.getString(context, R.string.box_content_48),
            LocalizedStringUtil.getString(context, R.string.relieve),
            LocalizedStringUtil.getString(context, R.string.cancel),
            R.color.cancel_read,
            R.color.blue_3c,
            { confirmDeleteAll() },
            { onDeleteAllCancel() })
    }

    private fun confirmDeleteAll() {
        iBaseActivity.dismissAlertDialog()
        iBaseActivity.showPGDialog(LocalizedStringUtil.getString(context, R.string.waiting))
        // Passes "all" to deleteOtherBox, so the server deletes every other box in a single
        // request.
        AkeyChatUtils.boxtalkBaseApi().create(BoxApi::class.java)
            .deleteOtherBox(AppConfigManager.getInstance().accessToken, "all")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t: ServerInfoReturn -> onDeleteAllResponse(t) }, { e: Throwable -> onDeleteAllError(e) })
    }

    private fun onDeleteAllResponse(t: ServerInfoReturn) {
        iBaseActivity.dismissPGDialog()
        if (t.returnCode == 0) {
            iBaseActivity.showToast(LocalizedStringUtil.getString(context, R.string.delete_success))
            // On success the local friendServers cache is emptied before initData, so the rebuilt
            // list shows no box rows.
            AppConfigManager.getInstance().friendServers.clear()
            initData()
        } else {
            iBaseActivity.showToast(t.description)
            Log.i(
                DealAddBoxActivity.TAG, "deleteAllBox failed,reason is " + t.description + ",code is "
                        + t.returnCode
            )
        }
    }

    private fun onDeleteAllError(e: Throwable) {
        iBaseActivity.dismissPGDialog()
        iBaseActivity.showToast(LocalizedStringUtil.getString(context, R.string.delete_failed))
        e.printStackTrace()
        Log.i(DealAddBoxActivity.TAG, "deleteAllBox failed ,reason is " + e.message)
    }

    private fun onDeleteAllCancel() {
        iBaseActivity.dismissPGDialog()
    }


    /**
     * 获取自己的请求列表记录
     */
    fun getRecordInfo() {
        AkeyChatUtils.baseApi(true).create(BoxApi::class.java).getRecordInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t: ServerInfoReturn -> onRecordInfoResponse(t) }, { e: Throwable -> onRecordInfoError(e) })
    }

    private fun onRecordInfoError(e: Throwable) {
        iBaseActivity.dismissPGDialog()
        // Even when records fail to load, the rows already gathered from requestOtherBoxInfo are
        // still shown. The same layout marking as the success path is applied first.
        if (tempList.size > 2) {
            tempList[1].layoutType = 1
            tempList[tempList.size - 1].layoutType = 2
        } else if (tempList.size == 2) {
            tempList[1].layoutType = 3
        }
        datas.addAll(1, tempList)
        adapter?.notifyDataSetChanged()
        e.printStackTrace()
        Log.i(DealAddBoxActivity.TAG, "changeBtn failed,reason is " + e.message)
    }

    /**
     * Closes the progress dialog that initData opened. Both outcomes of getRecordInfo do this, so
     * the dialog closes however the two requests end.
     */
    private fun onRecordInfoResponse(t: ServerInfoReturn) {
        iBaseActivity.dismissPGDialog()
        if (t.returnCode != 0) {
            Log.i(
                DealAddBoxActivity.TAG, "agreeOrRefuse failed,reason is " + t.description + ",code is "
                        + t.returnCode
            )
        } else {
            // A header row is added only when requestOtherBoxInfo contributed nothing, so the list
            // never gets two headers.
            if (tempList.size == 0 && t.list.size > 0) {
                tempList.add(
                    ServerInfo(
                        "",
                        LocalizedStringUtil.getString(context, R.string.box_content_5),
                        false,
                        false,
                        AddBoxAdapter.DONE,
                        0,
                        0
                    )
                )
            }
            for (info in t.list) {

                info.layoutType = 0
                info.infoType = 1
                tempList.add(info)
            }
            // Index 0 of tempList is the header. With more than one item, the first item gets 1
            // and the last gets 2. For example, a header plus three items (size 4) gives items at
            // 1, 2 and 3 the types 1, 0 and 2. A single item (size 2) gets 3.
            if (tempList.size > 2) {
                tempList[1].layoutType = 1
                tempList[tempList.size - 1].layoutType = 2
            } else if (tempList.size == 2) {
                tempList[1].layoutType = 3
            }
            datas.addAll(1, tempList)
            adapter?.notifyDataSetChanged()
        }
    }


    /**
     * 加载数据方法
     */
    @Synchronized
    fun initData() {
        datas.clear()
        val config = AppConfigManager.getInstance()
        // Leading row at index 0, built with the value 2 in the argument position where box rows
        // pass 1. searchLocal filters out rows with infoType 2.
        datas.add(ServerInfo("", "", false, false, AddBoxAdapter.DONE, 2, 0))
        if (config.friendServers.size > 0) {
            datas.add(
                ServerInfo(
                    "",
                    LocalizedStringUtil.getString(context, R.string.box_content_10),
                    false,
                    false,
                    AddBoxAdapter.DONE,
                    0,
                    0
                )
            )
        } else {
            falseHasData()
        }
        // Position i is counted among friendServers only. With three servers, i = 0, 1 and 2 give
        // layout types 0, 1 and 2. A single server gets 3.
        for ((i, server) in config.friendServers.elements().iterator().withIndex()) {
            val layoutType = when {
                config.friendServers.size == 1 -> 3
                i == 1 -> 1
                i == config.friendServers.size - 1 -> 2
                else -> 0
            }
            datas.add(
                ServerInfo(
                    server.id,
                    "",
                    server.allowSelfAddFriend,
                    server.allowOtherAddFriend,
                    AddBoxAdapter.DONE,
                    1,
                    layoutType
                )
            )
        }

        adapter = AddBoxAdapter(this, datas)
        // Stable ids are requested on each new adapter before it is attached to content_list.
        adapter!!.setHasStableIds(true)
        content_list.adapter = adapter
        content_list.layoutManager = LinearLayoutManager(this)

        // This progress dialog stays open until one of the getRecordInfo callbacks dismisses it.
        iBaseActivity.showPGDialog(LocalizedStringUtil.getString(context, R.string.waiting))
        tempList.clear()
        // observeOn(Schedulers.io()) means both callbacks run on an io thread. Only the later
        // getRecordInfo callbacks switch to the main thread before touching the adapter.
        AkeyChatUtils.boxtalkBaseApi().create(BoxApi::class.java).requestOtherBoxInfo(config.accessToken)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({ t: ServerInfoReturn -> onOtherBoxInfoResponse(t) }, { e: Throwable -> onOtherBoxInfoError(e) })

        gone(no_result)
    }

    private fun onOtherBoxInfoError(e: Throwable) {
        falseData()
        e.printStackTrace()
        getRecordInfo()
        Log.i(TAG, "requestOtherBoxInfo failed,reason is " + e.message)
    }

    private fun onOtherBoxInfoResponse(t: ServerInfoReturn) {
        if (t.returnCode == 0) {
            // The wait-deal map is refilled from this response only, keyed by server_id, so
            // entries left from an earlier load are dropped.
            AppConfigManager.getInstance().currentWaitDealServerInfo.clear()
            if (t.list != null && t.list.size > 0) {
                tempList.add(
                    ServerInfo(
                        "",
                        LocalizedStringUtil.getString(context, R.string.box_content_5),
                        false,
                        false,
                        AddBoxAdapter.DONE,
                        0,
                        0
                    )
                )
                for (info in t.list) {
                    AppConfigManager.getInstance().currentWaitDealServerInfo[info.server_id] =
                        info
                    info.layoutType = 0
                    info.infoType = 1
                    tempList.add(info)
                }
            }
        } else {
            Log.i(
                TAG,
                "it code is " + t.returnCode + ",description is " + t.description
            )
        }
        // getRecordInfo is chained here rather than started in parallel, so record rows are
        // appended after the pending-box rows in tempList.
        getRecordInfo()
    }

    /**
     * 初始化视图
     */
    fun initView() {
        // Typing in search_input triggers searchLocal after every change. The other two watcher
        // callbacks do nothing.
        search.setOnClickListener { showSearchView() }
        search_input.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                searchLocal()
            }
        })

        back.setOnClickListener { onBackButtonClick() }
    }


    /**
     * 本地数据无结果
     */
    fun falseHasData() {
    }

    fun falseData() {
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate and setContentView for the window feature to apply.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_server)
        // Registered before initData so a RefreshBoxEvent sent during loading is received. It is
        // unregistered in onDestroy.
        EventBusUtils.register(this)
        initData()
        initView()
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: RefreshBoxEvent) {
        // Any RefreshBoxEvent rebuilds the whole list and repeats both network requests.
        initData()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen. It also drops any pending add-box info kept in
        // AppConfigManager.
        clearReqCount()
        AppConfigManager.pendingAddBoxInfo = null

    }


    /**
     * 清除其他设备请求数目
     */
    @SuppressLint("CheckResult")
    fun clearReqCount() {
        Log.i(TAG, "last_connect_req_count is ${AppConfigManager.lastConnectReqCount}")
        // A stored count of 0 skips the network call entirely. Otherwise clearReq("all") is sent,
        // and on success the count is reset and PendingBoxCountEvent(0) is broadcast.
        if (AppConfigManager.lastConnectReqCount != 0) {
            AkeyChatUtils.baseApi(true).create(BoxApi::class.java).clearReq("all")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t: ServerInfoReturn -> handleClearReqCountResponse(t) },
                    { e: Throwable -> handleClearReqCountError(e) })
        }
    }

    fun searchLocal() {
        var queryDatas: MutableList<ServerInfo>
        // Matches are found by substring of server_id in the backup list. If nothing matches,
        // no_result is shown and datas ends up empty.
        if (search_input.text !== null && search_input.text.isNotEmpty()) {
            queryDatas = forSearchList.filter { info: ServerInfo -> info.server_id.contains(search_input.text) }.toMutableList()
            when (queryDatas.isEmpty()) {
                true -> visible(no_result)
                false -> {
                    gone(no_result)
                    // Once at least one row matches, rows with an empty server_id, such as
                    // headers, are kept as well. The leading infoType 2 row is then removed. An
                    // empty query clears the list instead of showing all rows.
                    queryDatas = forSearchList.filter { info: ServerInfo -> info.server_id.contains(search_input.text) ||
                            info.server_id.isEmpty() }.toMutableList()
                    queryDatas = queryDatas.filter { info: ServerInfo -> info.infoType != 2 }.toMutableList()
                }
            }
            datas.clear()
            datas.addAll(queryDatas)

        } else {
            datas.clear()
        }
        adapter?.notifyDataSetChanged()
    }

    companion object {
        /**
         * Tag for this screen's own logs. The deletion and record logs use DealAddBoxActivity.TAG
         * instead.
         */
        val TAG: String = "AddBoxActivity"
    }


}

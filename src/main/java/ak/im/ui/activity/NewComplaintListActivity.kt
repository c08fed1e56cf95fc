/*
 * Shows a paged list of the user's complaints against one user or group, fetched over XMPP, and
 * lets the user tick several and withdraw them in one request. onCreate registers for events, then
 * initView wires the buttons, adapter, pull-to-refresh and scroll paging, and initData works out
 * the complaint id, target and jid before loading page one. queryData runs on a background thread:
 * it makes sure the complaint key is cached, requests history from a start index, decrypts each
 * item, then replaces or extends dataList on the UI thread. dataList is shared with the adapter,
 * chosenSet holds the ticked beans, and isLoading and canLoadMore gate scroll-triggered loads.
 */
package ak.im.ui.activity

import ak.crypto.AesCipher
import ak.im.doc.Base64Codec
import ak.im.event.ComplaintsChangedEvent
import ak.im.event.IdListHolder
import ak.im.event.ToastEvent
import ak.im.module.ChatMessage
import ak.im.module.NewComplaintBean
import ak.im.module.User
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.MessageManager
import ak.im.sdk.manager.UserManager
import ak.im.sdk.manager.XMPPConnectionManager
import ak.im.ui.adapter.NewComplaintListAdapter
import im.ui.view.CustomTextView
import im.ui.view.RecyclerViewItemDecoration
import ak.im.uitls.AKTools
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.Log
import ak.im.utils.StringUtils2
import ak.im.utils.TimeUtils
import app.smack.ComplainHistoryIQ
import app.smack.ComplainKeyIq
import app.res.ColorRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.gone
import app.util.visible
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.asim.protobuf.Akeychat
import com.baoyz.widget.PullRefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync

class NewComplaintListActivity : SwipeBackActivity() {

    /**
     * Created in initView around the same dataList instance, so it is null until then and every
     * list change must be followed by a notify call on it.
     */
    var newComplaintListAdapter: NewComplaintListAdapter? = null
    var currentMsg: ChatMessage? = null
    val dataList = ArrayList<NewComplaintBean>()
    /**
     * Complaint id sent with every key and history request; comes from the intent or from the
     * stored notification message.
     */
    var iq: String = ""
    /**
     * Stays true until a page returns fewer than 20 items.
     */
    var canLoadMore = true
    /**
     * Set only by the scroll listener and cleared at the end of each queryData run, so at most one
     * scroll-triggered page load is in flight; pull-to-refresh does not set it.
     */
    private var isLoading = false
    /**
     * Display name of the complained user or group, copied into every bean built by queryData.
     */
    var username: String = ""
    var target: String = ""
    var jid: String = ""
    var akeyId: String = ""

    companion object {
        val TAG = "NewComplaintListActivity"
    }

    /**
     * Holds the same bean objects as dataList, so flipping isChoose or status here changes what
     * the list rows show; uniqueness follows NewComplaintBean's equals and hashCode.
     */
    val chosenSet = HashSet<NewComplaintBean>()

    /**
     * Expects isChoose to be already flipped; it syncs the set and relabels the withdraw button,
     * e.g. three chosen beans show recalled_num with 3, none shows the plain withdraw text.
     */
    fun changeChosenBeans(bean: NewComplaintBean) {
        if (bean.isChoose) {
            chosenSet.add(bean)
        } else {
            chosenSet.remove(bean)
        }
        if (chosenSet.size == 0) {
            findViewById<CustomTextView>(ViewIds.recalled_view).setText(LocalizedStringUtil.getString(context, StringIds.lng_complain_item_withdraw))
        } else {
            findViewById<CustomTextView>(ViewIds.recalled_view).setText(LocalizedStringUtil.getString(context, StringIds.recalled_num, chosenSet.size))
        }
    }


    fun initData() {
        // Two entry modes: a stored message id, or a complaint id with target and name passed
        // directly; with neither, the activity closes.
        val messageId = intent.getStringExtra("message.prop.id") ?: ""
        iq = intent.getStringExtra("complaint_id") ?: ""
        if (messageId.isEmpty() && iq.isEmpty()) {
            Log.i(TAG, "msgId or iq is null")
            finish()
            return
        }

        if (messageId.isEmpty()) {
            target = intent.getStringExtra("complaint_target") ?: ""
            jid = intent.getStringExtra("complaint_name") ?: ""
        } else {
            // A message id wins: target, jid and the complaint id are all read from its
            // notificationBean, replacing any complaint_id extra.
            val imMessage = MessageManager.getInstance().getOneMessageByUniqueId(messageId) ?: run {
                finish()
                return
            }
            iq = imMessage.notificationBean.id
            if (iq.isEmpty()) {
                finish()
                return
            }
            target = imMessage.notificationBean.target_type
            jid = imMessage.notificationBean.receiver
        }
        Log.i(TAG, "target is $target,iq is $iq,jid is $jid")
        var name: String? = null
        // Only the target "user" is looked up as a local user, by the name part of the jid; any
        // other target is looked up as a group by simple name.
        if ("user" == target) {
            val user: User = UserManager.getInstance().getUserByNameFromLoacl(StringUtils2.getUserNameByJid(jid))
            val nickName = user.nickName
            this.akeyId = if (nickName.isEmpty() or false) "" else user.akeyId
            name = user.nickName
        } else {
            val group = GroupManager.getInstance().getGroupBySimpleName(jid)
            this.akeyId = if (group?.akeyId.isNullOrEmpty() or false) "" else group!!.akeyId
            if (null != group) {
                name = group.nickName
            }
        }
        Log.debug(TAG, "name is $name")
        this.username = name ?: ""
        // Start indexes are 1-based; 1 means a fresh first page that replaces the list.
        queryData(iq, 1)
    }

    fun initView() {
        findViewById<CustomTextView>(ViewIds.title_hint).text = LocalizedStringUtil.getString(context, StringIds.new_complaint_title)
        // Opens a new complaint against the same jid and target.
        findViewById<CustomTextView>(ViewIds.add_view).setOnClickListener { AkeyChatUtils.complaintUser(this, jid, target, false) }
        // Enters bulk mode by swapping the button row and showing checkboxes; the label reflects
        // beans still chosen from before.
        findViewById<CustomTextView>(ViewIds.bulk_view).setOnClickListener {
            findViewById<CustomTextView>(ViewIds.add_view).gone()
            findViewById<CustomTextView>(ViewIds.bulk_view).gone()
            findViewById<CustomTextView>(ViewIds.cancel_view).visible()
            findViewById<CustomTextView>(ViewIds.recalled_view).visible()
            newComplaintListAdapter?.showCheck = true
            if (chosenSet.size == 0) {
                findViewById<CustomTextView>(ViewIds.recalled_view).setText(LocalizedStringUtil.getString(context, StringIds.lng_complain_item_withdraw))
            } else {
                findViewById<CustomTextView>(ViewIds.recalled_view).setText(LocalizedStringUtil.getString(context, StringIds.recalled_num, chosenSet.size))
            }
            newComplaintListAdapter?.notifyDataSetChanged()
        }
        // Unticks each chosen bean before clearing the set so rows redraw unchecked when the
        // adapter hides the checkboxes.
        findViewById<CustomTextView>(ViewIds.cancel_view).setOnClickListener {
            findViewById<CustomTextView>(ViewIds.add_view).visible()
            findViewById<CustomTextView>(ViewIds.bulk_view).visible()
            findViewById<CustomTextView>(ViewIds.cancel_view).gone()
            findViewById<CustomTextView>(ViewIds.recalled_view).gone()
            chosenSet.forEach {
                it.isChoose = false
            }
            chosenSet.clear()
            newComplaintListAdapter?.showCheck = false
            newComplaintListAdapter?.notifyDataSetChanged()
        }
        findViewById<CustomTextView>(ViewIds.recalled_view).setOnClickListener {

            // With nothing chosen no cancel request is sent.
            if (chosenSet.size == 0) {
                return@setOnClickListener
            }
            val idSet = ArrayList<String>()
            chosenSet.forEach {
                idSet.add(it.id)
            }
            // the cancel request goes to the phone of the oldest chosen complaint
            val sendTo = chosenSet.sortedBy { it.timestamp }[0].phone
            // On return code 0 the chosen beans are marked canceled only locally and bulk mode
            // ends; on failure the selection stays and the server's description is shown.
            AKTools.cancelComplaint(sendTo, idSet, this, true) {
                if (it.result.returnCode == 0) {
                    findViewById<CustomTextView>(ViewIds.add_view).visible()
                    findViewById<CustomTextView>(ViewIds.bulk_view).visible()
                    findViewById<CustomTextView>(ViewIds.cancel_view).gone()
                    findViewById<CustomTextView>(ViewIds.recalled_view).gone()
                    chosenSet.forEach { bean ->
                        bean.status = Akeychat.ComplainStatus.canceled_VALUE
                        bean.isChoose = false
                    }

                    chosenSet.clear()
                    newComplaintListAdapter?.showCheck = false
                    newComplaintListAdapter?.notifyDataSetChanged()
                } else {
                    Log.e(TAG, "BulkCancelComplaintIQ failed ," + it)
                    getIBaseActivity().showToast(it.result.description)
                }
            }
        }
        // Starts in normal mode: add and bulk buttons shown, cancel and withdraw hidden.
        findViewById<CustomTextView>(ViewIds.add_view).visible()
        findViewById<CustomTextView>(ViewIds.bulk_view).visible()
        findViewById<CustomTextView>(ViewIds.cancel_view).gone()
        findViewById<CustomTextView>(ViewIds.recalled_view).gone()

        newComplaintListAdapter = NewComplaintListAdapter(this, dataList)

        findViewById<RecyclerView>(ViewIds.recycle_view).adapter = newComplaintListAdapter
        findViewById<RecyclerView>(ViewIds.recycle_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.recycle_view).addItemDecoration(RecyclerViewItemDecoration(this, ColorRes2.white, dip(12)))

        // Refresh reloads from start 1, which clears dataList before adding the new page.
        findViewById<PullRefreshLayout>(ViewIds.mPullRefreshLayout).setRefreshStyle(4)
        findViewById<PullRefreshLayout>(ViewIds.mPullRefreshLayout).setOnRefreshListener {
            queryData(iq, 1)
        }
        // When the last visible row is the last item, the next page starts after what is loaded,
        // e.g. 20 items loaded gives start 21.
        findViewById<RecyclerView>(ViewIds.recycle_view)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val totalItemCount = findViewById<RecyclerView>(ViewIds.recycle_view).layoutManager!!.itemCount
                val lastVisibleItem = (findViewById<RecyclerView>(ViewIds.recycle_view).layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                if (canLoadMore && !isLoading && lastVisibleItem == (totalItemCount - 1)) {
                    isLoading = true
                    queryData(iq, dataList.size + 1)
                }
            }
        })

    }

    override fun onCreate(saveInstanceState: Bundle?) {
        // Window features must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(saveInstanceState)
        setContentView(LayoutRes2.activity_new_complaint_list)
        findViewById<CustomTextView>(ViewIds.back).setOnClickListener { finish() }
        // Registering before initData means change events that arrive during the first load are
        // handled; initView runs first so the adapter exists when results are posted.
        EventBusUtils.register(this)
        initView()
        initData()
    }

    override fun onDestroy() {
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(e: IdListHolder) {
        Log.i(TAG, "NewComplaintBeanReadChangeEvent")
        dataList.forEachIndexed { index, bean ->
            if (e.id.contains(bean.id)) {
                bean.isUpdate = false
                try {
                    newComplaintListAdapter?.notifyItemChanged(index)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(e: ComplaintsChangedEvent) {
        Log.i(TAG, "RefreshComplaintEvent")
        queryData(iq, 1)
    }

    fun queryData(id: String, start: Int) {
        // Network calls run on a background thread; dataList and views are touched only inside
        // runOnUiThread.
        doAsync {
            try {
                var complaintKey = AppConfigManager.getInstance().complaintKey
                // the key is fetched once and then kept in the app config
                if (complaintKey.isNullOrEmpty()) {
                    // The key request uses this complaint id; if it fails, a toast is posted, the
                    // activity finishes and the return leaves the whole background block, skipping
                    // the final UI reset.
                    val complainKeyIq = ComplainKeyIq(id)
                    val sendIQDirectly = XMPPConnectionManager.getInstance().sendIQDirectly(complainKeyIq) as ComplainKeyIq

                    if (sendIQDirectly.getmResponse().result.returnCode == 0) {
                        AppConfigManager.getInstance().complaintKey = sendIQDirectly.getmResponse().key
                    } else {
                        Log.e(ComplaintDetailsActivity.TAG, "QueryComplaintKeyIQ failed ," + sendIQDirectly.getmResponse())
                        EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, StringIds.add_new_user_failure)))
                        finish()
                        return@doAsync
                    }
                }

                // Read again so a key stored just above is used.
                complaintKey = AppConfigManager.getInstance().complaintKey
                val iq = ComplainHistoryIQ(id, start)

                val sendIQDirectly = XMPPConnectionManager.getInstance().sendIQDirectly(iq) as ComplainHistoryIQ
                val response = sendIQDirectly.mResponse!!
                if (response.result.returnCode == 0) {
                    // Image URLs are the server base URL, then the response's download prefix,
                    // then each item's first image file.
                    var baseURL = AppConfigManager.getInstance().getBaseURL(AppConfigManager.getInstance().server)
                    baseURL = baseURL.substring(0, baseURL.length) + response.downloadPrefix
                    val cleanData = start == 1
                    val newItems = ArrayList<NewComplaintBean>()
                    for (i in 0 until response.infoCount) {
                        val portrait = baseURL + response.getInfo(i).firstImageFile
                        val strForComplaint = AKTools.getStrForComplaint(response.getInfo(i).complainType, context)
                        val date = TimeUtils.getDate(response.getInfo(i).submittime, "yyyy/MM/dd HH:mm:ss")
                        val feedBcakImageFile = response.getInfo(i).handledContent
                        var contentP: String
                        try {
                            Log.i(TAG, response.getInfo(i).content)
                            // content is encrypted with the complaint key; fall back to the raw text
                            contentP = String(AesCipher.ecbModeDecryption(Base64Codec.decode(response.getInfo(i).content, 0), Base64Codec.decode(complaintKey, 0)))

                        } catch (e: Throwable) {
                            e.printStackTrace()
                            Log.e(NewComplaintDetailsActivity.TAG, "ecbModeDecryption failed ,e is " + e.message)
                            contentP = response.getInfo(i).content
                        }

                        // isUpdate is the inverse of readed, so unread complaints are flagged;
                        // every bean also carries the key, username and akeyId.
                        newItems.add(NewComplaintBean(response.getInfo(i).phone, response.getInfo(i).submittime, response.getInfo(i).id, portrait, strForComplaint,
                                contentP, date, feedBcakImageFile, response.getInfo(i).status.number, !response.getInfo(i).readed, complaintKey!!, username, akeyId))
                    }
                    runOnUiThread {
                        if (cleanData) {
                            dataList.clear()
                        }
                        // Old size is kept so inserts are reported from the old end, e.g. 20
                        // existing and 5 new gives notifyItemRangeInserted(20, 5); a first page
                        // redraws everything instead.
                        val size = dataList.size
                        dataList.addAll(newItems)

                        if (cleanData) {
                            newComplaintListAdapter?.notifyDataSetChanged()
                        } else if (newItems.size > 0) {
                            newComplaintListAdapter?.notifyItemRangeInserted(size, newItems.size)
                        }
                    }
                    // A full page of 20 means more may follow; a shorter or empty page stops
                    // scroll paging.
                    canLoadMore = response.infoCount == 20
                } else {
                    Log.e(TAG, "QueryNewComplaintIQ failed ," + response)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Runs after success or failure, apart from the early key-failure return, clearing
            // isLoading and stopping the refresh spinner.
            runOnUiThread {
                isLoading = false
                findViewById<PullRefreshLayout>(ViewIds.mPullRefreshLayout).setRefreshing(false)
            }
        }

    }
}

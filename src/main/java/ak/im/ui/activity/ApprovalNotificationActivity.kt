/*
 * Lists approval notification messages in a paged RecyclerView with pull-to-refresh, an
 * empty-state retry view and a long-press delete menu. The presenter is created in initView and
 * answers through the MessageListView callbacks: refreshData replaces the whole adapter, and
 * addData appends a page to it. The loading flag is shared by the scroll listener and those
 * callbacks, so only one next-page request is in flight. Row buttons send the user to the details
 * screen, the opinion screen or a direct WorkflowManager operation, depending on the workflow
 * type. EventBus events remove rows while the activity lives, and the list reloads when one row is
 * left.
 */
package ak.im.ui.activity

import ak.im.module.ChatMessage
import ak.im.module.IMMessage
import ak.im.module.MsgLongClickMenuItem
import ak.im.sdk.manager.MessageManager
import ak.im.sdk.manager.SessionManager
import ak.im.sdk.manager.UserManager
import ak.im.sdk.manager.WorkflowManager
import ak.im.ui.view.ChatView
import im.ui.view.CustomTextView
import im.ui.view.MaxHeightListView
import im.ui.view.MsgLongClickMenuAdapter
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import ak.view.AKeyDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baoyz.widget.PullRefreshLayout
import ak.im.adapter.MessageListView
import ak.im.event.ChatMessageFlags
import ak.im.event.RefreshApprovalStatus
import observer.ResultObserver
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ak.im.presenter.ApprovalPresenter
import ak.im.presenter2.ApprovalNotificationPresenterImpl
import app.res.ColorRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import ak.im.schedule.Schedulers
import app.util.gone
import app.util.visible

class ApprovalNotificationActivity : SwipeBackActivity(), MessageListView {
    /**
     * Null until the first non-empty refreshData, so every adapter call here goes through a null
     * check; a new instance replaces it on each refresh.
     */
    private var adapter: ChatView? = null
    private var presenter: ApprovalPresenter? = null

    /**
     * Set true when a next page is requested. It is cleared again only by a full page of 20 (see
     * addData and refreshData), so a short page leaves paging stopped.
     */
    private var loading: Boolean = false

    /**
     * Shared instance handed to each new adapter in bindAdapterListeners; the handler always
     * returns true, so the long press is consumed.
     */
    private val longClickListener = View.OnLongClickListener { v ->
        onItemLongClick(this, v)
    }

    private fun initView() {
        val mRVApprovalNotification = ViewIds.mRVApprovalNotification
        findViewById<RecyclerView>(mRVApprovalNotification)?.layoutManager = LinearLayoutManager(this)
        // Created before loadApprovals below, because the presenter's results arrive through this
        // activity's refreshData and addData.
        presenter = ApprovalNotificationPresenterImpl(this)
        // Guarded so that a second call cannot register twice; onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        presenter?.loadApprovals()

        val mLayoutPullRefresh = ViewIds.mLayoutPullRefresh
        findViewById<PullRefreshLayout>(mLayoutPullRefresh).setRefreshStyle(4)
        findViewById<PullRefreshLayout>(mLayoutPullRefresh).setOnRefreshListener {
            onRefreshRequested(this)
        }

        findViewById<CustomTextView>(ViewIds.mTVEmpty).setOnClickListener {
            onEmptyViewClick(this, it)
        }

        findViewById<RecyclerView>(mRVApprovalNotification)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Re-read on each scroll-state change, so pages that addData appended are counted.
                val mCount: Int = findViewById<RecyclerView>(mRVApprovalNotification).layoutManager!!.itemCount
                // 最后一个可见position
                val mTotalItemCount: Int
                mTotalItemCount = (findViewById<RecyclerView>(mRVApprovalNotification).layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // 判断当前是否滑动到底部
                if (!loading && mTotalItemCount == mCount - 1) {
                    loading = true
                    presenter?.loadNextPage()
                }
            }
        })
    }

    private fun onEmptyViewClick(activity: ApprovalNotificationActivity, v: View) {
        activity.presenter?.loadApprovals()
    }

    private fun onRefreshRequested(activity: ApprovalNotificationActivity) {
        activity.presenter?.loadApprovals()
    }

    /**
     * The view's tag must be the row's ChatMessage, or the cast throws.
     */
    private fun onItemLongClick(activity: ApprovalNotificationActivity, v: View): Boolean {
        val message = v.tag as ChatMessage
        val cur = System.currentTimeMillis()
        buildLongClickMenu(message).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ResultObserver<ArrayList<MsgLongClickMenuItem>>() {
                    // Only the first emission builds and shows the dialog; later emissions would
                    // be merged into the same adapter. loadLongClickMenuItems emits once, so one
                    // dialog is shown per long press.
                    var arrayAdapter: MsgLongClickMenuAdapter? = null
                    override fun onNext(menus: ArrayList<MsgLongClickMenuItem>) {
                        Log.i(TAG, "check time:" + (System.currentTimeMillis() - cur))
                        if (arrayAdapter == null) {
                            arrayAdapter = MsgLongClickMenuAdapter(activity.context, menus)
                            val listView = MaxHeightListView(activity.context)
                            listView.overScrollMode = View.OVER_SCROLL_NEVER
                            listView.adapter = arrayAdapter
                            listView.divider = activity.resources.getDrawable(ColorRes2.transparent_absolute)
                            listView.dividerHeight = 0
                            val dialog = AKeyDialog(activity.context)
                                    .setContentView(listView)
                                    .setViewWidth(236).setCanceledOnTouchOutside(true)
                            listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, which, id ->
                                onMenuItemClick(message, dialog, activity, parent, view, which, id)
                            }
                            dialog.setPositiveButton(LocalizedStringUtil.getString(activity.context, StringIds.cancel)) { view ->
                                onCancelClick(dialog, view)
                            }
                            dialog.show()
                        } else {
                            arrayAdapter!!.addMenu(menus)
                        }
                    }

                    private fun onMenuItemClick(tmsg: ChatMessage, dialog: AKeyDialog, activity: ApprovalNotificationActivity, parent: AdapterView<*>, view: View, which: Int, id: Long) {
                        // Menu rows carry their MsgLongClickMenuItem as tag; the op type, not the
                        // clicked position, selects the action.
                        val itemTag = view.tag as MsgLongClickMenuItem
                        val it: Int = itemTag.getmOpType()
                        Log.i(TAG, "which it:" + which)
                        dialog.dismiss()
                        // 6 is the delete code put into the menu by loadLongClickMenuItems.
                        if (6 == it) {
                            val akSession = SessionManager.getInstance().getAKSession(tmsg.`with`)
                            // Uses the stored session's id when it exists and is non-empty, else
                            // builds one from the message's peer.
                            val sessionId: String = if (akSession == null || TextUtils.isEmpty(akSession.sessionId)) {
                                SessionManager.getInstance().generateSessionID(tmsg.`with`)
                            } else akSession.sessionId
                            // A sequence number below 1 is refreshed from the stored copy with the
                            // same uniqueId before deciding how to delete.
                            if (tmsg.getmSeqNO() < 1) {
                                val msg = MessageManager.getInstance().getOneMessageByUniqueId(tmsg.uniqueId)
                                if (null != msg) {
                                    tmsg.setmSeqNO(msg.getmSeqNO())
                                }
                            }
                            val seqNoLis = ArrayList<Long>()
                            seqNoLis.add(tmsg.getmSeqNO())
                            Log.i(TAG, "delete-singleChatMsg,session id:" + sessionId + ",seqNo:" + tmsg.getmSeqNO())
                            // With no usable sequence number the server is not contacted: history,
                            // attachment and session summary are cleaned locally and the row is
                            // removed at once. Otherwise the row is removed only after the server
                            // reports success.
                            if (tmsg.getmSeqNO() < 1) {
                                MessageManager.getInstance().delChatHisById(tmsg.id)
                                MessageManager.getInstance().deleteChatMessageAttachment(tmsg)
                                SessionManager.getInstance().updateSessionLastMsgWhenDelLastMsg(tmsg)
                                // Rows are keyed by workflow id, not message id.
                                activity.adapter?.deleteItemById(tmsg.approvalNoticeInfo.workflowid)
                            } else {
                                activity.deleteMessageInServer(sessionId, seqNoLis, tmsg.approvalNoticeInfo.workflowid)
                            }
                        }
                    }

                    private fun onCancelClick(dialog: AKeyDialog, view: View) {
                        dialog.dismiss()
                    }
                })
        Log.d(TAG, "message content long click, return true")
        return true
    }

    private fun buildLongClickMenu(msg: ChatMessage): Observable<ArrayList<MsgLongClickMenuItem>> {
        // A fresh array per long press, so items from earlier presses never carry over.
        val opItems = SparseArray<MsgLongClickMenuItem>()
        opItems.clear()
        // The body runs on subscription, which onItemLongClick moves to the io scheduler.
        return Observable.create {
            loadLongClickMenuItems(this, opItems, it)
        }
    }

    private fun loadLongClickMenuItems(activity: ApprovalNotificationActivity, opItems: SparseArray<MsgLongClickMenuItem>, subscriber: ObservableEmitter<ArrayList<MsgLongClickMenuItem>>) {
        // 6 is the "delete local" menu operation
        val delete = 6
        opItems.put(delete, MsgLongClickMenuItem(delete, LocalizedStringUtil.getString(activity.context, StringIds.delete_local)))
        // SparseArray iterates in ascending key order, so the menu order follows the op codes, not
        // insertion order.
        val menuItems = ArrayList<MsgLongClickMenuItem>(opItems.size())
        for (i in 0 until opItems.size()) {
            menuItems.add(opItems[opItems.keyAt(i)])
        }
        Log.i(TAG, "check thread-normal:" + Thread.currentThread().name)
        subscriber.onNext(menuItems)
        subscriber.onComplete()
    }

    private fun onBackClick(activity: ApprovalNotificationActivity, it: View) {
        activity.finish()
    }

    private fun onEmptyRetryClick(activity: ApprovalNotificationActivity, it: View) {
        activity.presenter?.loadApprovals()
    }

    /**
     * Must be called for every new ChatView, because refreshData discards the old adapter together
     * with its listeners.
     */
    private fun bindAdapterListeners(adapter: ChatView?) {
        adapter?.let {
            it.setClickListener { v ->
                onItemClick(this, v)
            }
            it.setOnAgreeClickListener { v ->
                onAgreeClick(this, v)
            }
            it.setOnRejectCLickListener { v ->
                onRejectClick(this, v)
            }
            it.setContentOnLongClickListener(longClickListener)
        }
    }

    private fun onItemClick(activity: ApprovalNotificationActivity, view: View) {
        // Row tags are ChatMessage, while the agree and reject buttons carry the
        // ApprovalNoticeInfo itself.
        val message = view.tag as ChatMessage
        val info = message.approvalNoticeInfo
        activity.openApprovalDetails(info)
    }

    private fun onAgreeClick(activity: ApprovalNotificationActivity, v: View) {
        val info = v.tag as IMMessage.ApprovalNoticeInfo<*>
        // An unknown workflow definition makes agree do nothing, while reject in the same case
        // still opens the opinion screen.
        val workflow = WorkflowManager.getInstance().getBaseWorkflowById(info.workflowdefineid)
        workflow?.let {
            when {
                it.isDocApprovalAndSignature() -> {
                    activity.openApprovalDetails(info)
                }
                it.is61Suo() -> {
                    // A null workflow id is passed on as an empty string.
                    WorkflowManager.getInstance().doOperateForApproval(info.workflowid
                            ?: "", "accept", activity.iBaseActivity, false)
                }
                else -> {
                    activity.openApprovalOpinion(v, "accept")
                }
            }
        }
    }

    private fun onRejectClick(activity: ApprovalNotificationActivity, v: View) {
        val info = v.tag as IMMessage.ApprovalNoticeInfo<*>
        val workflow = WorkflowManager.getInstance().getBaseWorkflowById(info.workflowdefineid)
        when {
            workflow?.is61Suo() == true -> {
                WorkflowManager.getInstance().doOperateForApproval(info.workflowid
                        ?: "", "reject", activity.iBaseActivity, false)
            }
            else -> {
                activity.openApprovalOpinion(v, "reject")
            }
        }
    }

    /**
     * Status "processing" wins. Otherwise a notice written by someone else is "cced" and one
     * written by the current user is "created". Example: status "done" with author "bob" viewed by
     * "alice" gives "cced".
     */
    private fun openApprovalDetails(info: IMMessage.ApprovalNoticeInfo<*>) {
        var approvalType = "created"
        if (info.status == "processing") {
            approvalType = "processing"
        } else if (UserManager.getInstance().userMe.name != info.author) {
            approvalType = "cced"
        }
        val it = Intent()
        it.setClass(this, ApprovalDetailsActivity::class.java)
        it.putExtra("workflowidBundleKey", info.workflowid)
        it.putExtra("EXTRA_APPROVAL_TYPE", approvalType)
        startActivity(it)
    }

    private fun openApprovalOpinion(view: View, operatorType: String) {
        val info = view.tag as IMMessage.ApprovalNoticeInfo<*>
        // Holds the author's and the current user's names, passed on as EXTRA_TURN_OVER_BLOCK.
        val turnOverBlock = ArrayList<String>()
        turnOverBlock.add(info.author)
        turnOverBlock.add(UserManager.getInstance().userMe.name)
        val it = Intent()
        it.setClass(this, ApprovalOpinionActivity::class.java)
        it.putExtra("EXTRA_OPERATOR_TYPE", operatorType)
        it.putExtra("workflowidBundleKey", info.workflowid)
        it.putStringArrayListExtra("EXTRA_TURN_OVER_BLOCK", turnOverBlock)
        startActivity(it)
    }

    override fun addData(chatMessageList: List<ChatMessage>?): MutableList<ChatMessage>? {
        // True for both null and empty input; the adapter is left untouched and null stays null.
        if (chatMessageList?.isEmpty() != false) {
            Log.w(TAG, "ApprovalList is null cancel update")
            return chatMessageList.mutable()
        }
        adapter?.addData(chatMessageList)
        // A page under 20 leaves loading true, which ends paging. Example: 15 rows are appended
        // and no further loadNextPage is sent.
        if (chatMessageList.size < 20) {
            return chatMessageList.mutable()
        }
        this@ApprovalNotificationActivity.loading = false
        return chatMessageList.mutable()
    }

    override fun deleteMessage(chatMessage: ChatMessage) {
        this.adapter?.deleteItemById(chatMessage.approvalNoticeInfo.workflowid)
    }

    override fun notifyDataChanged() {
        adapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, hence before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_approval_notice)
        findViewById<ImageView>(ViewIds.mIVBack).setOnClickListener {
            onBackClick(this, it)
        }
        initView()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: RefreshApprovalStatus) {
        // The adapter removes by workflow id. Reaching one remaining row triggers a full reload
        // from the presenter.
        adapter?.deleteItemById(event.workFlowId)
        if (adapter != null && adapter!!.itemCount == 1) {
            presenter?.loadApprovals()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(flags: ChatMessageFlags) {
        // Only flag changes on messages whose sender starts with "notification_workflow" touch
        // this list.
        if (!flags.message.from.startsWith("notification_workflow")) {
            return
        }
        // This path removes by sequence number, unlike the workflow-id removal above.
        this.adapter?.deleteItemBySeqNO(flags.message.getmSeqNO())
        if (adapter != null && adapter!!.itemCount == 1) {
            presenter?.loadApprovals()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, not only on first display.
        presenter?.clearUnread()
    }

    override fun refreshData(chatMessageList: List<ChatMessage>?): MutableList<ChatMessage>? {
        val mLayoutPullRefresh = ViewIds.mLayoutPullRefresh
        // Stopped first, so both the empty and the non-empty branch end the pull-to-refresh
        // spinner.
        findViewById<PullRefreshLayout>(mLayoutPullRefresh).setRefreshing(false)
        if (chatMessageList?.isEmpty() != false) {
            Log.w(TAG, "empty list")
            findViewById<RecyclerView>(ViewIds.mRVApprovalNotification).gone()
            val mTVEmpty = ViewIds.mTVEmpty
            findViewById<CustomTextView>(mTVEmpty).visible()
            // Replaces the click listener set in initView with one that has the same effect.
            findViewById<CustomTextView>(mTVEmpty).setOnClickListener {
                onEmptyRetryClick(this, it)
            }
            return chatMessageList.mutable()
        }
        Log.i(TAG, "set pull refresh visible")
        findViewById<CustomTextView>(ViewIds.mTVEmpty).gone()
        findViewById<PullRefreshLayout>(mLayoutPullRefresh).visible()
        // Only an exact page of 20 re-enables paging; a shorter first page leaves loading
        // unchanged.
        if (chatMessageList.size == 20) {
            this@ApprovalNotificationActivity.loading = false
        }
        // A fresh adapter replaces the old one, so pages appended earlier are dropped on each
        // refresh.
        adapter = ChatView(this, chatMessageList)
        bindAdapterListeners(adapter)
        val mRVApprovalNotification = ViewIds.mRVApprovalNotification
        findViewById<RecyclerView>(mRVApprovalNotification)?.adapter = adapter
        findViewById<RecyclerView>(mRVApprovalNotification).visible()
        return chatMessageList.mutable()
    }

    override fun onStart() {
        super.onStart()
        finishWhenUnSe()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the guarded register in initView; presenter teardown follows.
        EventBus.getDefault().unregister(this)
        presenter?.destroy()
    }

    /**
     * The server call runs on io and the result is handled on the main thread. Anything other than
     * "success" shows a toast and keeps the row, which is keyed by workFlowId.
     */
    fun deleteMessageInServer(sessionId: String, seqNos: List<Long>, workFlowId: String) {
        Observable.create<String> { emitter ->
            emitter.onNext(MessageManager.getInstance().delSingleChatMsgToServer(sessionId, seqNos))
            emitter.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ResultObserver<String>() {
                    override fun onNext(result: String) {
                        if ("success" != result) {
                            iBaseActivity.showToast(StringIds.delete_failed)
                            return
                        }
                        adapter?.deleteItemById(workFlowId)
                    }
                })
    }

    companion object {
        /**
         * A mutable var, shared by every log line in this class.
         */
        var TAG = "ApprovalNotificationActivity:"
    }
}

/** The same list when it may be changed (the presenter's own), else a copy. */
@Suppress("UNCHECKED_CAST")
private fun List<ChatMessage>?.mutable(): MutableList<ChatMessage>? = this?.let { it as? MutableList<ChatMessage> ?: it.toMutableList() }

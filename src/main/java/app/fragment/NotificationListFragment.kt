/*
 * Shows one category of notification messages in a paged list, and lets the user accept, reject,
 * delete, open or withdraw each entry. A presenter loads pages into refreshData and addData, and a
 * request handler acts on accept and reject. Both are created in initViews after the view exists.
 * EventBus subscribers keep the list in step with changes made elsewhere, through delete, insert
 * and reload events. A second flow runs a verification-code dialog for withdrawing a complaint. It
 * keeps its state in the iq, req, num and disposable fields and in a shared per-id timestamp map,
 * so a reopened dialog continues a running countdown.
 */
package app.fragment

import app.util.gone
import app.util.visible
import ak.im.event.ChatMessageFlags
import ak.im.event.FriendLimitTidyUpEvent
import ak.im.event.MessageContainer
import ak.im.event.MessageDetails
import ak.im.event.StringFlagPair
import ak.im.event.ToastEvent
import ak.im.event.UserCount
import observer.ResultObserver
import ak.im.presenter.ChatRequestListener
import ak.im.presenter.NotificationListView as NotificationListPresenter
import ak.im.R
import ak.im.rx.RxTransformers
import app.ui.adapter.NotificationListAdapter
import ak.im.adapter.FriendRequestView
import ak.im.adapter.NotificationListView
import ak.im.module.ChatMessage
import ak.im.module.ComplaintCodeTime
import ak.im.module.User
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.MessageManager
import ak.im.sdk.manager.NoticeManager
import ak.im.sdk.manager.NotificationManger
import ak.im.sdk.manager.SessionManager
import ak.im.sdk.manager.UserManager
import ak.im.sdk.manager.XMPPConnectionManager
import ak.im.ui.activity.ApprovalNotificationActivity
import ak.im.ui.activity.BaseFragment
import ak.im.ui.activity.IBaseActivity
import ak.im.ui.activity.IBaseActivityHolder
import ak.im.ui.activity.NotificationDetailsActivity
import im.ui.view.CustomTextView
import im.ui.view.LinearLayoutManagerWithScrollTop
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.StringUtils2
import ak.presenter.impl.HandleNotificationImpl
import ak.presenter.impl.NotificationPresenterImpl
import app.smack.CanceledComplainIq
import app.smack.CanceledComplainReqIdIq
import ak.view.AKeyDialog
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.asim.protobuf.Akeychat
import com.baoyz.widget.PullRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jivesoftware.smack.packet.Stanza
import java.util.concurrent.TimeUnit

class NotificationListFragment : BaseFragment(), NotificationListView , FriendRequestView{


    /**
     * Called when a friend request has been handled. It drops the entry locally, then posts a
     * ChatMessageFlags event built with true so that other subscribers can react to the handled
     * message.
     */
    override fun handleFriendRequestResult(chatMessage: ChatMessage, type: String) {
        adapter?.deleteChatMessage(chatMessage)
        EventBusUtils.sendEvent(ChatMessageFlags(chatMessage, true))
    }


    /**
     * The argument key written here must match the one read in onCreateView. A fragment not built
     * through newInstance has no type and falls back to the "all" type.
     */
    companion object FACTORY {
        fun newInstance(type : String): NotificationListFragment {
            val bundle = Bundle()
            bundle.putString("bundle_notification_type_key", type)
            val notificationFragment = NotificationListFragment()
            notificationFragment.arguments = bundle
            return notificationFragment
        }
    }

    /**
     * Replaced with a new instance on every full refresh, and null until the first non-empty load.
     * All adapter calls are null-safe, so events that arrive before that are ignored.
     */
    private var adapter: NotificationListAdapter? = null
    private var presenter : NotificationListPresenter? = null
    private var handleNotification : ChatRequestListener? = null
    /**
     * Guards the scroll listener against duplicate next-page requests. It is set on reaching the
     * bottom and cleared only when a page of exactly ten items arrives.
     */
    private var isLoadingMore : Boolean = false
    private var notificationListType:String? = null
    private var layoutManager: LinearLayoutManager? = null

    /**
     * Points at the error label of the most recently opened complaint dialog. It is replaced each
     * time cancelComplaint runs.
     */
    var codeErrorHint: TextView?= null
    /**
     * Holds the number shown in the complaint dialog. onWithdrawClick sets it just before
     * cancelComplaint reads it.
     */
    var phone = ""

    /**
     * Holds the running countdown subscription. Keeping it lets resetVerifyButton stop the ticker
     * when the dialog closes or the count ends.
     */
    private var disposable: io.reactivex.disposables.Disposable? = null

    /**
     * Counts down the remaining seconds, shared between startCountdown and its background map
     * step.
     */
    private var num: Int = 10

    /**
     * Appends a next page. A null or empty page, or one shorter than ten items, returns early with
     * isLoadingMore still true. After that, scrolling to the bottom never asks for another page. A
     * full page of ten clears the flag so that the next bottom scroll loads more.
     */
    override fun addData(chatMessageList: MutableList<ChatMessage>?) : MutableList<ChatMessage>? {
        if(chatMessageList == null || chatMessageList.isEmpty()){
            Log.w("NotificationListFragment","NotificationList is null cancel update")
            return chatMessageList
        }
        adapter?.addData(chatMessageList)
        if(chatMessageList.size < 10){
            return chatMessageList
        }
        isLoadingMore = false
        return chatMessageList
    }

    override fun deleteMessageInList(chatMessage: ChatMessage) {
        adapter?.deleteChatMessage(chatMessage)
    }

    /**
     * Assumes the host activity implements IBaseActivityHolder; any other host fails with a cast
     * exception.
     */
    override fun getIBaseActivity(): IBaseActivity {
        return (activity as IBaseActivityHolder).iBaseActivity
    }

    /**
     * Logs an error on a missing type but still returns the "all" type, so the presenter always
     * receives a value.
     */
    override fun getNotificationListType(): String {
        if(TextUtils.isEmpty(notificationListType)){
            Log.e("NotificationListFragment","mNotificationListType is empty")
        }
        return notificationListType?: "type_notification_fragment_all"
    }

    override fun notifyDataChanged() {
        adapter?.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_notification_list,container,false)
        // The type is read here, before onViewCreated, so it is set by the time initViews creates
        // the presenter and loads.
        notificationListType = arguments?.getString("bundle_notification_type_key")
        return root
    }

    /**
     * The bus is registered in onStart and unregistered only in onDestroy, so events keep arriving
     * while the fragment is stopped.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    /**
     * Reacts only to messages whose sender starts with the friends-and-rooms notification prefix.
     * A muted flag removes the entry. If only one item is left afterwards, the first page is
     * reloaded. A starred flag inserts the message at the top when the presenter says it belongs
     * to this list type. The list jumps to position 0 only if the user was already within the
     * first two rows, for example first visible position 0 or 1, so a deeper scroll position is
     * kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(msgFlag : ChatMessageFlags){
        if(!msgFlag.message.from.startsWith("notification_friendsandmucrooms"))
            return
        if(msgFlag.muted){
            Log.d("NotificationListFragment","receive a message delete event current page type ${getNotificationListType()}")
            adapter?.deleteChatMessage(msgFlag.message)
            if(adapter?.itemCount == 1){
                presenter?.loadNotifications()
            }
        }else if(msgFlag.starred){
            presenter?.run {
                if(!isCurrentPageMsg(msgFlag.message)) return
                adapter?.addMessageInTop(msgFlag.message)
                if((layoutManager?.findFirstVisibleItemPosition() ?: -1) < 2){
                    this@NotificationListFragment.view?.findViewById<RecyclerView>(R.id.mRVNotification)?.scrollToPosition(0)
                }
            }

        }
    }

    /**
     * Unread state is cleared both on resume and on pause, so messages that arrive while the page
     * is showing are also marked as seen.
     */
    override fun onPause() {
        super.onPause()
        clearUnreadState()
    }

    override fun onResume() {
        super.onResume()
        clearUnreadState()
    }

    override fun onStart() {
        super.onStart()
        EventBusUtils.register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun clearUnreadState(){
        presenter?.clearUnread()
        NoticeManager.getInstance().clearNotificationMessageNotify()
    }

    /**
     * Replaces the whole list with a fresh first page. It returns at once if the view is gone.
     * Otherwise it always stops the pull-to-refresh spinner. An empty or null list hides the
     * RecyclerView and shows the clickable empty hint instead. A non-empty list builds a new
     * adapter, which drops any items added earlier, and rewires the row listeners.
     */
    override fun refreshData(chatMessageList: MutableList<ChatMessage>?): MutableList<ChatMessage>? {
        if (view == null) return chatMessageList
        requireView().findViewById<PullRefreshLayout>(R.id.mPullRefreshLayout).setRefreshing(false)
        if(chatMessageList == null || chatMessageList.isEmpty()){
            Log.w("NotificationListFragment","empty list")
            (requireView().findViewById<RecyclerView>(R.id.mRVNotification)).gone()
            requireView().findViewById<CustomTextView>(R.id.mTVEmptyHint).visible()
            requireView().findViewById<CustomTextView>(R.id.mTVEmptyHint).setOnClickListener {
                reloadOnEmptyClick(it)
            }
            return chatMessageList
        }
        Log.i("NotificationListFragment","set pull refresh visible")
        requireView().findViewById<CustomTextView>(R.id.mTVEmptyHint).gone()
        requireView().findViewById<PullRefreshLayout>(R.id.mPullRefreshLayout).visible()
        // Only a full first page of ten re-enables paging. A shorter page means there is nothing
        // more to fetch.
        if(chatMessageList.size == 10){
            isLoadingMore = false
        }
        adapter = NotificationListAdapter(context,chatMessageList)
        bindAdapterListeners(adapter)
        requireView().findViewById<RecyclerView>(R.id.mRVNotification)?.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.mRVNotification).visible()
        return chatMessageList
    }

    /**
     * The layout manager is stored in a field because the starred-event handler reads its first
     * visible position. The presenter and request handler are created before the first load, which
     * calls back into refreshData.
     */
    private fun initViews() {

        layoutManager = LinearLayoutManagerWithScrollTop(context)
        requireView().findViewById<RecyclerView>(R.id.mRVNotification)?.layoutManager = layoutManager
        presenter = NotificationPresenterImpl(this)
        handleNotification = HandleNotificationImpl(context,this)
        // Registers with the default bus only if not already registered, because onStart may have
        // registered this fragment first.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
        presenter?.loadNotifications()
        requireView().findViewById<PullRefreshLayout>(R.id.mPullRefreshLayout).setRefreshStyle(4)
        requireView().findViewById<PullRefreshLayout>(R.id.mPullRefreshLayout).setOnRefreshListener {
            reloadOnRefresh()
        }
        requireView().findViewById<CustomTextView>(R.id.mTVEmptyHint).setOnClickListener {
            reloadFromEmptyHint(it)
        }
        // Paging is triggered when a scroll settles with the last item visible and no load is
        // pending. With 10 items, lastVisibleItemPosition 9 equals itemCount - 1, so loadNextPage
        // runs once until a full page resets the flag.
        requireView().findViewById<RecyclerView>(R.id.mRVNotification)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val notificationList = requireView().findViewById<RecyclerView>(R.id.mRVNotification)
                val itemCount: Int = notificationList.layoutManager!!.itemCount
                val lastVisibleItemPosition: Int = (requireView().findViewById<RecyclerView>(R.id.mRVNotification)
                        .layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                if(!isLoadingMore && lastVisibleItemPosition == itemCount - 1){
                    isLoadingMore = true
                    presenter?.loadNextPage()
                }

            }


        })

    }


    private fun reloadFromEmptyHint(it : View) {
        presenter?.loadNotifications()
    }

    /**
     * Skips the progress dialog when detached, since getIBaseActivity would fail without an
     * activity. The dialog is dismissed in the MessageDetails handler.
     */
    override fun showLoading() {
        if(activity != null){
            getIBaseActivity().showPGDialog(R.string.please_wait)
        }
    }

    /**
     * When a user count event reports 2 for someone other than the assistant account, the chat
     * with that user opens after a two-second delay and the hosting activity finishes. Other
     * counts do nothing. bindAutoDispose ties the timer to this fragment's lifecycle.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(uc: UserCount) {
        val user = uc.user ?: return
        if (AkeyChatUtils.isAKeyAssistant(user.jid)) return
        when (uc.count) {
            2 -> io.reactivex.Observable.timer(2, TimeUnit.SECONDS).compose(RxTransformers.applyObservableAsync())
                    .`as`(bindAutoDispose())
                    .subscribe { openChatAfterDelay(user, it) }
            else -> {
            }
        }
    }

    private fun reloadOnRefresh() {
        presenter?.loadNotifications()
    }

    private fun openChatAfterDelay(user: User, t: Long?) {
        AkeyChatUtils.startChatActivity(activity,user.jid,null,"single",null)
        finishActivity()
    }

    private fun reloadOnEmptyClick(v: View) {
        presenter?.loadNotifications()
    }

    /**
     * Rebinds every row action on each new adapter. Rows carry their ChatMessage in the view tag,
     * which every handler below casts back.
     */
    private fun bindAdapterListeners(mAdapter : NotificationListAdapter?) {
        mAdapter?.run {
           setItemClickListener { v -> onItemClick(v) }
           setOnAgreeClickListener{v -> onAgreeClick(v)}
           setOnRejectCLickListener { v -> onRejectClick(v) }
            setOnDeleteClickListener {v -> onDeleteClick(v)}
            setWithdrawClickListener{ v -> onWithdrawClick(v) }
        }
    }

    /**
     * Checks run in order. The off-server mode shows a dialog and stops. A full contact list opens
     * an alert whose confirm button goes to the main screen and posts a tidy-up event. Only when
     * both checks pass is the request accepted.
     */
    private fun onAgreeClick(it: View) {
        if (AppConfigManager.getInstance().isOffServerModel) {
            AkeyChatUtils.showServerOffDialog(getIBaseActivity().context)
            return
        }
        if (!AppConfigManager.getInstance().isWithinScopeOfMaxNum(UserManager.getInstance().contactCount)) {
            getIBaseActivity().showAlertDialog(getString(R.string.friend_num_hint, AppConfigManager.getInstance().limitNumForFriend),

                    LocalizedStringUtil.getString(context, R.string.do_delete),
                    LocalizedStringUtil.getString(context, R.string.cancel),

                    { v -> onFriendLimitConfirm(v) },

                    { v -> onFriendLimitCancel(v) })
            return
        }
        val chatMessage = it.tag as ChatMessage
        handleNotification?.accept(chatMessage)
    }

    private fun onFriendLimitConfirm(v: View) {
        getIBaseActivity().dismissAlertDialog()
        AkeyChatUtils.switchToMainActivity(activity)
        EventBusUtils.sendEvent(FriendLimitTidyUpEvent())
    }

    private fun onFriendLimitCancel(v: View) {
        getIBaseActivity().dismissAlertDialog()
    }

    /**
     * Rejecting has the off-server check but no contact limit check, because it adds no contact.
     */
    private fun onRejectClick(it:View) {
        if (AppConfigManager.getInstance().isOffServerModel) {
            AkeyChatUtils.showServerOffDialog(getIBaseActivity().context)
            return
        }
        val chatMessage = it.tag as ChatMessage
        handleNotification?.reject(chatMessage)
    }

    private fun onDeleteClick(v: View) {
        deleteMessage(v.tag as ChatMessage)
    }

    /**
     * Resolves the session id from the existing session, or generates one when none exists or its
     * id is empty. A sequence number below 1 is first refreshed from the stored copy of the
     * message. If it is still below 1, the message is treated as local only: it is deleted from
     * history, the session's last message is updated, and the row is removed. Otherwise the server
     * deletion runs first.
     */
    private fun deleteMessage(chatMessage: ChatMessage){
        val mySession = SessionManager.getInstance().getAKSession(chatMessage.with)
        val sessionID = if (TextUtils.isEmpty(mySession?.sessionId)) {
            SessionManager.getInstance().generateSessionID(chatMessage.with)
        } else {
            mySession!!.sessionId
        }

        if (chatMessage.getmSeqNO() < 1) {
            val msgInDB = MessageManager.getInstance().getOneMessageByUniqueId(chatMessage.uniqueId)
            if (msgInDB != null) {
                chatMessage.setmSeqNO(msgInDB.getmSeqNO())
            }
        }

        val list = ArrayList<Long>()
        list.add(chatMessage.getmSeqNO())
        Log.i(ApprovalNotificationActivity.TAG, "delete-singleChatMsg,session id:$sessionID,seqNo:${chatMessage.getmSeqNO()}")

        if (chatMessage.getmSeqNO() < 1) {//本地消息
            MessageManager.getInstance().delChatHisById(chatMessage.id)
            SessionManager.getInstance().updateSessionLastMsgWhenDelLastMsg(chatMessage)
            adapter?.deleteChatMessage(chatMessage)
        } else {
            deleteSingleChatMessage(sessionID, list, chatMessage)
        }
    }

    /**
     * Runs the blocking server delete on the io scheduler and handles the result on the main
     * thread. The row is removed only when the result string is exactly "success"; any other value
     * shows a delete-failed toast and keeps the row.
     */
    private fun deleteSingleChatMessage(sessionID: String, list: ArrayList<Long>, chatMessage: ChatMessage) {
        io.reactivex.Observable.create<String> {
            deleteMessagesOnServer(sessionID, list, it)
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).`as`(bindAutoDispose()).subscribe(object : ResultObserver<String>() {
            override fun onNext(s: String) {
                if (s != "success") {
                    showToast(StringUtils2.getStrByResId(R.string.delete_failed))
                    return
                }
                adapter?.deleteChatMessage(chatMessage)
            }
        })
    }

    private fun deleteMessagesOnServer(sessionID: String, list: ArrayList<Long>, it: io.reactivex.ObservableEmitter<String>) {
        val result = MessageManager.getInstance().delSingleChatMsgToServer(sessionID, list)
        it.onNext(result)
        it.onComplete()
    }

    /**
     * Uses the notification's first phone if it is present, otherwise the current user's phone.
     * The value is stored in the phone field so that cancelComplaint can show it.
     */
    private fun onWithdrawClick(it: View) {
        val chatMessage = it.tag as ChatMessage
        this.phone = if (chatMessage.notificationBean.first_phone.isEmpty()) {
            UserManager.getInstance().userMe.phone
        } else {
            chatMessage.notificationBean.first_phone
        }
        cancelComplaint(chatMessage.notificationBean.id)
    }


    /**
     * Friend-deleted notifications do nothing on click. Other messages are handed over through
     * NotificationManger's shared field, not an intent extra, before the details screen opens.
     */
    private fun onItemClick(it : View) {
        val chatMessage = it.tag as ChatMessage

        //友圈及群聊删除主动删除通知不再传递显示列表
        if(chatMessage.notificationBean != null && chatMessage.notificationBean.notificationType == "friendsandmucrooms_notification.friend_deleted"){
            return
        }
        NotificationManger.instance.notificationChatMsg = chatMessage
        startActivity(Intent(activity, NotificationDetailsActivity::class.java))
    }

    /**
     * iq holds the complaint id of the open dialog. req holds the request id the server returned
     * for the code request, and stays empty until one arrives.
     */
    var iq = ""
    var req = ""

    /**
     * Opens the verification-code dialog for one complaint id and resets req. If a code was
     * requested for this id at most 59 seconds ago, the cached req is restored and the button
     * resumes counting. For example, 20,500 ms elapsed gives 20 whole seconds, so the countdown
     * resumes from 40. Older entries are removed from the map. Dismissing the dialog in any way
     * stops the countdown.
     */
    @SuppressLint("CheckResult")
    fun cancelComplaint(id: String) {
        this.iq = id
        this.req = ""
        val dialog = AKeyDialog(this.context)
        val view = layoutInflater.inflate(R.layout.complaint_submit_layout, null)

        val btn = view.findViewById<TextView>(R.id.btn)
        val code = view.findViewById<EditText>(R.id.code)
        val phoneNum = view.findViewById<TextView>(R.id.phone)
        phoneNum.text = "${LocalizedStringUtil.getString(context, R.string.ca_phone)}$phone"

        btn.setOnClickListener(::sendCancelComplaint)

        dialog.setOnDismissListener { di -> onCodeDialogDismiss(btn, di) }

        if (AppConfigManager.getInstance().complaintCodeTimeHashMap.containsKey(iq)) {
            val comTime = AppConfigManager.getInstance().complaintCodeTimeHashMap[iq]
            val countTime: Long = System.currentTimeMillis() - comTime!!.time
            if (countTime <= 59 * 1000) {
                req = comTime.req
                startCountdown(btn, 60 - (countTime / 1000).toInt())
            } else {
                AppConfigManager.getInstance().complaintCodeTimeHashMap.remove(iq)
            }
        }

        val submit = view.findViewById<Button>(R.id.submit)
        submit.setOnClickListener { v: View -> submitComplaintCode(code, dialog, v) }

        val cancel = view.findViewById<TextView>(R.id.cancel)
        cancel.setOnClickListener { v: View -> closeDialog(dialog, v) }
        codeErrorHint = view.findViewById<TextView>(R.id.error_hint)
        codeErrorHint.gone()


        dialog.setContentView(view)
        dialog.setViewWidth(270)
        dialog.show()
    }

    /**
     * Starts a full 60-second countdown and stores a timestamp entry with an empty req before the
     * request is sent, so a reopened dialog resumes even if the reply never comes. A non-zero
     * return code shows the server's description. A zero code with a request id stores that id
     * both in the cached entry and in req. A zero code without an id, or a transport error, shows
     * a generic failure toast.
     */
    @SuppressLint("CheckResult")
    private fun sendCancelComplaint(v: View) {
        val btn = v as TextView
        startCountdown(btn)
        val complaint = ComplaintCodeTime(System.currentTimeMillis(), "", iq)
        AppConfigManager.getInstance().complaintCodeTimeHashMap[iq] = complaint
        XMPPConnectionManager.getInstance().sendIQWithRx(CanceledComplainReqIdIq(iq))
            .map { s: Stanza -> (s as CanceledComplainReqIdIq).getmResponse() }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ canceledComplainReqIdResponse: Akeychat.CanceledComplainReqIDResponse ->
                val returnCodeDescription = canceledComplainReqIdResponse.result
                if (returnCodeDescription.returnCode != 0) {
                    Log.i(
                        "NotificationListFragment", "cancelComplaint failed code is "
                                + returnCodeDescription.returnCode + ",des is " + returnCodeDescription.description
                    )
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(returnCodeDescription.description))
                } else if (canceledComplainReqIdResponse.hasReqid()) {
                    val complaintCodeTime = AppConfigManager.getInstance().complaintCodeTimeHashMap[iq]
                    if (complaintCodeTime != null) {
                        complaintCodeTime.req = canceledComplainReqIdResponse.reqid
                    }
                    req = canceledComplainReqIdResponse.reqid
                } else {
                    Log.i(
                        "NotificationListFragment", "cancelComplaint failed code is "
                                + returnCodeDescription.returnCode + ",des is " + returnCodeDescription.description
                                + "," + canceledComplainReqIdResponse
                    )
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, R.string.add_new_user_failure)))
                }
            }, { t: Throwable ->
                Log.i("NotificationListFragment", "cancelComplaint failed " + t.message)
                t.printStackTrace()
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, R.string.add_new_user_failure)))
            })
    }

    private fun onCodeDialogDismiss(btn: TextView, di: DialogInterface) {
        resetVerifyButton(btn)
    }

    /**
     * Does nothing on an empty code. It sends the server's request id if one was received,
     * otherwise the complaint id itself. Return codes 0 and 20113 close the dialog. Code 20112
     * closes it and shows a one-button alert. Any other code keeps the dialog open and shows the
     * server description under the input.
     */
    private fun submitComplaintCode(code: EditText, dl: AKeyDialog, v: View) {
        val codeStr = code.text
        if (codeStr == null || codeStr.isEmpty())
            return
        XMPPConnectionManager.getInstance().sendIQWithRx(
            CanceledComplainIq(
                if (TextUtils.isEmpty(req)) iq else req, codeStr.toString()))
            .map { s: Stanza -> (s as CanceledComplainIq).getmResponse() }
        .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ canceledComplainResponse: Akeychat.CanceledComplainResponse ->
                val returnCodeDescription = canceledComplainResponse.result
                if (returnCodeDescription.returnCode == 0 || returnCodeDescription.returnCode == 20113) {
                    codeErrorHint.gone()
                    dl.dismiss()
                } else if (returnCodeDescription.returnCode == 20112) {
                    dl.dismiss()
                    val alert = AKeyDialog(context)
                    alert.setTip(LocalizedStringUtil.getString(context, R.string.comlaint_list_13))
                    alert.setPositiveButton(LocalizedStringUtil.getString(context, R.string.comlaint_list_13)
                    ) { v2 -> alert.dismiss() }
                    alert.show()
                } else {
                    if (codeErrorHint != null) {
                        codeErrorHint!!.visible()
                        codeErrorHint!!.text = returnCodeDescription.description
                    }
                }
            }, { t: Throwable ->
                Log.i("NotificationListFragment", "CancelComplaintSubmitIQ failed " + t.message)
                t.printStackTrace()
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, R.string.add_new_user_failure)))
            })
    }

    private fun closeDialog(dl: AKeyDialog, v: View) {
        dl.dismiss()
    }

    /**
     * Outcome of an accept or reject request. The progress dialog is always dismissed first.
     * "had_deal" changes nothing, "success" removes the message from the list, and any other text
     * is shown as a toast, with a generic network error for null or empty text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(message: MessageDetails) {
        getIBaseActivity().dismissPGDialog()
        val event = message.text
        when (event) {
            "had_deal" -> {
            }
            "success" -> {
                val msg = message.message
                deleteMessageInList(msg)
            }
            else -> {
                if(event != null && event.isNotEmpty()){
                    getIBaseActivity().showToast(event)
                }else{
                    getIBaseActivity().showToast(LocalizedStringUtil.getString(context, R.string.net_err_op_failed))
                }
            }
        }
    }

    /**
     * Disables the button and shows s seconds left, 60 by default. Each interval tick moves to the
     * io scheduler, waits another second, then decrements the shared num. Every value except 0
     * updates the label. At 0 the button is re-enabled and resetVerifyButton disposes the ticker.
     */
    private fun startCountdown(btn: TextView, s: Int = 60) {
        this.num = s
        btn.text = LocalizedStringUtil.getString(context, R.string.get_sms_again, s)

        btn.isEnabled = false
        disposable = io.reactivex.Observable.interval(0, 1, TimeUnit.SECONDS)
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .map { i: Long ->
                Thread.sleep(1000)
                --num
            }
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe { i: Int? ->
                    if (i == null || i != 0) {
                        btn.text = LocalizedStringUtil.getString(context, R.string.get_sms_again, i)
                    } else {
                        btn.text = LocalizedStringUtil.getString(btn.context, R.string.get_verify_code)
                        btn.isEnabled = true
                        resetVerifyButton(btn)
                    }
                }
    }

    /**
     * Idempotent: it disposes whatever countdown is stored and restores the button, so it is safe
     * to call from both the final tick and the dialog dismissal.
     */
    private fun resetVerifyButton(btn: TextView) {
        disposable?.dispose()
        btn.text = LocalizedStringUtil.getString(btn.context, R.string.get_verify_code)
        btn.isEnabled = true
    }

    /**
     * When the event text matches the conversation NotificationManger currently tracks,
     * refreshData is called with null. That path only stops the spinner and shows the empty hint;
     * it does not reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(msgFlag : StringFlagPair){
        if(NotificationManger.instance.notificationWith == msgFlag.text){
            refreshData(null)
        }
    }


    /**
     * Removes the carried message from the list, with no type or prefix check. A missing adapter
     * makes this a no-op.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(msgEvent : MessageContainer){
        adapter?.deleteChatMessage(msgEvent.message)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}

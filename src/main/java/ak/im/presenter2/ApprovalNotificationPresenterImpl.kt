/*
 * Presents approval-notice messages for one fixed session to a MessageListView, loading them in
 * pages of 20 through Rx chains that move between io and main threads. Each page first resolves
 * unknown user names, then shows the page, then asks the server which of those messages were
 * deleted or hidden. The first load also compares the page against the session's last sequence
 * number and may replace the page with messages pulled from the server. pageCount links the two
 * loaders: loadApprovals resets it to 0, and each successful loadNextPage advances it. destroy
 * clears every chain still running.
 */
package ak.im.presenter2

import ak.im.adapter.MessageListView
import ak.im.module.ChatMessage
import ak.im.module.MessagePool
import observer.ResultObserver
import ak.im.presenter.ApprovalPresenter
import ak.im.sdk.manager.ApprovalNotificationManger
import ak.im.sdk.manager.MessageManager
import ak.im.sdk.manager.SessionManager
import ak.im.sdk.manager.UserManager
import ak.im.sdk.manager.WorkflowManager
import ak.im.sdk.manager.XMPPConnectionManager
import ak.im.utils.AkeyChatUtils
import ak.im.utils.Log
import ak.im.utils.TimeUtils
import android.annotation.SuppressLint
import com.google.gson.internal.LinkedTreeMap
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import ak.im.schedule.Schedulers

/**
 * Every view update happens on the Android main thread; server calls and user lookups run on io.
 */
class ApprovalNotificationPresenterImpl(private val mView: MessageListView) : ApprovalPresenter {

    companion object {
        private const val DEFAULT_PAGE_SIZE = 20
        private const val TAG = "ApprovalNotificationPresenterImpl"
    }


    /**
     * Counts pages appended after the first one. It only grows when a loadNextPage chain succeeds,
     * so a failed page is requested again with the same offset.
     */
    private var pageCount = 0
    private var nextOffset = 0
    private val disposables = CompositeDisposable()
    /**
     * The session is looked up once, at construction, for the approval-notice contact.
     */
    private val session = SessionManager.getInstance().getAKSession(ApprovalNotificationManger.instance.approvalNotificationWith)
    /**
     * Collects every message pulled from the server. loadApprovals only does its second refresh
     * when this list has a non-null last element.
     */
    private var approvalMessages: MutableList<ChatMessage> = ArrayList()


    // When the local page lags behind the session's last sequence number, replace it with messages pulled from the server.
    private fun pullMissingMessages(list: MutableList<ChatMessage>): MutableList<ChatMessage> {
        if (!isNetworkAvailable()) {
            return list
        }
        // Each call builds its own pool from this list alone, so concurrent queries never share one.
        val messagePool = MessagePool()
        list.forEach {
            messagePool.addOneMessage(it)
        }
        // A page is pulled when the pool is empty or its highest sequence number is below the
        // session's last one.
        val poolSize = messagePool.size
        var shouldPull = false
        if (poolSize == 0 || messagePool.getBiggestSeqNOMessage().getmSeqNO() < session.lastMessageSeqNo) {
            shouldPull = true
        }

        val toOffset = session.lastMessageSeqNo
        // Example: the session's last seq is 100. With a pool top of 70 the gap is 30, which is
        // more than 20, so 30 is used. With a top of 95 the gap is 5, so the page size of 20 is
        // used. With an empty pool and a first seq of 1, the count is 100.
        val missingSize = if (messagePool.size == 0) {
            session.lastMessageSeqNo - session.firstMessageSeqNo + 1
        } else {
            val missedCount = session.lastMessageSeqNo - messagePool.getBiggestSeqNOMessage().getmSeqNO()
            if (missedCount > DEFAULT_PAGE_SIZE) {
                missedCount
            } else {
                DEFAULT_PAGE_SIZE.toLong()
            }
        }
        if (shouldPull) {
            // The count is passed negated, counting back from the session's last sequence number.
            val uids = MessageManager.pullSingleChatMessage(session.sessionId, toOffset, -missingSize, "approval_notice")
            if (uids != null && uids.size > 0) {
                // The page is replaced with at most the first 20 returned messages, while
                // approvalMessages keeps all of them.
                list.clear()
                for (i in 1..DEFAULT_PAGE_SIZE) {
                    if (uids.size < i) break
                    val msg = uids[i - 1]
                    list.add(msg)
                }
                approvalMessages.addAll(uids)

            }
        }
        return list
    }


    /**
     * Fetches the server status of the messages whose sequence numbers fall between start and end.
     * It then applies those statuses to the given pool and the view on the main thread.
     */
    private fun observeMessageStatus(start: Long, end: Long, messagePool: MessagePool) {
        val observer = object : ResultObserver<List<ChatMessage>>() {
            override fun onNext(statusList: List<ChatMessage>) {
                for (msg in statusList) {
                    val id = msg.uniqueId
                    val msgInPool = messagePool.getOneMessage(id)
                    if (msgInPool == null) {
                        Log.w(TAG, "msgInPool is empty,some error happen,this msg should be exist in message pool：$id")
                        continue
                    }
                    // Only "delete" and "hide" change anything. Any other status leaves the
                    // message in place.
                    when (msg.status) {
                        "delete", "hide" -> {
                            messagePool.removeOneMessage(id)
                            mView.deleteMessage(msgInPool)
                        }
                        else -> {
                        }
                    }

                }
                // The view is refreshed once per batch, not once per message.
                mView.notifyDataChanged()
            }
        }
        Observable.create<List<ChatMessage>> { subscriber ->
            if (session == null) {
                Log.w(TAG, "session info is null")
                return@create
            }
            // A null result emits nothing, and the stream just completes.
            val list = MessageManager.pullChatMessageStatus(session.sessionId, start, end)
            if (list != null) {
                subscriber.onNext(list)
            }
            subscriber.onComplete()
        }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(observer)
    }

    /**
     * Returns the same list at once. The status check runs on its own subscription, so later steps
     * in the chain do not wait for deletions.
     */
    private fun updateMessageStatus(list: MutableList<ChatMessage>): MutableList<ChatMessage> {
        if (session == null) {
            Log.w(TAG, "updateMsgsStatus session is null")
            return list
        }
        if (!isNetworkAvailable()) {
            Log.w(TAG, "updateMsgsStatus network is not available")
            return list
        }
        if (list.size == 0) {
            Log.w(TAG, "updateMsgsStatus list is empty")
            return list
        }
        val messagePool = MessagePool()
        list.forEach {
            messagePool.addOneMessage(it)
        }
        // The seq range covers the whole page, from its smallest to its largest sequence number.
        val start = messagePool.getSmallestSeqNOMessage().getmSeqNO()
        val end = messagePool.getBiggestSeqNOMessage().getmSeqNO()
        observeMessageStatus(start, end, messagePool)
        return list
    }

    override fun clearUnread() {
        val with = getApprovalWith()
        // When online, unread count is cleared on the server and locally. When offline, only the
        // local count is set to 0. Both use the corrected current time.
        if(isNetworkAvailable()){
            SessionManager.getInstance().cleanUnreadMsgOnRemoteAndLocalByWith(with, 0, TimeUtils.getRightTime().toString())
        }else{
            SessionManager.getInstance().updateSessionUnreadCountByWith(with,0,TimeUtils.getRightTime().toString())
        }

    }

    /**
     * clear cancels running chains but leaves the container usable, so loads can still be started
     * afterwards.
     */
    override fun destroy() {
        disposables.clear()
    }

    private fun getApprovalWith() = ApprovalNotificationManger.instance.approvalNotificationWith

    override fun loadApprovals() {
        val disposable = ApprovalNotificationManger.instance.queryApprovalNotificationListWithRx(0, DEFAULT_PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .map {
                    resolveStrangerUsers(it)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // Whatever refreshData returns is what flows on to the status and pull steps.
                    mView.refreshData(it)
                }
                .observeOn(Schedulers.io())
                .map {
                    updateMessageStatus(it)
                }
                .observeOn(Schedulers.io())
                .map {
                    pullMissingMessages(it)
                }
                .map {
                    resolveStrangerUsers(it)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The view is refreshed a second time only if messages were pulled from the
                    // server; afterwards paging restarts from the first page.
                    if (approvalMessages.lastOrNull() != null) {
                        mView.refreshData(it)
                    }
                    pageCount = 0
                }, {
                    AkeyChatUtils.logException(it)
                })

        disposables.add(disposable)
        Log.i(TAG, "load-msg-complete")
    }

    override fun loadNextPage() {
        // Example: with pageCount 0 the offset is 20, and with pageCount 2 it is 60.
        nextOffset = DEFAULT_PAGE_SIZE * (pageCount + 1)
        val disposable = ApprovalNotificationManger.instance.queryApprovalNotificationListWithRx(nextOffset, DEFAULT_PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .map {
                    resolveStrangerUsers(it)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    mView.addData(it)
                }
                .observeOn(Schedulers.io())
                .map {
                    updateMessageStatus(it)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    pageCount++
                }, {
                    AkeyChatUtils.logException(it)
                })
        disposables.add(disposable)
    }

    @SuppressLint("CheckResult")
    private fun resolveStrangerUsers(chatMessageList: List<ChatMessage>): List<ChatMessage> {
        // Gathers the names of the author and of any user-typed fields that UserManager does not
        // know, then queries them as strangers.
        if (chatMessageList.size == 0) return chatMessageList
        val userMgr = UserManager.getInstance()
        val strangers = ArrayList<String>()
        chatMessageList.forEach {
            val authorJid = userMgr.getUserInfoByName(it.approvalNoticeInfo.author, false, false)
            if (authorJid == null) {
                strangers.add(it.approvalNoticeInfo.author)
            }
            // A message with null data stops the scan right away and returns the list without
            // querying any names collected so far.
            if (it.approvalNoticeInfo.data == null) {
                return chatMessageList
            }
            val data = it.approvalNoticeInfo.data as LinkedTreeMap<*, *>
            val workflowId = it.approvalNoticeInfo.workflowdefineid
            collectUnknownUsers(workflowId, strangers, data)
        }

        if (strangers.size > 0) {

            // Found strangers are added to the in-memory store when the query emits. The returned
            // list does not depend on that result.
            val strangerUsers = UserManager.getInstance().queryStrangerUser(strangers)
            strangerUsers.subscribe {
                it.forEach { stranger ->
                    UserManager.getInstance().addOneStrangerIntoRam(stranger)
                }
            }
        }

        return chatMessageList
    }

    /**
     * Adds a field's value to strangers only when the workflow defines that field with type "user"
     * and the value does not resolve to a known user. Names are not checked for duplicates.
     */
    private fun collectUnknownUsers(workflowId: String, strangers: ArrayList<String>, data: LinkedTreeMap<*, *>) {
        data.keys.forEach { fieldId ->
            val fieldValue = java.lang.String.valueOf(data[fieldId])
            val baseField = WorkflowManager.instance.getBaseFieldByWorkflowIdAndFieldId(workflowId, fieldId as String)
            val type = baseField?.type ?: ""
            val userMgr = UserManager.getInstance()
            val authorInfo = if (type == "user") {
                userMgr.getUserInfoByName(fieldValue, false, false)
            } else {
                null
            }
            if (type == "user" && authorInfo == null) {
                strangers.add(fieldValue)
            }

        }
    }


    /**
     * Treats the XMPP connection's effective state as network availability.
     */
    private fun isNetworkAvailable(): Boolean {
        return XMPPConnectionManager.getInstance().isEffective
    }

}

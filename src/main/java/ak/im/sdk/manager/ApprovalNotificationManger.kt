/*
 * Turns approval notification messages into readable hint strings and pages those messages out of
 * the message history table. A lazily created singleton caches the conversation address used for
 * approval notices. parseApprovalNotificationBean2Hint picks a string resource by the notice's
 * status and fills in the workflow name and user nicknames. Before that, it asks UserManager to
 * look up an author or operator who is not a friend. queryApprovalNotificationListWithRx wraps
 * queryApprovalMessages, which runs a parameterized SQL query for approval notices, newest first.
 */
package ak.im.sdk.manager

import ak.im.module.ChatMessage
import ak.im.module.IMMessage
import ak.im.utils.Log
import ak.im.utils.StringUtils2
import android.annotation.SuppressLint
import app.res.StringIds
import io.reactivex.Observable

//该管理器主要负责管理审批的通知的功能
class ApprovalNotificationManger private constructor() {
    companion object {
        val instance: ApprovalNotificationManger by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            SingletonHolder.instance
        }
    }

    private object SingletonHolder {
        val instance = ApprovalNotificationManger()
    }

    /**
     * Cached conversation address; it stays empty until approvalNotificationWith is first read.
     */
    var with: String = ""

    /**
     * 获取审批消息的会话with
     */
    val approvalNotificationWith: String
        get() {
            // The address is built once from the server's XMPP domain. Later reads return the
            // cached value, so a later domain change is not picked up unless with is cleared.
            if (with.isEmpty()) {
                with = "notification_workflow@notification." + AppConfigManager.getInstance().server.xmppDomain
            }
            return with
        }

    /**
     * Adds the author to a one-element stranger list only when they are not a friend. Each user
     * returned by queryStrangerUser is stored through addOrUpdateStrangerInRamAndDB. The
     * subscription handle is dropped, which is why CheckResult is suppressed.
     */
    @SuppressLint("CheckResult")
    private fun fetchUnknownSender(author: String?) {

        if (author == null) {
            return
        }
        val strangers = ArrayList<String>()
        val userManager = UserManager.getInstance()
        if (!userManager.isMyFriend(author)) {
            strangers.add(author)
        }
        if (strangers.size > 0) {
            userManager
                    .queryStrangerUser(strangers)
                    .subscribe { list ->
                        for (user in list
                        ) {
                            val instance = UserManager.getInstance()
                            instance.addOrUpdateStrangerInRamAndDB(user)
                        }
                    }
        }
    }

    /**
     * 解析通知消息对象，生成可阅读的消息字符串
     * @param approvalNoticeInfo IMMessage.ApprovalNoticeInfo<*>?
     * @return String
     */
    fun parseApprovalNotificationBean2Hint(approvalNoticeInfo: IMMessage.ApprovalNoticeInfo<*>?): String {
        fetchUnknownSender(approvalNoticeInfo?.getAuthor())
        var hint = ""
        // wfName is null when WorkflowManager has no workflow for the notice's workflowdefineid.
        val bw = WorkflowManager.instance.getBaseWorkflowById(approvalNoticeInfo?.workflowdefineid?:"")
        val wfName = bw?.getName()
        val operNickname = UserManager.getInstance().getUserInfoByName(approvalNoticeInfo?.getAuthor(), false, false)?.nickName

        val meName = UserManager.getInstance().getUserMe().name
        // The status selects the template. processing names the author and workflow. accepted uses
        // its own wording when the current user is the author, and names the author otherwise.
        // rejected names only the workflow, and someone_accepted names the operator. Any other
        // status, or a null notice, leaves hint unchanged.
        when (approvalNoticeInfo?.getStatus()) {
            "processing" -> hint = StringUtils2.getStrByResId(StringIds.approval_notification_hint, operNickname, wfName)
            "accepted" -> hint = if (meName == approvalNoticeInfo.getAuthor()) {
                StringUtils2.getStrByResId(StringIds.session_approval_agree, wfName)
            } else {
                StringUtils2.getStrByResId(StringIds.approval_notification_hint_agreed, operNickname, wfName)
            }
            "rejected" -> hint = StringUtils2.getStrByResId(StringIds.session_approval_rejected, wfName)
            "someone_accepted" -> {
                // For someone_accepted, the operator is looked up as well, since the nickname
                // shown is the operator's.
                fetchUnknownSender(approvalNoticeInfo.getOperator())
                val soNickName = UserManager.getInstance().getUserInfoByName(approvalNoticeInfo.getOperator(), false, false)?.nickName
                        ?: hint
                hint = StringUtils2.getStrByResId(StringIds.approval_notification_hint_so_agreed, soNickName)
            }
        }
        return hint
    }

    /**
     * 获取审批通知消息列表，直接返回Reactive的形式
     * @param frontIndex Int——查询的起始位置
     * @param offset Int——查询的数量
     * @return Observable<List<ChatMessage>>——发出查询到的结果
     */
    fun queryApprovalNotificationListWithRx(frontIndex: Int, offset: Int): Observable<List<ChatMessage>> {
        // The query runs each time the Observable is subscribed and emits its result once. No
        // scheduler is set here, so the query runs on the subscribing thread.
        return Observable.create { emitter ->
            val list = queryApprovalMessages(frontIndex, offset)
            emitter.onNext(list)
        }
    }

    /**
     * 查询审批通知消息列表，直接返回消息列表
     * @param frontIndex Int——查询的起始位置
     * @param offset Int——查询的数量
     * @return List<ChatMessage>——返回查询到的结果
     */
    private fun queryApprovalMessages(frontIndex: Int, offset: Int): List<ChatMessage> {
        var list: List<ChatMessage> = ArrayList()
        var queryLimit = offset

        val sb = StringBuilder()
        // A negative count is clamped to zero. For example, offset -5 gives LIMIT frontIndex, 0,
        // which returns no rows.
        queryLimit = if (queryLimit < 0) 0 else queryLimit

        try {
            // Selects approval_notice rows whose status is not hide, newest first. LIMIT ?, ?
            // means skip, then count, so frontIndex 20 with offset 10 returns the 21st to 30th
            // newest rows.
            sb.append("SELECT * from(SELECT * FROM ").append("im_msg_his")
                    .append(" WHERE ").append("chatType = \"approval_notice\" ")
            sb.append(" AND status!=\"hide\" ")
                    .append(" ORDER BY timestamp DESC  LIMIT ? , ? )")
            Log.i("ApprovalNotificationManger", "query approval notification sql:$sb")
            val currentTimeMillis = System.currentTimeMillis()
            list = MessageManager.getInstance()
                    .queryForList(MessageManager.getInstance().chatMessageRowMapper,
                            sb.toString(), arrayOf("" + frontIndex, "" + queryLimit)) ?: ArrayList()
            Log.w("ApprovalNotificationManger", "query time diff:${System.currentTimeMillis() - currentTimeMillis},count:${list.size},left limit:$frontIndex,right limit:$queryLimit")
        } catch (e: Exception) {
            Log.w("ApprovalNotificationManger", "query message list excp")
            e.printStackTrace()
        }

        return list
    }
}

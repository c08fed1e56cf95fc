/*
 * Builds localized hint text, titles and notice flags for friend, group and complaint
 * notifications, and pages notification messages out of the local message history table.
 * queryNotificationList builds a SQL query over im_msg_his, filtered by chat type and an optional
 * type prefix, and queryNotificationListWithRx wraps it in an Observable.
 * parseNotificationBean2Hint and setNotificationMoreInfo both call handleStrangerUser first, which
 * may rewrite the bean's requester and receiver names from JIDs. They then compare those names
 * against the current user's name to choose a string or the needNoticeUser flag. The single
 * instance is created lazily through a holder object.
 */
package ak.im.sdk.manager

import ak.im.module.ChatMessage
import ak.im.module.NotificationBean
import ak.im.module.User
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import android.text.TextUtils
import app.res.AppContextHolder
import app.res.StringIds
import app.user.DisplayNameHelper
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

/**
 * The constructor is private, so the companion's instance is the only way to get this object, and
 * every caller shares the cached notificationWith value.
 */
class NotificationManger private constructor() {

    companion object {
        /**
         * Both the lazy delegate and the holder object delay construction until instance is first
         * read.
         */
        val instance: NotificationManger by lazy {
            InstanceHolder.INSTANCE
        }
    }

    private object InstanceHolder {
        val INSTANCE = NotificationManger()
    }

    /**
     * Returns notifications newest first, one page at a time. frontIndex and offset are bound to
     * SQLite's "LIMIT a, b", which skips a rows and returns at most b. For example, frontIndex 20
     * and offset 10 give rows 21 to 30 by descending timestamp. Any exception gives back an empty
     * list.
     */
    private fun queryNotificationList(frontIndex: Int, offset: Int, notificationListType: String): List<ChatMessage> {
        var msgList: List<ChatMessage> = ArrayList()
        val sql = StringBuilder()

        // An empty prefix means no type filter. Any list type other than the three known ones
        // shows all notification types.
        var sqlFilterType = ""
        when (notificationListType) {
            "type_notification_fragment_friend" -> {
                Log.d("NotificationManger", "sqlFilterType is friendsandmucrooms_notification.friend")
                sqlFilterType = "friendsandmucrooms_notification.friend"
            }
            "type_notification_fragment_group" -> {
                Log.d("NotificationManger", "sqlFilterType is friendsandmucrooms_notification.mucroom")
                sqlFilterType = "friendsandmucrooms_notification.mucroom"
            }
            "type_notification_fragment_complaint" -> {
                Log.d("NotificationManger", "sqlFilterType is friendsandmucrooms_notification.mucroom")
                sqlFilterType = "friendsandmucrooms_notification.complain"
            }
            else -> {
                Log.d("NotificationManger", "sqlFilterType is All")
            }
        }

        // The trailing % makes this a prefix match. For example, the friend prefix also matches
        // friend_request_accepted and friend_deleted. The filter is always built but only appended
        // when a prefix was chosen.
        val sqlFilter = " AND type LIKE \"$sqlFilterType%\" "

        try {
            // The outer SELECT only wraps the inner query. The filtering, ordering and paging all
            // happen inside the parentheses.
            sql.append("SELECT * from(")
                    .append("SELECT * FROM ")
                    .append("im_msg_his")
                    .append(" WHERE ")
                    .append("chatType = \"session_type_notification\" ")
                    .append(" AND status!=\"hide\" ")
            // The type filter must go before ORDER BY and LIMIT, which are appended next, or the
            // statement would not parse.
            if (sqlFilterType.isNotEmpty()) {
                sql.append(sqlFilter)
                Log.d("NotificationManger", "sqlFilter is $sqlFilter")
            }
            sql.append(" ORDER BY timestamp DESC " + " LIMIT ? , ? " + ")")
            Log.i("NotificationManger", "query approval notification sql:$sql")

            val start = System.currentTimeMillis()
            // A negative page size is clamped to 0. With "LIMIT n, 0", SQLite returns no rows.
            val finalOffset = if (offset < 0) 0 else offset

            // Both limits are passed as string bind arguments in placeholder order. A null result
            // from queryForList becomes an empty list.
            msgList = MessageManager.getInstance().queryForList(MessageManager.getInstance().chatMessageRowMapper,
                    sql.toString(), arrayOf("" + frontIndex, "" + finalOffset)) ?: ArrayList()
            val end = System.currentTimeMillis()

            Log.d("NotificationManger", "sql is $sql")
            Log.w("NotificationManger", "query time diff:" + (end - start) + ",count:" + msgList.size + ",left limit:" + frontIndex + ",right limit:" + finalOffset)
        } catch (e: Exception) {
            Log.e("NotificationManger", "query message list excp")
            e.printStackTrace()
        }
        return msgList
    }

    /**
     * The query does not run until subscription, and it runs on whatever scheduler the subscriber
     * chooses. Exactly one list is emitted, then completion. Database failures are caught inside
     * queryNotificationList, so they reach subscribers as an empty list, not as onError.
     */
    fun queryNotificationListWithRx(frontIndex: Int, offset: Int,
                                    notificationListType: String): Observable<List<ChatMessage>> {
        return Observable.create { s: ObservableEmitter<List<ChatMessage>> ->
            s.onNext(queryNotificationList(frontIndex, offset, notificationListType))
            s.onComplete()
        }
    }

    /**
     * Returns true for names that should not be looked up: null, empty, or containing an
     * underscore. For example, "u1" gives false and is looked up, while "u_1" gives true and is
     * skipped.
     */
    fun checkName(name: String?): Boolean {
        return name == null || name.isEmpty() || name.contains("_")
    }

    // built on first access from the server's XMPP domain
    var notificationWith: String = ""
        get() {
            if (field.isEmpty()) {
                field = "notification_friendsandmucrooms@notification." + AppConfigManager.getInstance().server.xmppDomain
            }
            return field
        }
        private set

    /**
     * Prepares a bean before any text is built. JIDs that resolve to a server id replace the
     * requester or receiver name, and then user info is requested for every name that checkName
     * does not reject.
     */
    fun handleStrangerUser(notificationBean: NotificationBean) {
        val receiverJid = notificationBean.receiverJid
        val requesterJid = notificationBean.requesterJid
        val appCfgMgrInstance = AppConfigManager.getInstance()
        val userMgrInstance = UserManager.getInstance()
        // Only a JID with a non-empty server id overwrites the name. Otherwise the bean keeps the
        // receiver or requester name it arrived with.
        if (!receiverJid.isNullOrEmpty()) {
            val reqUserServerId = appCfgMgrInstance.getServerIdByJid(receiverJid)
            if (!reqUserServerId.isNullOrEmpty()) {
                val name = userMgrInstance.getUserNameByJid(receiverJid)
                notificationBean.receiver = name
            }
        }
        if (!requesterJid.isNullOrEmpty()) {
            val reqUserServerId = appCfgMgrInstance.getServerIdByJid(requesterJid)
            if (!reqUserServerId.isNullOrEmpty()) {
                val name = userMgrInstance.getUserNameByJid(requesterJid)
                notificationBean.requester = name
            }
        }

        // The names are read after the JID rewrite above, so the lookups below use the resolved
        // names. parseNotificationBean2Hint then looks up the same names.
        val requester = notificationBean.requester
        val receiver = notificationBean.receiver
        val operator = notificationBean.operator
        val remoteUser = notificationBean.remoteUser

        if (!checkName(requester)) {
            userMgrInstance.getUserInfoByName(requester, true, false)
        }

        if (!checkName(operator)) {
            userMgrInstance.getUserInfoByName(operator, true, false)
        }

        if (!checkName(receiver)) {
            userMgrInstance.getUserInfoByName(receiver, true, false)
        }
    }

    /**
     * Starts from the default hint and replaces it only for friend or mucroom type prefixes.
     * Complaint types and unknown types log an error and keep the default title.
     */
    fun getSystemNoticeTile(notificationType: String): String {
        var noticeTile = LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.notification_default_hint)
        if (notificationType.startsWith("friendsandmucrooms_notification.friend")) {
            noticeTile = LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.friend_notify)
        } else if (notificationType.startsWith("friendsandmucrooms_notification.mucroom")) {
            noticeTile = LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.group_notify)
        } else {
            Log.e("NotificationManger", "unKnow notification type : $notificationType")
        }
        return noticeTile
    }

    var notificationChatMsg:ChatMessage?=null
    /**
     * Resolves users for the requester, operator and receiver, works out which of these roles the
     * current user holds, and then picks a localized template by notificationType and role. When a
     * User is known, its display name without org group is used; otherwise the raw name from the
     * bean is used. needPrefix adds a friend or group prefix at the end.
     */
    fun parseNotificationBean2Hint(notificationBean:NotificationBean, notificationType:String, needPrefix:Boolean = false):String {
        handleStrangerUser(notificationBean)

        var requesterUser = UserManager.getInstance().getUserInfoByName(notificationBean.requester, false, false)
        val operatorUser = UserManager.getInstance().getUserInfoByName(notificationBean.operator, false, false)
        var receiverUser = UserManager.getInstance().getUserInfoByName(notificationBean.receiver, false, false)

        val groupNickName = notificationBean.groupNickName
        val isReceiver = instance.isReceiver(notificationBean.receiver)
        val isRequester = instance.isRequester(notificationBean.requester)
        // Unlike isOperator, this compares directly without an empty check.
        val isOperateByMe = notificationBean.operator == UserManager.getInstance().userMe.name
        val remoteUser = notificationBean.remoteUser
        // If the current user is the receiver and the requester is not known locally, a temporary
        // User is built from remoteUser's nick and akeyid so a display name can still be shown.
        // The block below does the same for the receiver when the current user is the requester.
        if (isReceiver && requesterUser == null && remoteUser != null) {
            requesterUser = User()
            requesterUser.nickName = remoteUser.nick
            requesterUser.akeyId = remoteUser.akeyid
        }

        if (isRequester && receiverUser == null && remoteUser != null) {
            receiverUser = User()
            receiverUser.nickName = remoteUser.nick
            receiverUser.akeyId = remoteUser.akeyid
        }

        var hintMessage = ""
        // Each friend case shows the other party's name. The requester sees the receiver, and the
        // receiver sees the requester. For example, if the current user is "u2", with requester
        // "u1" and receiver "u2", a friend_request uses the receiver template with u1's display
        // name, or the raw "u1" if there is no User. If the current user holds neither role, the
        // result is an empty string.
        when (notificationType) {
            "friendsandmucrooms_notification.friend_request" -> {
                hintMessage = when {
                    isRequester && receiverUser != null -> LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.notification_hint_friend_request_requester, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(receiverUser!!))
                    isRequester && receiverUser == null -> LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.notification_hint_friend_request_requester, notificationBean.receiver)
                    isReceiver && requesterUser != null -> LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.notification_hint_friend_request_receiver, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(requesterUser!!))
                    isReceiver && requesterUser == null -> LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.notification_hint_friend_request_receiver, notificationBean.requester)
                    else -> ""
                }
            }
            "friendsandmucrooms_notification.friend_request_rejected" -> {
                hintMessage = when {
                    isRequester && receiverUser != null -> LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.notification_friend_request_rejected_requester, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(receiverUser!!))
                    isRequester && receiverUser == null -> LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.notification_friend_request_rejected_requester, notificationBean.receiver)
                    isReceiver && requesterUser != null -> LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.notification_friend_request_rejected_receiver, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(requesterUser!!))
                    isReceiver && requesterUser == null -> LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.notification_friend_request_rejected_receiver, notificationBean.requester)
                    else -> ""
                }
            }
            "friendsandmucrooms_notification.friend_request_accepted" -> {
                hintMessage = when {
                    isRequester && receiverUser != null -> LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.notification_friend_request_accepted_requester, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(receiverUser!!))
                    isRequester && receiverUser == null -> LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.notification_friend_request_accepted_requester, notificationBean.receiver)
                    isReceiver && requesterUser != null -> LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.notification_friend_request_accepted_receiver, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(requesterUser!!))
                    isReceiver && requesterUser == null -> LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.notification_friend_request_accepted_receiver, notificationBean.requester)
                    else -> ""
                }
            }
            "friendsandmucrooms_notification.friend_deleted" -> {
                // A deletion only produces text for the receiver. If the current user is the
                // requester, an error is logged and the hint stays empty.
                hintMessage = when {
                    isReceiver && requesterUser != null -> LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.notification_friend_deleted_receiver, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(requesterUser!!))
                    isReceiver && requesterUser == null -> LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.notification_friend_deleted_receiver, notificationBean.requester)

                    else -> {
                        if (isRequester) {
                            Log.e("NotificationManger", "please check data, notification_friend_deleted_requester should not have notification")
                        }
                        ""
                    }
                }
            }

            "friendsandmucrooms_notification.friend_request_forbidden"->{
                // This text is fixed and does not depend on who the current user is.
                hintMessage = LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.forbidden_add_friend)
            }

            "friendsandmucrooms_notification.mucroom_request" -> {
                // The requester sees their own request with the group nickname. Anyone else sees
                // the requester's name and the group, but only when a requester User exists;
                // otherwise the hint is empty.
                hintMessage = when {
                    isRequester -> LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.notification_mucroom_request_requester, groupNickName)
                    requesterUser != null -> LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.notification_mucroom_request_receiver, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(requesterUser!!), groupNickName)
                    else -> ""
                }
            }

            "friendsandmucrooms_notification.mucroom_request_accepted" -> {
                // Branch order matters here. If the current user is the requester but the operator
                // is unknown, the flow falls through to the later branches. With operatorUser
                // null, the last branch cannot match, so the result is empty unless the current
                // user is the operator.
                hintMessage = when {
                    isRequester && operatorUser != null -> LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.notification_mucroom_request_accepted_requester, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(operatorUser!!))
                    isOperateByMe && requesterUser != null -> LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.notification_mucroom_request_accepted_receiver_me, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(requesterUser!!))
                    requesterUser != null && operatorUser != null -> LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.notification_mucroom_request_accepted_receiver_other, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(operatorUser!!), DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(requesterUser!!))
                    else -> {
                        ""
                    }
                }
            }

            "friendsandmucrooms_notification.mucroom_request_rejected" -> {
                // Unlike the accepted case, the requester and operate-by-me branches here fall
                // back to raw names when the User lookup failed.
                hintMessage = when {
                    isRequester && operatorUser != null -> LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.notification_mucroom_request_rejected_requester, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(operatorUser!!))
                    isRequester && operatorUser == null -> LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.notification_mucroom_request_rejected_requester, notificationBean.operator)
                    isOperateByMe && requesterUser != null -> LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.notification_mucroom_request_accepted_rejected_me, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(requesterUser!!))
                    isOperateByMe && requesterUser == null -> LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.notification_mucroom_request_accepted_rejected_me, notificationBean.requester)
                    requesterUser != null && operatorUser != null -> LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.notification_mucroom_request_accepted_rejected_other, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(operatorUser!!), DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(requesterUser!!))
                    else -> ""
                }
            }

            "friendsandmucrooms_notification.mucroom_quit" -> {
                // Only a "kick" exit produces text. Any other exitGroupType logs an error and
                // leaves the hint empty.
                hintMessage = when (notificationBean.exitGroupType) {
                    "kick" -> LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.notification_mucroom_quit_receiver, groupNickName)
                    else -> {
                        Log.e("NotificationManger", "please check data, type value ${notificationBean.exitGroupType} should not be here")
                        ""
                    }
                }
            }

            "friendsandmucrooms_notification.mucroom_destroyed" -> {
                hintMessage = LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.notification_mucroom_destroyed_receiver, groupNickName)
            }

            "friendsandmucrooms_notification.complain" -> {
                // For a user target, the name comes from the receiver's nickname or the raw
                // receiver name, with target_username used if that is empty. For any other target,
                // the group nickname comes from GroupManager, or the raw target_mucroom is used if
                // there is no group or the nickname is empty.
                var target = ""
                if ("user" == notificationBean.target_type) {
                    target = if (receiverUser != null) receiverUser.nickName else notificationBean.receiver

                    if (target.isEmpty()) {
                        target = notificationBean.target_username
                    }

                } else {
                    val mucRoomName = GroupManager.getInstance().getGroupBySimpleName(notificationBean.target_mucroom)
                    target = if (mucRoomName == null) notificationBean.target_mucroom else mucRoomName.getNickName()

                    if (target.isEmpty()) {
                        target = notificationBean.target_mucroom
                    }
                }

                // The complaint header is always shown. It is followed by either the "added" text
                // naming the target or a generic text saying a result is available.
                hintMessage = LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.lng_notification_complain)
                hintMessage += if ("added" == notificationBean.content_type) LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.lng_report_added, target) else LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.lng_notification_complain_have_result)
            }

            else -> {
                // Unknown types still get the default hint, so the caller never receives an empty
                // string in this branch.
                Log.e("NotificationManger", "unKnow notification type : $notificationType")
                hintMessage =  LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.notification_default_hint)
            }
        }

        // Only friend and mucroom types can get a prefix. Complaint and unknown types log an error
        // here whether or not needPrefix is set, and get no prefix.
        if (notificationType.startsWith("friendsandmucrooms_notification.friend")) {
            if (needPrefix) {
                hintMessage = LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.friend_notify_prefix) + hintMessage
            }
        } else if (notificationType.startsWith("friendsandmucrooms_notification.mucroom")) {
            if (needPrefix) {
                hintMessage = LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.group_notify_prefix) + hintMessage
            }
        } else {
            Log.e("NotificationManger", "unKnow notification type : $notificationType")
        }
        return hintMessage
    }

    /**
     * Returns true only when a non-empty name equals the current user's name. An empty or
     * null-like input returns false after a debug log.
     */
    fun isReceiver(receiver: String): Boolean {
        if (TextUtils.isEmpty(receiver)) {
            Log.d("NotificationManger", "receiver is empty")
            return false
        }

        return if (UserManager.getInstance().userMe.name == receiver) {
            true
        }else{
            false
        }
    }

    /**
     * Uses the same rule as isReceiver, applied to the requester name.
     */
    fun isRequester(requester: String): Boolean {
        if (TextUtils.isEmpty(requester)) {
            Log.d("NotificationManger", "requester is empty")
            return false
        }
        return if (UserManager.getInstance().userMe.name == requester) {
            true
        }else{
            false
        }
    }

    /**
     * Uses the same rule as isReceiver, applied to the operator name.
     */
    fun isOperator(operator: String): Boolean {
        if (TextUtils.isEmpty(operator)) {
            Log.d("NotificationManger", "operator is empty")
            return false
        }

        return if (UserManager.getInstance().userMe.name == operator) {
            true
        }else
        {
            false
        }
    }

    /**
     * Stores the type on the bean and decides whether the user should be alerted, using the
     * current user's role. handleStrangerUser runs first so the role checks see the resolved
     * names.
     */
    fun setNotificationMoreInfo(notificationBean: NotificationBean, notificationType: String) {
        handleStrangerUser(notificationBean)

        notificationBean.notificationType = notificationType
        val isReceiver = instance.isReceiver(notificationBean.receiver)
        val isRequester = instance.isRequester(notificationBean.requester)
        // For friend_request, the user is alerted unless they sent it. For friend accepted or
        // rejected, they are alerted unless they are the receiver. For mucroom accepted or
        // rejected, only the requester is alerted. For mucroom_request, the user is alerted unless
        // they sent it. Every other type alerts. For example, a requester receiving
        // mucroom_request_accepted gets true.
        val needNoticeUser = when (notificationType) {
            "friendsandmucrooms_notification.friend_request" -> {
                !isRequester
            }
            "friendsandmucrooms_notification.friend_request_accepted" -> {
                !isReceiver
            }

            "friendsandmucrooms_notification.friend_request_rejected" -> {
                !isReceiver
            }

            "friendsandmucrooms_notification.mucroom_request_accepted" -> {
                isRequester
            }
            "friendsandmucrooms_notification.mucroom_request_rejected" -> {
                isRequester
            }

            "friendsandmucrooms_notification.mucroom_request" -> {
                !isRequester
            }
            else -> {
                true
            }
        }
        notificationBean.needNoticeUser = needNoticeUser
    }

}

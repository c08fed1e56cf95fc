/*
 * Accepts or rejects friend and group invitations that arrive as notification chat messages, on
 * behalf of the FriendRequestView it was built with. Both accept and reject stop early in
 * off-server mode, then split on whether the requester name contains a splicer (a user on another
 * communication box). Box users are checked with judgeBoxIsConnect before anything else is done.
 * Other requesters are first looked up on the server in the background, and the outcome is handled
 * on the UI thread. Friend requests send a presence subscription reply, report the result to the
 * view and log it through AKCCheckPoint, while group invitations are handed off as a
 * NotificationMessage event.
 */
package ak.presenter.impl

import ak.im.adapter.FriendRequestView
import ak.im.event.NotificationMessage
import ak.im.event.ToastEvent
import ak.im.module.ChatMessage
import ak.im.module.User
import ak.im.presenter.ChatRequestListener
import ak.im.rx.ToastHelper
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.sdk.manager.XMPPConnectionManager
import ak.im.uitls.AKCCheckPoint
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.StringUtils2
import ak.view.AKeyDialog
import app.res.StringIds
import android.content.Context
import org.jetbrains.anko.attempt
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.jivesoftware.smack.packet.Presence
import java.util.HashMap

/**处理交友邀请*/
class HandleNotificationImpl(val mContext: Context, val mViewHandle: FriendRequestView) : ChatRequestListener {
    /**
     * Each accept or reject call overwrites this field, and the background blocks started by that
     * call read it later.
     */
    private lateinit var notificationType: String
    /**
     * Holds the user name of whoever sent the invitation. In accept it is resolved from the jid
     * when one is present; in reject it is copied straight from the bean.
     */
    private lateinit var requester: String
    /**
     * Filled only after a lookup has succeeded. The friend-request branches do nothing while it
     * stays null.
     */
    private var requesterUser: User? = null

    /**
     * Handles an accept tap. The friend reply runs on a background thread, and
     * handleFriendRequestResult is called with "allow" only if sending it raised no error.
     */
    override fun accept(chatMessage: ChatMessage) {
        // In off-server mode only the server-off dialog is shown, and neither fields nor network
        // are touched.
        if (AppConfigManager.getInstance().isOffServerModel) {
            AkeyChatUtils.showServerOffDialog(mContext)
            return
        }
        notificationType = chatMessage.notificationBean.notificationType
        val requesterJid = chatMessage.notificationBean.requesterJid
        // A null or empty requesterJid falls back to the bean's requester. Otherwise the user name
        // is derived from the jid by UserManager.
        requester = if (requesterJid == null || requesterJid.isEmpty()) {
            chatMessage.notificationBean.requester
        } else {
            UserManager.getInstance().getUserNameByJid(chatMessage.notificationBean.requesterJid)
        }
        Log.i("HandleNotificationImpl", "lwxtest is " + chatMessage.notificationBean)
        //通信盒子的用户
        if (StringUtils2.isContainsSplicer(requester)) {
            // A false result means a dialog has already been shown, so accept simply stops.
            if (!judgeBoxIsConnect(chatMessage.notificationBean.requesterJid)) {
                return
            }
            // Box users are matched only for the friend prefix, so a box group invitation gets no
            // action in this branch.
            if (notificationType.startsWith("friendsandmucrooms_notification.friend")) {
                // This is checked before starting the background work, so an ineffective
                // connection produces a failure toast and no subscribe attempt.
                if (!XMPPConnectionManager.ConnectionSingleton.getInstance().isEffective) {
                    ToastHelper.showToast(mContext, LocalizedStringUtil.getString(mContext, StringIds.add_new_user_failure))
                    Log.i("HandleNotificationImpl", "net err")
                    return
                }
                mViewHandle.doAsync {
                    lateinit var resultCode: String //0,成功， 1，失败
                    // Anko's attempt catches any Throwable from the send, so a failure shows up as
                    // a non-null error and not as a crash.
                    val error = attempt {
                        UserManager.getInstance().sendSubscribeWithResponse(chatMessage.notificationBean.requesterJid)
                    }.error
                    if (error != null) {
                        Log.i("HandleNotificationImpl", "accept friend request failed, requesterUser?.jid is ${chatMessage.notificationBean.requesterJid}")
                        resultCode = "1"
                    } else {
                        Log.i("HandleNotificationImpl", "start chat aty")
                        // The view callback is posted back to the UI thread. The log below still
                        // runs on the background thread.
                        uiThread {
                            mViewHandle.handleFriendRequestResult(chatMessage, "allow")
                        }
                        resultCode = "0"
                    }
                    // Logs a friendship event with e = "2" for accept, pn = the requester's name,
                    // and res = "0" or "1" as set above.
                    AKCCheckPoint.aliyunLog(HashMap<String, String>().apply {
                        this["e"] = "2"
                        // In the box branch this field is not assigned by accept, so it holds
                        // whatever an earlier call left there.
                        this["pn"] = this@HandleNotificationImpl.requesterUser!!.name
                        this["res"] = resultCode
                    }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FRIENDSHIP.value)
                }
            }
        }
        else {
            // Non-box requesters are queried on the server first, and only a valid account goes on
            // to the friend or group handling.
            doAsync {
                val requesterUser = UserManager.getInstance().getAStrangerFromServer(requester)
                uiThread {
                    if (requesterUser == null) {
                        EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.add_new_user_failure))
                        return@uiThread
                    } else if (requesterUser.strangersResponse.result.returnCode == 0 && requesterUser.getmQueryedUsers() == null) {
                        EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.the_account_was_logout))
                        return@uiThread
                    }
                    // The field is loaded from UserManager by name, not from the fetched stranger
                    // object, and the sends below use its jid.
                    this@HandleNotificationImpl.requesterUser = UserManager.getInstance().getUserInfoByName(requester)
                    when {
                        notificationType.startsWith("friendsandmucrooms_notification.friend") -> {
                            if (!XMPPConnectionManager.ConnectionSingleton.getInstance().isEffective) {
                                ToastHelper.showToast(mContext, LocalizedStringUtil.getString(mContext, StringIds.add_new_user_failure))
                                Log.i("HandleNotificationImpl", "net err")
                                return@uiThread
                            }
                            // If no local user info is found for the name, nothing is sent and the
                            // user gets no message.
                            if (this@HandleNotificationImpl.requesterUser != null) {
                                mViewHandle.doAsync {
                                    lateinit var resultCode: String //0,成功， 1，失败
                                    val error = attempt {
                                        UserManager.getInstance().sendSubscribeWithResponse(this@HandleNotificationImpl.requesterUser?.jid)
                                    }.error
                                    if (error != null) {
                                        Log.i("HandleNotificationImpl", "accept friend request failed, requesterUser?.jid is ${this@HandleNotificationImpl.requesterUser?.jid}")
                                        resultCode = "1"
                                    } else {
                                        Log.i("HandleNotificationImpl", "start chat aty")
                                        uiThread {
                                            mViewHandle.handleFriendRequestResult(chatMessage, "allow")
                                        }
                                        resultCode = "0"
                                    }

                                    AKCCheckPoint.aliyunLog(HashMap<String, String>().apply {
                                        this["e"] = "2"
                                        this["pn"] = this@HandleNotificationImpl.requesterUser!!.name
                                        this["res"] = resultCode
                                    }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FRIENDSHIP.value)
                                }
                            }
                        }
                        // Group invitations skip the connection check. The view shows a loading
                        // state, and the NotificationMessage event carries "allow" for whichever
                        // subscriber handles group joins.
                        notificationType.startsWith("friendsandmucrooms_notification.mucroom") -> {
                            mViewHandle.showLoading()
                            EventBusUtils.sendEvent(NotificationMessage(chatMessage, chatMessage.notificationBean, "allow"))
                        }
                    }
                }
            }
        }
    }

    /**
     * 判断对方所在的通信盒子在本地是否可用，
     * 本地没有对应的盒子时弹窗提示用户并返回false
     *
     * **/
    fun judgeBoxIsConnect(jid: String?):Boolean {

        // The requester's jid is mapped to the id of the server that owns it.
        val serverIdByJid = AppConfigManager.getInstance().getServerIdByJid(jid)
        // A null or empty server id counts as available, so the request proceeds as usual.
        if (serverIdByJid.isNullOrEmpty()) {
            return true
        }
        //通过jid,拿到serverId,再去看有没有这个对象，
        if (!AppConfigManager.getInstance().friendServers.containsKey(serverIdByJid)) {
            // No locally known friend server matches the id, so a blocking tip naming the server
            // id is shown. Only its button closes it, because outside touches are disabled.
            val aKeyDialog = AKeyDialog(mContext)
            aKeyDialog.setTip(LocalizedStringUtil.getString(mContext, StringIds.box_content_60, serverIdByJid))
            aKeyDialog.setPositiveButton(LocalizedStringUtil.getString(mContext, StringIds.know)) { aKeyDialog.dismiss() }
            aKeyDialog.setCanceledOnTouchOutside(false)
            aKeyDialog.show()
            return false
        }
        return true

    }

    /**
     * Mirrors accept but sends an unsubscribed presence, passes "reject" to the view, and logs e =
     * "3".
     */
    override fun reject(chatMessage: ChatMessage) {
        if (AppConfigManager.getInstance().isOffServerModel) {
            AkeyChatUtils.showServerOffDialog(mContext)
            return
        }
        notificationType = chatMessage.notificationBean.notificationType
        // Unlike accept, the name is not derived from requesterJid here.
        requester = chatMessage.notificationBean.requester
        if (StringUtils2.isContainsSplicer(requester)) {
            //如果拒绝邀请的也是通信盒子的用户,判断服务器是否开启
            if (!judgeBoxIsConnect(chatMessage.notificationBean.requesterJid)) {
                return
            }
            // Box requesters are looked up only locally, with no server query, before the friend
            // reply is sent.
            requesterUser = UserManager.getInstance().getUserInfoByName(requester)
            when {
                notificationType.startsWith("friendsandmucrooms_notification.friend") -> {
                    // With no effective connection a failure toast is posted through EventBus, and
                    // no unsubscribed presence is attempted.
                    if (!XMPPConnectionManager.ConnectionSingleton.getInstance().isEffective) {
                        EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.add_new_user_failure))
                        return
                    }
                    if (requesterUser != null) {
                        mViewHandle.doAsync {
                            lateinit var resultCode: String //0,成功， 1，失败
                            val error = attempt {
                                // Presence.Type.unsubscribed is the Smack presence type that
                                // refuses or revokes a subscription request.
                                UserManager.getInstance().sendSubscribe(Presence.Type.unsubscribed, requesterUser?.jid)
                            }.error
                            if (error != null) {
                                Log.i("HandleNotificationImpl", "rejected friend request failed, requesterUser?.jid is ${requesterUser?.jid}")
                                resultCode = "1"
                            } else {
                                uiThread {
                                    mViewHandle.handleFriendRequestResult(chatMessage, "reject")
                                }
                                resultCode = "0"
                            }
                            // res is "0" when the presence went out without error and "1"
                            // otherwise, and e = "3" marks a rejection.
                            AKCCheckPoint.aliyunLog(HashMap<String, String>().apply {
                                this["e"] = "3"
                                this["pn"] = requesterUser!!.name
                                this["res"] = resultCode
                            }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FRIENDSHIP.value)
                        }
                    }
                }
            }

        } else {

            // Same server check as in accept: a missing result gives a failure toast, and a
            // deactivated account gives the logout toast.
            doAsync {
                val requesterUser = UserManager.getInstance().getAStrangerFromServer(requester)
                uiThread {
                    if (requesterUser == null) {
                        EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.add_new_user_failure))
                        return@uiThread
                    } else if (requesterUser.strangersResponse.result.returnCode == 0 && requesterUser.getmQueryedUsers() == null) {
                        EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.the_account_was_logout))
                        return@uiThread
                    }
                    // Only a user found in local info by this name can be rejected as a friend
                    // below.
                    this@HandleNotificationImpl.requesterUser = UserManager.getInstance().getUserInfoByName(requester)
                    when {
                        notificationType.startsWith("friendsandmucrooms_notification.friend") -> {
                            if (!XMPPConnectionManager.ConnectionSingleton.getInstance().isEffective) {
                                EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.add_new_user_failure))
                                return@uiThread
                            }
                            if (this@HandleNotificationImpl.requesterUser != null) {
                                mViewHandle.doAsync {
                                    lateinit var resultCode: String //0,成功， 1，失败
                                    val error = attempt {
                                        // Reads the field again inside the background block, so
                                        // the jid is taken when the send runs.
                                        UserManager.getInstance().sendSubscribe(Presence.Type.unsubscribed, this@HandleNotificationImpl.requesterUser?.jid)
                                    }.error
                                    if (error != null) {
                                        Log.i("HandleNotificationImpl", "rejected friend request failed, requesterUser?.jid is ${this@HandleNotificationImpl.requesterUser?.jid}")
                                        resultCode = "1"
                                    } else {
                                        uiThread {
                                            mViewHandle.handleFriendRequestResult(chatMessage, "reject")
                                        }
                                        resultCode = "0"
                                    }
                                    AKCCheckPoint.aliyunLog(HashMap<String, String>().apply {
                                        this["e"] = "3"
                                        this["pn"] = this@HandleNotificationImpl.requesterUser!!.name
                                        this["res"] = resultCode
                                    }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FRIENDSHIP.value)
                                }
                            }
                        }
                        // Group rejections are posted as a NotificationMessage with "reject" after
                        // the view's loading state is shown, and no presence is sent from here.
                        notificationType.startsWith("friendsandmucrooms_notification.mucroom") -> {
                            mViewHandle.showLoading()
                            EventBusUtils.sendEvent(NotificationMessage(chatMessage, chatMessage.notificationBean, "reject"))
                        }
                    }
                }
            }
        }

    }

    /**
     * The companion object is empty, so the class exposes no static members.
     */
    companion object

}

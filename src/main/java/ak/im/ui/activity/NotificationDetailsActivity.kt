/*
 * Shows one friend or group notification and, for pending requests, lets the viewer accept or
 * reject it. init takes the message held by NotificationManger, and refreshView fills the header,
 * avatar, name and status line from the notification type and from whether the current user is its
 * requester or its receiver. Accept and reject go through the HandleNotificationImpl presenter,
 * which reports back through showLoading and handleFriendRequestResult. EventBus events keep the
 * page in step: ChatMessageHolder re-renders it, MessageDetails closes it or shows a toast, and
 * UserCount opens a chat. Registration happens in init and is undone in onDestroy.
 */
package ak.im.ui.activity

import ak.im.module.ChatMessage
import ak.im.module.Group
import ak.im.module.NotificationBean
import ak.im.module.User
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GlideImageManager
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.NotificationManger
import ak.im.sdk.manager.UserManager
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.StringUtils2
import ak.presenter.impl.HandleNotificationImpl
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Window
import androidx.core.content.ContextCompat
import ak.im.event.ChatMessageFlags
import ak.im.event.ChatMessageHolder
import ak.im.event.FriendLimitTidyUpEvent
import ak.im.event.MessageDetails
import ak.im.event.ToastEvent
import ak.im.event.UserCount
import app.util.gone
import app.util.visible
import kotlinx.android.synthetic.main.activity_notification_detail.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import ak.im.presenter.ChatRequestListener
import app.res.ColorRes2
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.user.DisplayNameHelper
import ak.im.adapter.FriendRequestView

class NotificationDetailsActivity : SwipeBackActivity(), FriendRequestView {
    /**
     * Set only in refreshView. showFriendBefore reads it, so it may run only after refreshView has
     * assigned it, or the lateinit access throws.
     */
    private lateinit var notificationBean: NotificationBean

    /**
     * Stays null when NotificationManger holds no message. In that case nothing is rendered, and
     * the accept, reject and user-info clicks do nothing.
     */
    private var chatMessage: ChatMessage? = null

    /**
     * Created in init after the first refreshView, so the click handlers check it for null before
     * use.
     */
    private var presenter: ChatRequestListener? = null

    private fun closePage() {
        finish()
    }

    /**
     * The EventBus registration here is paired with the unregister in onDestroy. Click listeners
     * are attached last, after the presenter exists.
     */
    private fun init() {
        setBackClickListener()
        EventBusUtils.register(this)
        chatMessage = NotificationManger.instance.notificationChatMsg
        // With no pending message, the layout keeps its defaults and notificationBean stays
        // unassigned.
        if (chatMessage != null)
            refreshView(chatMessage!!)
        presenter = HandleNotificationImpl(this, this)
        setClickListeners()
    }

    @SuppressLint("SetTextI18n")
    private fun showAdditionalMessage(hasReason: Boolean, bean: NotificationBean) {
        val prefix = LocalizedStringUtil.getString(context, StringIds.tips_msg)
        val postfix = LocalizedStringUtil.getString(context, StringIds.nothing_attach)
        if (hasReason) {
            mTVAdditionalMsg.text = prefix + bean.reason
        } else {
            mTVAdditionalMsg.text = prefix + postfix
        }
    }

    /**
     * Fills the header with a requester's avatar, display name and remark, and shows the receiving
     * group line. refreshView passes the group nickname as mucroomJid.
     */
    private fun showRequesterInfo(u: User, mucroomJid: String, group: Group?) {
        GlideImageManager.getInstance().displayUserAvatar(u, mIVAvatar)
        mTVName.text = DisplayNameHelper.getUserDisplayNameWithOrg(u)
        mTVMoreInfo.text = u.remark
        val changeJidInString = u.jid
        // This replaces any earlier click listener on mCLInfoRoot, so the last setter called in
        // refreshView decides what tapping the header opens.
        setUserInfoClick(changeJidInString)
        val target = LocalizedStringUtil.getString(context, StringIds.item_notification_mucroom_request_receiver, mucroomJid)
        val style = SpannableString(target)
        // The color covers the last mucroomJid.length characters of the formatted text. This
        // matches the name only when the localized string puts the argument at its end.
        style.setSpan(ForegroundColorSpan(ContextCompat.getColor(context,  ColorRes2.green_68)), target.length - mucroomJid.length, target.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        mTVGroupName.text = style
        mTVGroupName.visible()
        // With no local Group, the group line is shown but gets no click handler.
        if (group != null) {
            mTVGroupName.setOnClickListener {
                AkeyChatUtils.startGroupInfoOrGroupPreviewActivity(this, group.simpleName)
            }
        }
    }

    /**
     * 设置各种按键的点击监听
     */
    private fun setClickListeners() {
        mBtnAccept.setOnClickListener {
            // Accepting is blocked once the contact count is out of the allowed range. The
            // positive button goes to the main activity and posts FriendLimitTidyUpEvent; rejecting has no
            // such check.
            if (!AppConfigManager.getInstance().isWithinScopeOfMaxNum(UserManager.getInstance().contactCount)){
                // The message is formatted with limitNumForFriend. The positive button, labelled
                // do_delete, leads the user to tidy up contacts.
                getIBaseActivity().showAlertDialog(getString(StringIds.friend_num_hint,AppConfigManager.getInstance().limitNumForFriend), LocalizedStringUtil.getString(context, StringIds.do_delete), LocalizedStringUtil.getString(context, StringIds.cancel), { _ ->
                    getIBaseActivity().dismissAlertDialog()
                    AkeyChatUtils.switchToMainActivity(this@NotificationDetailsActivity)
                    EventBusUtils.sendEvent(FriendLimitTidyUpEvent())
                }, { getIBaseActivity().dismissAlertDialog() })

                // Returning here skips presenter.accept, so no request is sent while over the
                // limit.
                return@setOnClickListener
            }
            if (chatMessage != null && presenter != null)  {
                // Acts on the current chatMessage, which a later ChatMessageHolder event may have
                // replaced.
                presenter!!.accept(chatMessage!!)
            }
        }

        mBtnReject.setOnClickListener {
            if (chatMessage != null && presenter != null) {
                presenter!!.reject(chatMessage!!)
            }
        }
    }

    private fun setBackClickListener() {
        // Same effect as closePage; the page just finishes.
        mIVBack.setOnClickListener { finish() }
    }

    private fun showFriendBefore() {
        // The text is set and made visible only for a non-empty nickname. Nothing here hides it
        // again, so otherwise it keeps its previous visibility.
        if (notificationBean.requesterNickName.isNotEmpty()) {
            tvFriendBefore.text = LocalizedStringUtil.getString(context, StringIds.notification_hint_friend_before, notificationBean.requesterNickName)
            tvFriendBefore.visible()
        }
    }

    /**
     * 设置群房间信息点击
     */
    private fun setGroupInfoClick(group: Group?, simpleName: String) {
        // Tapping the header opens group info or preview by simple name, replacing any user-info
        // listener set before.
        mCLInfoRoot.setOnClickListener {
            AkeyChatUtils.startGroupInfoOrGroupPreviewActivity(this@NotificationDetailsActivity, simpleName)
        }
    }


    /**
     * 设置用户信息点击
     */
    private fun setUserInfoClick(with: String) {
        // The lookups run when the header is tapped, not when the page is rendered, so they use
        // whatever chatMessage is current at that moment.
        mCLInfoRoot.setOnClickListener {
            if (chatMessage == null) return@setOnClickListener
            var loginName: String? = ""
            // A non-empty jid is mapped to a login name through UserManager. Otherwise the
            // requester name in the message's notificationBean is used.
            when {
                with.isNotEmpty() -> loginName = UserManager.getInstance().getUserNameByJid(with)
                else -> loginName = chatMessage?.notificationBean?.requester
            }

            // The page opened later uses the jid when present, and falls back to the login name or
            // an empty string.
            val target: String = if (with.isNotEmpty()) with else (loginName ?: "")
            // Server lookups run off the main thread. Inside uiThread, "it" is this activity, and
            // the result is shown back on the main thread.
            doAsync {
                // Names for which StringUtils2.isContainsSplicer is true are looked up with
                // getStrangerFromServer. That call returns a string: null means the lookup failed,
                // an empty string means the account is logged out, and anything else opens user
                // info.
                if (!loginName.isNullOrEmpty() && StringUtils2.isContainsSplicer(loginName!!)) {
                    val username = UserManager.getInstance().getStrangerFromServer(loginName!!)

                    uiThread {
                        when {
                            username == null -> EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.add_new_user_failure))   //获取陌生人信息异常
                            username.isEmpty() -> {
                                EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.the_account_was_logout))
                            }

                            else -> {
                                AkeyChatUtils.startUserInfoActivity(it, target)
                            }
                        }
                    }
                } else {
                    // Every other name, including a null or empty one, goes through
                    // getAStrangerFromServer and is judged by its response object.
                    val response = UserManager.getInstance().getAStrangerFromServer(loginName)
                    uiThread {
                        try {
                            // The cases are checked in order. A null response means failure.
                            // Return code 0 with no queried users means logged out. A local user
                            // found for the part of target before "@" opens user info; for
                            // example, "abc@server" is looked up as "abc". Anything else gives a
                            // logged-out toast.
                            if (response == null) {
                                EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.add_new_user_failure))   //获取陌生人信息异常
                                return@uiThread

                            } else if (response.strangersResponse.result.returnCode == 0 && response.getmQueryedUsers() == null) {
                                EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.the_account_was_logout))
                            } else if (UserManager.getInstance().getUserInfoByName(target.split("@")[0], false, false) != null) {
                                AkeyChatUtils.startUserInfoActivity(it, target)
                            } else {
                                getIBaseActivity().showToast((StringIds.the_account_was_logout))
                            }

                        } catch (e: Throwable) {
                            EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.add_new_user_failure))   //获取陌生人信息异常
                            AkeyChatUtils.logException(e)
                        }
                    }
                }
            }
        }
    }

    /**
     * 接受或拒绝好友请求之后需要更改界面状态
     */
    override fun handleFriendRequestResult(chatMessage: ChatMessage, type: String) {
        // Hides the accept and reject buttons and shows the final status, so the request cannot be
        // answered twice from this page.
        mTVStatus.visible()
        mLayoutApproval.gone()
        //需要刷新列表
        EventBusUtils.sendEvent(ChatMessageFlags(chatMessage, true))
        // Only "allow" and "reject" change the text; any other type keeps the previous status
        // text.
        if (type == "allow") {
            mTVStatus.text = LocalizedStringUtil.getString(context, StringIds.you_have_accepted_the_request)
        } else if (type == "reject") {
            mTVStatus.text = LocalizedStringUtil.getString(context, StringIds.you_have_rejected_the_request)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A window feature must be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_notification_detail)
        // init must follow setContentView, because it uses the layout's synthetic views.
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MessageDetails) {
        // Dismisses the progress dialog opened by showLoading. The text "success" closes the page,
        // other non-empty text is shown as is, and a null or empty text shows a generic network
        // error.
        getIBaseActivity().dismissPGDialog()
        val text = event.text
        if ("success" == text) {
            closePage()
        } else if (text != null && text.isNotEmpty()) {
            getIBaseActivity().showToast(text)
        } else {
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.net_err_op_failed))
        }
    }


    @SuppressLint("SetTextI18n")
    fun refreshView(chatMessage: ChatMessage) {
        // Assigns the lateinit bean before anything else in this method reads it.
        notificationBean = chatMessage.notificationBean
        val category = notificationBean.notificationType
        var reason = notificationBean.reason
        val hasReason = !TextUtils.isEmpty(reason)
        // These are local lookups only; each result is null for users this client does not know.
        var requesterUser: User? = UserManager.getInstance().getUserInfoByName(notificationBean.requester, false, false)
        var opUser: User? = UserManager.getInstance().getUserInfoByName(notificationBean.operator, false, false)
        var receiverUser: User? = UserManager.getInstance().getUserInfoByName(notificationBean.receiver, false, false)
        val group = GroupManager.getInstance().getGroupBySimpleName(notificationBean.mucroom)
        val groupNickName = notificationBean.groupNickName
        val isRequester = NotificationManger.instance.isRequester(notificationBean.requester)
        val isReceiver = NotificationManger.instance.isReceiver(notificationBean.receiver)

        // Becomes true when a placeholder User is built from remoteUser. The avatar then loads
        // from remoteUser's thumbkey and serverId instead of by name. Both placeholder branches
        // share this flag.
        var valid = false
        // A receiver who does not know the requester gets a placeholder User from remoteUser's
        // nick, akeyid and thumbkey. The next block does the same for a requester who does not
        // know the receiver.
        if (isReceiver && requesterUser == null) {
            if (notificationBean.remoteUser != null) {
                requesterUser = User()
                requesterUser.nickName = notificationBean.remoteUser!!.nick
                requesterUser.akeyId = notificationBean.remoteUser!!.akeyid
                requesterUser.headImgThumb =  notificationBean.remoteUser!!.thumbkey
                valid = true
            }
        }
        if (isRequester && receiverUser == null) {
            if (notificationBean.remoteUser != null) {
                receiverUser = User()
                receiverUser.nickName = notificationBean.remoteUser!!.nick
                receiverUser.akeyId = notificationBean.remoteUser!!.akeyid
                receiverUser.headImgThumb =   notificationBean.remoteUser!!.thumbkey
                valid = true
            }
        }
        // The prefix match covers every friend type and sets only the header. The status text is
        // chosen further down by exact type.
        if (category.startsWith("friendsandmucrooms_notification.friend")) {
            GlideImageManager.getInstance().loadImageFromResource(mIVTitleImg, DrawableRes2.ic_avatar_notice_friends)
            mTVTitleName.text = LocalizedStringUtil.getString(context, StringIds.friend_notify_message)
            if (isReceiver && requesterUser != null) {
                if (valid) GlideImageManager.getInstance().displayUserThumbAvatar(notificationBean.remoteUser!!.thumbkey,mIVAvatar, notificationBean.remoteUser!!.serverId)
                else GlideImageManager.getInstance().displayUserAvatar(notificationBean.requester, mIVAvatar)
                mTVName.text = DisplayNameHelper.getUserDisplayNameWithOrg(requesterUser)
                mTVMoreInfo.text = requesterUser.remark
                val changeJidInString = requesterUser.jid
                setUserInfoClick(changeJidInString)
            } else if (isRequester && receiverUser != null) {
                if (valid) GlideImageManager.getInstance().displayUserThumbAvatar(notificationBean.remoteUser!!.thumbkey,mIVAvatar, notificationBean.remoteUser!!.serverId)
                else GlideImageManager.getInstance().displayUserAvatar(notificationBean.receiver, mIVAvatar)
                mTVName.text = DisplayNameHelper.getUserDisplayNameWithOrg(receiverUser)
                mTVMoreInfo.text = receiverUser.remark
                val changeJidInString = receiverUser.jid
                setUserInfoClick(changeJidInString)
            } else {
                mTVName.text = if (isReceiver) notificationBean.requester else notificationBean.receiver
                mTVMoreInfo.text = null
                GlideImageManager.getInstance().displayResourceImage(mIVAvatar, DrawableRes2.ic_user_avatar)
                Log.e("NotificationDetailsActivity", "the notification msg is illegal")
            }
        } else if (category.startsWith("friendsandmucrooms_notification.mucroom")) {
            GlideImageManager.getInstance().loadImageFromResource(mIVTitleImg, DrawableRes2.ic_avatar_notice_groups)
            mTVTitleName.text = LocalizedStringUtil.getString(context, StringIds.group_notify_message)
            if (isRequester) {
                GlideImageManager.getInstance().displayGroupAvatar(notificationBean.groupAvatarUrl, mIVAvatar)
                mTVName.text = groupNickName
                mTVMoreInfo.text = group?.news ?: ""
                setGroupInfoClick(group, notificationBean.mucroom)
            }
        }
        showAdditionalMessage(hasReason, notificationBean)
        // Resets to the default layout before the type cases run. Without this, a re-render from
        // ChatMessageHolder could keep the buttons or group line from an earlier message.
        mLayoutApproval.gone()
        mTVStatus.visible()
        mTVGroupName.gone()
        // Matches exact type strings. An unknown type keeps the default layout and whatever status
        // text was there before.
        when (category) {
            "friendsandmucrooms_notification.friend_request" -> if (isReceiver) {
                // Only the receiver of a pending friend request sees the approve and reject
                // buttons.
                mLayoutApproval.visible()
                mTVStatus.gone()
                showFriendBefore()
            } else if (isRequester)
                mTVStatus.text = LocalizedStringUtil.getString(context, StringIds.wait_verification)

            "friendsandmucrooms_notification.friend_request_rejected" -> if (isReceiver) {
                mTVStatus.text = LocalizedStringUtil.getString(context, StringIds.you_have_rejected_the_request)
                showFriendBefore()
            } else if (isRequester)
                mTVStatus.text = LocalizedStringUtil.getString(context, StringIds.item_notification_friend_request_rejected_requester)

            "friendsandmucrooms_notification.friend_request_accepted" ->
                if (isReceiver) {
                    mTVStatus.text = LocalizedStringUtil.getString(context, StringIds.you_have_accepted_the_request)
                    showFriendBefore()
                } else if (isRequester)
                    mTVStatus.text = LocalizedStringUtil.getString(context, StringIds.item_notification_friend_request_accepted_requester)

            "friendsandmucrooms_notification.mucroom_quit" -> {
                // Shown the same way whatever the viewer's role, with the header opening the
                // group.
                GlideImageManager.getInstance().displayGroupAvatar(notificationBean.groupAvatarUrl, mIVAvatar)
                mTVName.text = groupNickName
                mTVMoreInfo.text = group?.news ?: ""
                setGroupInfoClick(group, notificationBean.mucroom)
                mTVStatus.text = LocalizedStringUtil.getString(context, StringIds.item_notification_mucroom_quit_receiver)

            }
            "friendsandmucrooms_notification.mucroom_destroyed" -> {
                // Unlike mucroom_quit, no group click is set here.
                GlideImageManager.getInstance().displayGroupAvatar(notificationBean.groupAvatarUrl, mIVAvatar)
                mTVName.text = groupNickName
                mTVMoreInfo.text = group?.news ?: ""
                mTVStatus.text = LocalizedStringUtil.getString(context, StringIds.item_notification_mucroom_destroyed_receiver)
            }
            "friendsandmucrooms_notification.friend_deleted" -> mTVStatus.text = LocalizedStringUtil.getString(context, StringIds.item_notification_friend_deleted_receiver)
            "friendsandmucrooms_notification.mucroom_request" -> if (isRequester) {
                mTVStatus.text = LocalizedStringUtil.getString(context, StringIds.wait_verification)
            } else if (requesterUser != null) {
                showRequesterInfo(requesterUser, groupNickName, group)
                mLayoutApproval.visible()
                mTVStatus.gone()
            }
            "friendsandmucrooms_notification.mucroom_request_accepted" -> if (isRequester && opUser != null) {
                mTVStatus.text = LocalizedStringUtil.getString(context, StringIds.item_notification_mucroom_request_accepted_requester, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(opUser))
            } else if (opUser != null && requesterUser != null) {
                mTVStatus.text = LocalizedStringUtil.getString(context, StringIds.detail_notification_mucroom_request_accepted_receiver, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(opUser))
                showRequesterInfo(requesterUser, groupNickName, group)
            }
            "friendsandmucrooms_notification.mucroom_request_rejected" -> if (isRequester && opUser != null) {
                mTVStatus.text = LocalizedStringUtil.getString(context, StringIds.item_notification_mucroom_request_rejected_requester, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(opUser))
            } else if (opUser != null && requesterUser != null) {
                mTVStatus.text = LocalizedStringUtil.getString(context, StringIds.detail_notification_mucroom_request_rejected_receiver, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(opUser))
                showRequesterInfo(requesterUser, groupNickName, group)
            }
        }
    }

    override fun showLoading() {
        // The progress dialog stays until a MessageDetails event dismisses it.
        getIBaseActivity().showPGDialog(StringIds.please_wait)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: UserCount) {
        // Events without a user are ignored. Only a count of exactly 2 opens a single chat with
        // that user and closes this page.
        val user = event.user ?: return
        if (event.count == 2) {
            AkeyChatUtils.startChatActivity(this, user.jid, null, "single", null)
            closePage()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(message: ChatMessageHolder) {
        // The stored message is replaced first, so that later accept, reject and header taps act
        // on the new message and not the one shown before.
        chatMessage = message.chatMessage
        refreshView(message.chatMessage)
    }

    companion object
}

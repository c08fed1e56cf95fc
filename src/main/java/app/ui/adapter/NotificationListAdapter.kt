/*
 * Shows friend, group and complaint notifications in a RecyclerView list and hands taps back
 * through listeners that the host sets. onBindViewHolder stores the row's NotificationBean in a
 * shared field, then NotificationViewHolder.bind attaches the host's listeners, marks unread
 * received rows as read and passes that bean to bindNotificationView. bindNotificationView chooses
 * icons, texts and which views are visible from the notification type and from whether the current
 * user is the requester or the receiver. refreshData replaces the backing list, addData and
 * addMessageInTop add to it, and deleteChatMessage removes a row from the list and view first and
 * queues the database delete afterwards. Complaint rows open either a report web page or a native
 * complaint screen through openComplaintDetail.
 */
package app.ui.adapter

import ak.im.module.ChatMessage
import ak.im.module.NotificationBean
import ak.im.module.User
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GlideImageManager
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.MessageManager
import ak.im.sdk.manager.NotificationManger
import ak.im.sdk.manager.UserManager
import ak.im.ui.activity.ComplaintDetailsActivity
import ak.im.ui.activity.NewComplaintListActivity
import ak.im.uitls.AKCAppConfiguration
import ak.im.uitls.AKTools
import ak.im.utils.AkeyChatUtils
import ak.im.utils.DateUtils
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.Log
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ak.im.event.MessageRef
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_notification.*
import app.res.AppContextHolder
import app.res.ColorRes2
import app.res.DrawableIds
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.user.DisplayNameHelper
import app.util.gone
import app.util.visible
import org.greenrobot.eventbus.EventBus

/**
 * init runs refreshData, which copies the constructor list's elements into the adapter's own
 * ArrayList, so later changes to the caller's list do not reach the adapter.
 */
class NotificationListAdapter(
        private val mContext: Context
        ,list: List<ChatMessage>
) : RecyclerView.Adapter<NotificationListAdapter.NotificationViewHolder>() {

    /**
     * Row click listener, attached to each item view on bind; complaint rows and unknown types
     * then replace it with local handlers in bindNotificationView.
     */
    var mClick: View.OnClickListener? = null
    /**
     * Button listeners are read by bind at the moment a row is bound; each button's tag holds the
     * row's ChatMessage, so one shared listener can tell which notification was tapped.
     */
    private var onAgreeClickListener: View.OnClickListener? = null
    private var onRejectClickListener: View.OnClickListener? = null
    private var onDeleteClickListener: View.OnClickListener? = null
    private var withdrawClickListener: View.OnClickListener? = null
    /**
     * Attached to the whole item view, so a long press anywhere on the row reaches it.
     */
    private var contentOnLongClickListener: View.OnLongClickListener? = null


    /**
     * Backing rows in display order; it is nullable, so readers use ?. or !!, and addData and
     * refreshData create it when it is null.
     */
    private var messageList: MutableList<ChatMessage>? = ArrayList()
    /**
     * Bean of the row most recently passed to onBindViewHolder; bind reads it straight after it is
     * set, so the two steps must stay in that order on the same thread.
     */
    private var notificationBean: NotificationBean? = null

    init {
        refreshData(list)
    }

    /**
     * True when the server config reports an old server, or when the bean has neither a
     * content_type nor a canceled_count. Example: a new server with content_type "pending" gives
     * false, so the complaint title is chosen by status.
     */
    fun useOldUi(notificationBean: NotificationBean): Boolean{
        return AppConfigManager.getInstance().isOldServer || (notificationBean.content_type.isEmpty() && notificationBean.canceled_count.isEmpty() )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        // The `!!` depends on messageList being non-null while rows are shown; getItemCount
        // reports 0 when it is null.
        val chatMessage = messageList!![position]
        // Must come before bind, which takes the bean from this field rather than from the message
        // it receives.
        notificationBean = chatMessage.notificationBean
        holder.bind(chatMessage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(LayoutRes2.item_notification,parent, false)
        return NotificationViewHolder(itemView)
    }

    /**
     * A null list counts as empty.
     */
    override fun getItemCount(): Int {
        return messageList?.size ?: 0
    }
    
    /**
     * Inner so it can reach the adapter's listeners and its shared bean; LayoutContainer lets the
     * synthetic view properties such as tvName and btnAgree be looked up inside itemView.
     */
    inner class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

        override val containerView: View?
            get() = itemView

        /**
         * Listeners are reset to the adapter-level ones before bindNotificationView runs, so
         * handlers that complaint or unknown rows install there do not carry over to a recycled
         * row of another type.
         */
        fun bind(chatMessage: ChatMessage) {
            tvNotificationTime.text = DateUtils.getDisplayTime(mContext, chatMessage.timestamp)
            // Complaint handlers cast the clicked view's tag straight to ChatMessage, so these
            // tags and the itemView tag set below must stay ChatMessage objects.
            btnAgree.tag = chatMessage
            btnReject.tag = chatMessage
            ivNoticeDelete.tag = chatMessage

            // 设置事件监听器
            itemView.setOnClickListener(mClick)
            btnAgree.setOnClickListener(onAgreeClickListener)
            btnReject.setOnClickListener(onRejectClickListener)
            ivNoticeDelete.setOnClickListener(onDeleteClickListener)
            itemView.setOnLongClickListener(contentOnLongClickListener)
            // Only unread received rows qualify; the status is set to read before posting, so a
            // row bound again later does not post a second MessageRef.
            if ("recv_message" == chatMessage.dir && chatMessage.readStatus == "unread") {
                chatMessage.readStatus = "read"
                //此处回执已读
                EventBus.getDefault().post((MessageRef(chatMessage)))
            }
            // The local copy keeps the smart cast; when the row has no bean, no type-specific
            // content is set.
            val nb = notificationBean
            if (nb != null) {
                bindNotificationView(this, nb)
            }

            //缓存数据以备后来需要，比如删除会话，哈哈
            itemView.tag = chatMessage
        }
    }

    /**
     * 处理通知消息的展示
     * @param holder
     * @param bean
     */
    private fun bindNotificationView(holder: NotificationViewHolder, bean: NotificationBean) {
        // Runs with the row's Context as receiver, so getString, resources and the
        // LocalizedStringUtil calls resolve against it; because apply is inline, each `return`
        // inside ends bindNotificationView itself.
        holder.itemView.context.apply {
            val nType = bean.notificationType
            val existReason = !TextUtils.isEmpty(bean.reason)
            // Lookups return null for users that are not cached locally; these stay var so the
            // remoteUser fallback below can fill them in.
            var requesterUser = UserManager.getInstance().getUserInfoByName(bean.requester, false, false)
            var operatorUser = UserManager.getInstance().getUserInfoByName(bean.operator, false, false)
            var receiverUser = UserManager.getInstance().getUserInfoByName(bean.receiver, false, false)
            var groupNickName = bean.groupNickName
            // The current user's role in this notification; the two flags steer almost every
            // branch below.
            val isRequester = NotificationManger.instance.isRequester(bean.requester)
            val isReceiver = NotificationManger.instance.isReceiver(bean.receiver)
            var setAvatar = false
            // When the local lookup fails, a temporary User is built from the server-sent
            // remoteUser so a name can still be shown; setAvatar tells the branches to load the
            // avatar by thumbkey and serverId instead of by user name.
            if (isReceiver && requesterUser == null && bean.remoteUser != null) {
                requesterUser = User().apply {
                    nickName = bean.remoteUser!!.nick
                    akeyId = bean.remoteUser!!.akeyid
                    headImgThumb = bean.remoteUser!!.thumbkey
                }
                setAvatar = true
            }
            if (isRequester && receiverUser == null && bean.remoteUser != null) {
                receiverUser = User().apply {
                    nickName = bean.remoteUser!!.nick
                    akeyId = bean.remoteUser!!.akeyid
                    headImgThumb = bean.remoteUser!!.thumbkey
                }
                setAvatar = true
            }
            // Local handlers passed below as function references. onEmptyClick replaces the row
            // click for unknown types; the other two read the ChatMessage from the clicked view's
            // tag, which bind sets on both btnAgree and itemView.
            fun onEmptyClick(view: View){}
            fun onAgreeClick(view: View){
                val chatMessage = view.tag as ChatMessage
                openComplaintDetail(chatMessage, this)
            }
            fun onItemClick(view: View){
                val chatMessage = view.tag as ChatMessage
                openComplaintDetail(chatMessage, this)
            }

            // First pass, matched by prefix, so every friend_* subtype lands here and gets the
            // type icon, title and name; the exact-type pass further down then adjusts status and
            // visibility.
            if (nType.startsWith("friendsandmucrooms_notification.friend")) {
                GlideImageManager.getInstance().loadImageFromResource(holder.ivNotificationType, DrawableRes2.ic_avatar_notice_friends)
                holder.tvNotificationTypeName.text = LocalizedStringUtil.getString(this, StringIds.friend_notify_message)
                if (existReason) {
                    holder.tvNotificationHint.text = bean.reason
                }
                // A receiver sees the requester and a requester sees the receiver; when neither
                // user resolves, the raw name is shown and a warning is logged. All three paths
                // enable both buttons and the row.
                if (isReceiver && requesterUser != null) {
                    //收到好友 申请
                    if (setAvatar) {
                        GlideImageManager.getInstance().displayUserThumbAvatar(bean.remoteUser!!.thumbkey, holder.ivAvatar, bean.remoteUser!!.serverId)
                    } else {
                        GlideImageManager.getInstance().displayUserAvatar(bean.requester, holder.ivAvatar)
                    }
                    holder.tvName.text = DisplayNameHelper.getUserDisplayNameWithOrg(requesterUser!!)
                    holder.btnAgree?.isEnabled = true
                    holder.btnReject?.isEnabled = true
                    holder.containerView?.isEnabled = true
                } else if (isRequester && receiverUser != null) {
                    //申请被回复 提示
                    if (setAvatar) {
                        GlideImageManager.getInstance().displayUserThumbAvatar(bean.remoteUser!!.thumbkey, holder.ivAvatar, bean.remoteUser!!.serverId)
                    } else {
                        GlideImageManager.getInstance().displayUserAvatar(bean.receiver, holder.ivAvatar)
                    }
                    holder.tvName.text = DisplayNameHelper.getUserDisplayNameWithOrg(receiverUser!!)
                    holder.btnAgree?.isEnabled = true
                    holder.btnReject?.isEnabled = true
                    holder.containerView?.isEnabled = true
                } else {
                    //异常情况通知
                    GlideImageManager.getInstance().displayResourceImage(holder.ivAvatar, DrawableRes2.ic_user_avatar)
                    holder.tvName.text = if (isReceiver) bean.requester else bean.receiver
                    holder.btnAgree?.isEnabled = true
                    holder.btnReject?.isEnabled = true
                    holder.containerView?.isEnabled = true
                    Log.w("NotificationListAdapter", "the notification msg is illegal")
                }
                // Button labels and reject styling are set for every friend row, because complaint
                // rows relabel btnAgree to the show-detail text.
                holder.btnAgree.text = LocalizedStringUtil.getString(this, StringIds.approval_agree)
                holder.btnReject.setTextColor(resources.getColor(ColorRes2.gray_99))
                holder.btnReject.text = LocalizedStringUtil.getString(this, StringIds.approval_reject)
                holder.btnReject.background = resources.getDrawable(DrawableRes2.btn_approval_reject_sel)
            } else if (nType.startsWith("friendsandmucrooms_notification.mucroom")) {
                GlideImageManager.getInstance().loadImageFromResource(holder.ivNotificationType, DrawableRes2.ic_avatar_notice_groups)
                holder.tvNotificationTypeName.text = LocalizedStringUtil.getString(this, StringIds.group_notify_message)
                if (existReason) {
                    holder.tvNotificationHint.text = bean.reason
                }
                // Only the requester gets the group avatar and name here; for a reviewer, the
                // mucroom_request branches below fill the row with the requester's details.
                if (isRequester) {
                    GlideImageManager.getInstance().displayGroupAvatar(bean.groupAvatarUrl, holder.ivAvatar)

                    holder.tvName.text = groupNickName
                }
            } else if (nType.startsWith("friendsandmucrooms_notification.complain")) { //用户投诉
                GlideImageManager.getInstance().loadImageFromResource(holder.ivNotificationType, DrawableIds.complaint_icon)
                holder.tvNotificationTypeName.text = LocalizedStringUtil.getString(this,
                        StringIds.lng_complain_item)
                // Label for the complaint target: the local nickname of the reported user or
                // group, falling back to the raw target_username or target_mucroom when no
                // nickname is found.
                var nickName: String? = null
                GlideImageManager.getInstance().displayGroupAvatar(bean.groupAvatarUrl, holder.ivAvatar)
                if ("user" == bean.target_type) {
                    GlideImageManager.getInstance().displayUserAvatar(bean.target_username, holder.ivAvatar)
                    val user = UserManager.getInstance().getUserByNameFromLoacl(bean.target_username)
                    Log.i("NotificationListAdapter", "notificationBean.receiver is " + bean.target_username + ","
                            + (user == null))
                    nickName = user?.nickName
                    if (nickName.isNullOrEmpty()){
                        nickName = bean.target_username
                    }
                } else {
                    // Targets that are not "user" are looked up as groups; an unknown group gives
                    // an empty avatar URL and the raw room name.
                    val mucRoom = GroupManager.getInstance().getGroupBySimpleName(bean.target_mucroom)
                    GlideImageManager.getInstance().displayGroupAvatar(
                            mucRoom?.avatarUrl ?: "", holder.ivAvatar)
                    nickName = mucRoom?.nickName
                    if (nickName.isNullOrEmpty()){
                        nickName = bean.target_mucroom
                    }
                }
                // The old UI shows one fixed title plus the reason. The new UI picks the title
                // from content_type, so "handled" gives lng_report_handled with the nickname and
                // an unrecognised status leaves the name empty; the hint then shows the complaint
                // type text.
                if (useOldUi(bean)) {
                    //投诉提示
                    holder.tvName.text = LocalizedStringUtil.getString(this, StringIds.lng_complain_item_title,nickName)
                    if (existReason) {
                        holder.tvNotificationHint.text = bean.reason
                    }
                } else {
                    holder.tvName.text = when (bean.content_type) {
                        "pending" -> LocalizedStringUtil.getString(this, StringIds.lng_report_pending,nickName)
                        "handled" -> LocalizedStringUtil.getString(this, StringIds.lng_report_handled,nickName)
                        "close" -> LocalizedStringUtil.getString(this, StringIds.lng_report_close,nickName)
                        "platform_pending" -> LocalizedStringUtil.getString(this, StringIds.lng_report_platform_pending,nickName)
                        "platform_processing" -> LocalizedStringUtil.getString(this, StringIds.lng_report_platform_processing,nickName)
                        "platform_handled" -> LocalizedStringUtil.getString(this, StringIds.lng_report_platform_handled,nickName)
                        "canceled" -> getString(StringIds.lng_report_canceled,nickName)
                        "added" -> getString(StringIds.lng_report_added,nickName)
                        else -> ""
                    }

                    holder.tvNotificationHint.text = getString(StringIds.lng_complain_item_type,
                            AKTools.getStrForNewComplaint(this,bean.new_complain_type))
                }
            }
            // Visibility defaults for every row, applied after the first pass so a recycled view
            // starts from a known layout. Texts set above are kept, and the branches below change
            // only what differs by type.
            holder.unknown.gone()
            holder.content1.visible()
            holder.content2.visible()
            holder.split1.visible()
            holder.split2.visible()
            holder.tvName.visible()
            holder.tvNotificationHint.visible()
            holder.tvNameOnly.gone()
            holder.tvRemark4Group.gone()
            holder.layoutApproval.gone()
            holder.tvStatus.visible()
            holder.serverId.gone()
            holder.tvFriendBefore.gone()
            // Exact-type pass: any type not listed, including complain subtypes other than the
            // exact "complain" string, goes to the unknown branch, which hides the content set
            // above.
            when (nType) {
                "friendsandmucrooms_notification.mucroom_destroyed" -> {
                    GlideImageManager.getInstance().displayGroupAvatar(
                            bean.groupAvatarUrl, holder.ivAvatar)
                    holder.tvNameOnly.text = groupNickName
                    holder.tvNameOnly.visible()
                    holder.tvName.gone()
                    holder.tvNotificationHint.gone()
                    holder.tvStatus.text = LocalizedStringUtil.getString(this, StringIds.item_notification_mucroom_destroyed_receiver)
                }

                "friendsandmucrooms_notification.mucroom_quit" -> {
                    GlideImageManager.getInstance().displayGroupAvatar(
                            bean.groupAvatarUrl, holder.ivAvatar)
                    holder.tvNameOnly.text = groupNickName
                    holder.tvNameOnly.visible()
                    holder.tvName.gone()
                    holder.tvNotificationHint.gone()
                    holder.tvStatus.text = LocalizedStringUtil.getString(this, StringIds.item_notification_mucroom_quit_receiver)
                }

                "friendsandmucrooms_notification.mucroom_request" -> {
                    if (isRequester) {
                        holder.tvStatus.text = LocalizedStringUtil.getString(this, StringIds.wait_verification)
                        if (!existReason) {
                            holder.tvNotificationHint.text = LocalizedStringUtil.getString(this, StringIds.item_notification_mucroom_request_requester)
                        }
                    } else { // 收到加群请求，是审核者
                        GlideImageManager.getInstance().displayUserAvatar(requesterUser, holder.ivAvatar)
                        if (requesterUser == null)
                            holder.tvName.text = bean.requester
                        else
                            holder.tvName.text = DisplayNameHelper.getUserDisplayNameWithOrg(requesterUser!!)
                        if (existReason) {
                            holder.tvRemark4Group.visible()
                            holder.tvRemark4Group.text = bean.reason
                        }
                        holder.tvNotificationHint.text = LocalizedStringUtil.getString(this, StringIds.item_notification_mucroom_request_receiver, groupNickName)
                        holder.layoutApproval.visible()
                        holder.tvStatus.gone()
                        return
                    }
                }
                "friendsandmucrooms_notification.mucroom_request_accepted" -> {
                    if (isRequester && operatorUser != null) {
                        holder.tvStatus.text = LocalizedStringUtil.getString(this, StringIds.item_notification_mucroom_request_accepted_requester, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(operatorUser!!))
                        if (!existReason) {
                            holder.tvNotificationHint.text = LocalizedStringUtil.getString(this, StringIds.item_notification_mucroom_request_requester)
                        }
                    } else {
                        if (requesterUser != null) {
                            GlideImageManager.getInstance().displayUserAvatar(requesterUser, holder.ivAvatar)
                            holder.tvName.text = DisplayNameHelper.getUserDisplayNameWithOrg(requesterUser!!)
                            holder.tvStatus.text = LocalizedStringUtil.getString(this, StringIds.had_accept)
                            if (!existReason) {
                                holder.tvNotificationHint.text = LocalizedStringUtil.getString(this, StringIds.item_notification_mucroom_request_accepted_receiver, groupNickName)
                            }
                        }
                        return
                    }
                }
                "friendsandmucrooms_notification.mucroom_request_rejected" -> {
                    if (isRequester && operatorUser != null) {
                        holder.tvStatus.text = LocalizedStringUtil.getString(this, StringIds.item_notification_mucroom_request_rejected_requester, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(operatorUser!!))
                        if (!existReason) {
                            holder.tvNotificationHint.text = LocalizedStringUtil.getString(this, StringIds.item_notification_mucroom_request_requester)
                        }
                    } else {
                        if (requesterUser != null) {
                            GlideImageManager.getInstance().displayUserAvatar(requesterUser, holder.ivAvatar)
                            holder.tvName.text = DisplayNameHelper.getUserDisplayNameWithOrg(requesterUser!!)
                            holder.tvStatus.text = LocalizedStringUtil.getString(this, StringIds.had_reject)
                            if (!existReason) {
                                holder.tvNotificationHint.text = LocalizedStringUtil.getString(this, StringIds.item_notification_mucroom_request_rejected_receiver, groupNickName)
                            }
                        }
                        return
                    }
                }
                "friendsandmucrooms_notification.friend_deleted" -> {
                    val name: String?
                    if (requesterUser == null) { //为空就直接显示
                        name = bean.requester
                        holder.containerView?.isEnabled = true
                    } else { // 收到删除好友的通知，是被删除者
                        holder.containerView?.isEnabled = true
                        name = DisplayNameHelper.getUserDisplayNameWithOrg(requesterUser!!).toString()
                    }
                    Log.i("NotificationListAdapter", "notificationBean.requester is " + bean.requester)

                    holder.tvNameOnly.text = if (name.isNullOrEmpty()) bean.requester else name
                    holder.tvName.gone()
                    holder.tvNotificationHint.gone()
                    holder.tvNameOnly.visible()
                    if (bean.content.isNotEmpty()) {
                        holder.tvName.text = if (name.isNullOrEmpty()) bean.requester else name
                        holder.tvName.visible()
                        holder.tvNameOnly.gone()
                        holder.tvNotificationHint.visible()
                        holder.tvNotificationHint.text = bean.content
                    }
                    holder.tvStatus.text = LocalizedStringUtil.getString(this, StringIds.item_notification_friend_deleted_receiver)
                    return
                }
                "friendsandmucrooms_notification.friend_request" -> {
                    if (isReceiver) {
                        holder.layoutApproval.visible()
                        holder.tvStatus.gone()
                        if (!existReason) {
                            holder.tvNotificationHint.text = LocalizedStringUtil.getString(this, StringIds.hint_item_notification_receiver)
                        }
                        if (requesterUser != null && requesterUser!!.name.contains("#") && requesterUser!!.name.split("#").size > 1) {
                            holder.serverId.visible()
                            var only =
                                "@${if (requesterUser!!.akeyId.isNullOrEmpty()) "" else requesterUser!!.akeyId}" + ":${ requesterUser!!.name.split("#")[1]}"
                            // Keeps the line near 30 characters. Example: name "x#srv1" gives the
                            // suffix ":srv1", which is 5 characters; with a 30-character akeyId,
                            // only is 36 characters long, so it becomes its first 25 characters,
                            // then "...", then ":srv1", 33 in all. If the suffix alone is 30 or
                            // longer, the result is the first 5 characters, "...", and the
                            // suffix's first 25.
                            if (only.length >= 30) {
                                if (":${requesterUser!!.name.split("#")[1]}".length < 30) {
                                    only = only.substring(0, 30 - ":${requesterUser!!.name.split("#")[1]}".length) + "..." + ":${ requesterUser!!.name.split("#")[1]}"
                                } else {
                                    only =
                                        only.substring(0, 5) + "..." + ":${requesterUser!!.name.split("#")[1]}".substring(0, 25)
                                }
                            }
                            holder.serverId.text = only
                        }
                        // Only the receiver's row shows the requester's earlier nickname.
                        showFriendBeforeHint(bean, holder, this)
                    } else if (isRequester) {
                        holder.tvStatus.text = LocalizedStringUtil.getString(this, StringIds.wait_verification)
                        if (!existReason) {
                            holder.tvNotificationHint.text = LocalizedStringUtil.getString(this, StringIds.hint_item_notification_requester)
                        }
                        if (receiverUser != null && receiverUser!!.name.contains("#") && receiverUser!!.name.split("#").size > 1) {
                            holder.serverId.visible()
                            var only = "@${if (receiverUser!!.akeyId.isNullOrEmpty()) "" else receiverUser!!.akeyId}" + ":${receiverUser!!.name.split("#")[1]}"
                            if (only.length >= 30) {
                                if (":${receiverUser!!.name.split("#")[1]}".length < 30) {
                                    only = only.substring(
                                        0,
                                        30 - ":${receiverUser!!.name.split("#")[1]}".length
                                    ) + "..." + ":${receiverUser!!.name.split("#")[1]}"
                                } else {
                                    only = only.substring(0, 5) + "..." + ":${receiverUser!!.name.split("#")[1]}".substring(0, 25)
                                }
                            }
                            holder.serverId.text = only
                        }
                        return
                    }
                }
                "friendsandmucrooms_notification.friend_request_rejected" -> {
                    if (isReceiver) {
                        holder.tvStatus.text = LocalizedStringUtil.getString(this, StringIds.had_reject)
                        if (!existReason) {
                            holder.tvNotificationHint.text = LocalizedStringUtil.getString(this, StringIds.hint_item_notification_receiver)
                        }
                        showFriendBeforeHint(bean, holder, this)
                    } else if (isRequester) {
                        holder.tvStatus.text = LocalizedStringUtil.getString(this, StringIds.item_notification_friend_request_rejected_requester)
                        if (!existReason) {
                            holder.tvNotificationHint.text = LocalizedStringUtil.getString(this, StringIds.hint_item_notification_requester)
                        }
                        return
                    }
                }
                "friendsandmucrooms_notification.friend_request_accepted" -> {
                    if (isReceiver) {
                        holder.tvStatus.text = LocalizedStringUtil.getString(this, StringIds.had_accept)
                        if (!existReason) {
                            holder.tvNotificationHint.text = LocalizedStringUtil.getString(this, StringIds.hint_item_notification_receiver)
                        }
                        showFriendBeforeHint(bean, holder, this)
                    } else if (isRequester) {
                        holder.tvStatus.text = LocalizedStringUtil.getString(this, StringIds.item_notification_friend_request_accepted_requester)
                        if (!existReason) {
                            holder.tvNotificationHint.text = LocalizedStringUtil.getString(this, StringIds.hint_item_notification_requester)
                        }
                        return
                    }
                }
                "friendsandmucrooms_notification.friend_request_forbidden" -> {
                    // The status text comes from the app-wide resources instead of the row
                    // Context; the hint is hidden only when there is no reason, so a reason set in
                    // the first pass still shows.
                    holder.tvStatus.text = LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.forbidden_add_friend)
                    if (!existReason) {
                        holder.tvNotificationHint.gone()
                    }
                    showFriendBeforeHint(bean, holder, this)
                }
                "friendsandmucrooms_notification.complain" -> {
                    // The status is hidden and only the agree button stays, relabelled to show
                    // details. It and the row open the complaint through local handlers that
                    // replace the adapter-level listeners. In the old UI the added-complaint count
                    // appears in tvFriendBefore unless it is empty or "0".
                    val isAccount = "user" == bean.target_type
                    holder.tvStatus.gone()
                    if (useOldUi(bean)) {
                        holder.tvNotificationHint.text = getString(StringIds.lng_complain_item_type,
                                AKTools.getStrForNewComplaint(this,bean.new_complain_type))
                        val addedCount = bean.added_complain_count
                        if (addedCount.isNullOrEmpty() || addedCount == "0") {
                            holder.tvFriendBefore.gone()
                        } else {
                            holder.tvFriendBefore.text = LocalizedStringUtil.getString(this, StringIds.lng_complain_item_add_complain, addedCount)
                            holder.tvFriendBefore.visible()
                        }
                    }
                    holder.btnReject.gone()
                    holder.layoutApproval.visible()
                    holder.btnAgree.text = LocalizedStringUtil.getString(this, StringIds.lng_complain_item_show_detail)
                    holder.btnAgree.setOnClickListener(::onAgreeClick)

                    holder.itemView.setOnClickListener(::onItemClick)
                }

                else -> {
                    // For an unknown type, tapping the row does nothing, the unknown hint replaces
                    // both content areas, and the approval bar and separators are hidden.
                    holder.itemView.setOnClickListener(::onEmptyClick)

                    holder.unknown.text = LocalizedStringUtil.getString(this, StringIds.unknown_msg_hint)
                    holder.unknown.visible()
                    holder.content1.gone()
                    holder.content2.gone()
                    holder.layoutApproval.gone()
                    holder.split1.gone()
                    holder.split2.gone()
                    return
                }
            }
        }
    }

    /**
     * Shows the requester's earlier nickname only when it is non-empty; otherwise tvFriendBefore
     * stays hidden, as set by the visibility defaults.
     */
    private fun showFriendBeforeHint(bean: NotificationBean, holder: NotificationViewHolder, context: Context) {
        if (bean.requesterNickName.isNotEmpty()) {
            holder.tvFriendBefore.text = LocalizedStringUtil.getString(context, StringIds.notification_hint_friend_before, bean.requesterNickName)
            holder.tvFriendBefore.visible()
        }
    }

    /**
     * 批量添加一个数据集
     * @param list
     */
    fun addData(list: List<ChatMessage>) {
        // Appends the rows and redraws them all; creates the list when it is null.
        if(messageList == null){
            messageList = list.toMutableList()
            notifyDataSetChanged()
        }else{
            messageList!!.addAll(list)
            notifyDataSetChanged()
        }
    }
    /**
     * 在开头插入一个数据
     * @param chatMessage
     */
    fun addMessageInTop(chatMessage: ChatMessage) {
        // Existing rows move down by one position.
        messageList?.add(0, chatMessage)
        notifyItemInserted(0)
    }

    /**
     * Locks on the adapter instance. The list and view are updated first so the row disappears at
     * once; the database delete is queued on MessageManager's DB handler afterwards.
     */
    @Synchronized
    fun deleteChatMessage(chatMessage: ChatMessage) {
        // indexOf matches by equals, and when that finds nothing getChatMessageIndex matches by
        // uniqueId; a null list gives a null position, which is treated as not found.
        var position: Int? = messageList?.indexOf(chatMessage)
        if (position == -1) {
            position = getChatMessageIndex(chatMessage)
        }
        Log.i("NotificationListAdapter", hashCode().toString() + "deleteChatMessage " + position)
        if (position == null || position == -1) {
            Log.w("NotificationListAdapter", "delete failed, notification message not found in list")
            return
        }
        // 删除数据
        messageList?.removeAt(position)
        notifyItemRemoved(position)
        // 数据库操作放在最后
        MessageManager.getInstance().addDBHandler { deleteChatHistory(chatMessage) }
    }

    /**
     * In web mode, pending and platform_pending open ReportPending with reportId set to detail_id.
     * Other statuses open ReportPeerList, e.g. content_type "close" with target_type "user" gives
     * "type=account&orgId=" plus the server enterpriseId plus "&targetId=" plus the receiver.
     * Native mode picks the complaint activity by server age and passes uniqueId as
     * "message.prop.id".
     */
    private fun openComplaintDetail(chatMessage: ChatMessage, context: Context){
        if(AKCAppConfiguration.useWebReport()){
            val status = chatMessage.notificationBean.content_type
            val url = if(status == "pending" || status == "platform_pending")
                //详情
                AKCAppConfiguration.ReportPending() +
                        "reportId=" +
                        chatMessage.notificationBean.detail_id
            else{
                AKCAppConfiguration.ReportPeerList() +
                        "type=" +
                        (if(chatMessage.notificationBean.target_type == "user") "account" else "group") +
                        "&orgId=" +
                        AppConfigManager.getInstance().server.enterpriseId +
                        "&targetId=" +
                        chatMessage.notificationBean.receiver
            }
            AkeyChatUtils.startWebActivityForReport(url,mContext)
        }else{
            val intent = if(AppConfigManager.getInstance().isOldServer){
                Intent(context, ComplaintDetailsActivity::class.java)
            }else{
                Intent(context, NewComplaintListActivity::class.java)
            }
            intent.putExtra("message.prop.id", chatMessage.uniqueId)
            context.startActivity(intent)
        }
    }

    /**
     * Deletes the stored row by its database id and logs the result; it runs in the handler queued
     * by deleteChatMessage.
     */
    private fun deleteChatHistory(chatMessage: ChatMessage) {
        val j = MessageManager.getInstance().delChatHisById(chatMessage.id)
        Log.i("NotificationListAdapter", "we delete notification:" + chatMessage.getmSeqNO()
                + ",uid:" + chatMessage.uniqueId + ",ret:" + j)
    }

    /**
     * Linear scan by uniqueId; returns -1 when the list is null or nothing matches.
     */
    fun getChatMessageIndex(msg: ChatMessage): Int {
        if(messageList != null){
            for (chat in messageList!!) {
                if (chat.uniqueId == msg.uniqueId) {
                    return messageList!!.indexOf(chat)
                }
            }
        }
        return -1
    }

    /**
     * A null input leaves the list untouched; otherwise the contents are replaced in place, so the
     * same list object stays in use, and then every row is redrawn.
     */
    fun refreshData(b: List<ChatMessage>?) {
        if (b == null) {
            Log.w("NotificationListAdapter", "ApprovalList is null cancel update")
            return
        }
        if (messageList == null) {
            messageList =  b.toMutableList()
        } else {
            messageList?.clear()
            messageList?.addAll(b)
        }
        notifyDataSetChanged()
    }

    /**
     * The setters only store the listener; bind reads the fields when a row is bound, so rows
     * already on screen keep their old listeners until they are bound again.
     */
    fun setContentOnLongClickListener(contentOnLongClickListener: View.OnLongClickListener) {
        this.contentOnLongClickListener = contentOnLongClickListener
    }

    fun setWithdrawClickListener(withdraw: View.OnClickListener) {
        withdrawClickListener = withdraw
    }

    /**
     * The row click set here is replaced for complaint and unknown rows during binding.
     */
    fun setItemClickListener(listener: View.OnClickListener) {
        this.mClick = listener
    }

    fun setOnAgreeClickListener(onAgreeClickListener: View.OnClickListener) {
        this.onAgreeClickListener = onAgreeClickListener
    }

    fun setOnRejectCLickListener(onRejectClickListener: View.OnClickListener) {
        this.onRejectClickListener = onRejectClickListener
    }

    fun setOnDeleteClickListener(clickListener: View.OnClickListener) {
        this.onDeleteClickListener = clickListener
    }
}

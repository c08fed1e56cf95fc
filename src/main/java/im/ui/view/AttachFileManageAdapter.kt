/*
 * Backs a list of chat messages shown as file-style rows, where each row has an icon, a name, a
 * sender line, a status and a size, plus an optional selection mark. getView picks the row
 * contents from the message's chat type and message type. notifyDataSetChanged keeps the
 * per-position expand states in step with the list. The selection map comes from the caller and is
 * shared with it. Setting needShowSelect empties that map, so turning selection mode on or off
 * always starts with nothing selected.
 */
package im.ui.view

import ak.im.doc.CommonStrings
import ak.im.listener2.MessageTouchListener
import ak.im.module.ChatMessage
import ak.im.module.IMMessage
import ak.im.sdk.manager.GlideImageManager
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.DateUtils
import ak.im.utils.EmotionUtil
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.StringUtils2
import android.content.Context
import android.text.TextUtils
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.res.ColorRes2
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.gone
import app.util.visible
import com.ms.square.android.expandabletextview.ExpandableTextView

/**
 * The selected-message map is not copied, so the caller sees every change the adapter makes to it,
 * and the adapter sees every change the caller makes.
 */
class AttachFileManageAdapter(private val context: Context, list: MutableList<ChatMessage>, private val mSelectedChatMsgs : HashMap<String,ChatMessage>) : BaseAdapter() {
    /**
     * The caller's mutable list is used directly, so removeMessageByUid changes the caller's list
     * too.
     */
    private val list: MutableList<ChatMessage>
    /**
     * Passed to ExpandableTextView.setText with the row position, so each position keeps its own
     * expanded or collapsed state across view recycling.
     */
    private val checkedStates: SparseBooleanArray
    private var clickListener: MessageTouchListener? = null
    private var longClickListener: View.OnLongClickListener? = null
    private val inflater: LayoutInflater
    /**
     * The setter clears mSelectedChatMsgs on every assignment, even when the new value equals the
     * old one.
     */
    @get:JvmName("isNeedShowSelect")
    var needShowSelect: Boolean = false
        set(value) {
            field = value
            mSelectedChatMsgs.clear()
        }

    private val logTag = "AttachFileManageAdapter"

    var showSendTo: Boolean = false


    init {
        this.list = list
        this.inflater = LayoutInflater.from(context)
        // The number passed in is only an initial capacity, so size() reflects stored entries
        // rather than this number.
        checkedStates = SparseBooleanArray(this.list.size)
        val size = checkedStates.size()
        for (i in 0 until size) {
            checkedStates.put(i, true)
        }
    }

    /**
     * Caches the row's child views so a recycled row does not repeat the findViewById lookups. Any
     * field can be null if the layout lacks that id, hence the safe calls in getView.
     */
    inner class ViewHolder {
        internal var select: ImageView? = null
        internal var fileIcon: ImageView? = null
        internal var fileName: ExpandableTextView? = null
        internal var fileFrom: TextView? = null
        var fileDownloadState: TextView? = null
            internal set
        internal var fileSize: TextView? = null
        internal var fileTime: TextView? = null
        internal var fileReadStatus: TextView? = null
        var progressBar: ProgressBar? = null
            internal set
        var progressShow: TextView? = null
            internal set
        internal var downloadPLayout: View? = null
        internal var fileView: View? = null
    }

    /**
     * Uses the card's avatar URL through Glide when it has one. Otherwise it picks a default
     * drawable: a female or male default for "single" cards, based on the contact's gender, and a
     * group default for "group" cards. For any other card type with no URL, the image view is left
     * as it was.
     */
    private fun loadCardAvatar(card: IMMessage.CardInfo?, iv: ImageView?) {
        if (iv != null && card != null) {
            if (TextUtils.isEmpty(card.avatarUrl)) {
                if ("single" == card.cardType) {
                    val contact = UserManager.getInstance().getUserInfoByName(card.name, true, false)
                    if (contact != null && "Female" == contact.getGender()) {
                        iv.setImageResource(DrawableRes2.ic_default_female)
                    } else {
                        iv.setImageResource(DrawableRes2.ic_default_male)
                    }
                } else if ("group" == card.cardType) {
                    iv.setImageResource(DrawableRes2.ic_default_group)
                }
            } else {
                GlideImageManager.getInstance().displayAvatar(card.cardType, card.avatarUrl, iv, card.name)
            }
        } else {
            Log.w(logTag, "some var is null set card avatarUrl failed,card:$card")
        }
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(i: Int): Any {
        return list.get(i)
    }

    override fun getItemId(i: Int):Long {
        return i.toLong()
    }

    /**
     * Returns the live backing list rather than a copy.
     */
    fun getList(): List<ChatMessage>? {
        return list
    }

    fun getmSelectedChatMsgs(): HashMap<String, ChatMessage> {
        return mSelectedChatMsgs
    }

    fun setClickListener(clickListener: MessageTouchListener) {
        this.clickListener = clickListener
    }

    fun setLongClickListener(l: View.OnLongClickListener) {
        longClickListener = l
    }

    override fun getView(i: Int, convertView: View?, viewGroup: ViewGroup): View? {
        val msg = list[i]
        val viewHolder: ViewHolder
        val v: View?
        if (convertView == null) {
            viewHolder = ViewHolder()
            v = inflater.inflate(LayoutRes2.attach_file_manage_item, null)
            // The layout is inflated with a null parent, so the root's layout params from the XML
            // are not applied against the list.
            viewHolder.select = v!!.findViewById(ViewIds.select_img) as ImageView?
            viewHolder.fileIcon = v.findViewById(ViewIds.file_icon_img) as ImageView?
            viewHolder.fileName = v.findViewById(ViewIds.file_name) as ExpandableTextView?
            viewHolder.fileFrom = v.findViewById(ViewIds.file_from) as TextView?
            viewHolder.fileDownloadState = v.findViewById(ViewIds.file_download_state) as TextView?
            viewHolder.fileSize = v.findViewById(ViewIds.file_size) as TextView?
            viewHolder.fileReadStatus = v.findViewById(ViewIds.only_read_status) as TextView?
            viewHolder.fileTime = v.findViewById(ViewIds.file_time) as TextView?
            viewHolder.progressBar = v.findViewById(ViewIds.download_progress) as ProgressBar?
            viewHolder.progressShow = v.findViewById(ViewIds.download_progress_txt) as TextView?
            viewHolder.downloadPLayout = v.findViewById(ViewIds.download_progress_layout)
            viewHolder.fileView = v.findViewById(ViewIds.file_view)
            v.setTag(viewHolder)
        } else {
            v = convertView
            viewHolder = v.getTag() as ViewHolder
        }
        // Progress, read status and other fields are reset on every bind because a recycled row
        // may still show the previous message's state.
        gone(viewHolder.fileReadStatus)
        viewHolder.progressBar?.progress = 0
        viewHolder.progressShow?.text = "0"
        gone(viewHolder.progressBar)
        gone(viewHolder.progressShow)
        viewHolder.fileTime?.text = DateUtils.getDisplayTime(context, msg.getTimestamp())

        val meInfo = UserManager.getInstance().getUserMe()
        // getWith() gives the peer or group address and getFrom() gives the sender. The first part
        // before "@" is used as the id, so "bob@server" gives "bob".
        val withFrom = msg.getWith()
        val withTo = msg.getFrom()
        val from_id = withTo.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]

        if ("single" == msg.getChatType()) {
            var useId = withFrom.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            if (useId == meInfo.getName()) {
                gone(viewHolder.fileFrom)
            } else {
                visible(viewHolder.fileFrom)
                if (from_id == meInfo.getName()) {//我发的,发给谁
                    if (showSendTo) {
                        val user = UserManager.getInstance().getUserIncontacters(useId)
                        if (user != null) {
                            viewHolder.fileFrom?.let {
                                it.setText(String.format(LocalizedStringUtil.getString(context, StringIds.file_send_user), user.getDisplayName()))
                            }

                        }else{
                            // Clearing the text here matters because a recycled row would
                            // otherwise keep the previous row's name.
                            viewHolder.fileFrom?.setText("")// 避免闪现原来View上面的内容，对于非好友用户，不显示任何内容
                        }

                    } else {
                        viewHolder.fileFrom?.setText(LocalizedStringUtil.getString(context, StringIds.file_from_me))
                    }
                } else {
                    //别人发的
                    val user = UserManager.getInstance().getUserIncontacters(from_id)
                    if (user != null) {
                        viewHolder.fileFrom?.let {
                            it.setText(String.format(LocalizedStringUtil.getString(context, StringIds.file_from_user), user.getDisplayName()))
                        }
                    } else {
                        viewHolder.fileFrom?.setText("")// 避免闪现原来View上面的内容，对于非好友用户，不显示任何内容
                    }
                }
            }
        } else if ("group" == msg.getChatType()) {
            // In a group chat the sender name comes first from the group's member list and then
            // from the user lookup. If both fail, the label is formatted with a single space. If
            // the group itself is unknown, the line is blank.
            visible(viewHolder.fileFrom)
            val group = GroupManager.getInstance().getGroupBySimpleName(withFrom.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0])
            if (group != null) {
                if (from_id == meInfo.getName()) {
                    viewHolder?.fileFrom?.setText(LocalizedStringUtil.getString(context, StringIds.file_from_me))
                } else {
                    val member = group.getMemberByName(from_id)
                    if (member != null) {
                        //群存在,并且群成员存在
                        viewHolder?.fileFrom?.let {
                            it.setText(String.format(LocalizedStringUtil.getString(context, StringIds.file_from_user), member.getDisplayName()))
                        }
                    } else {
                        //群存在,并且群成员不存在
                        val userInfo = UserManager.getInstance().getUserInfoByName(from_id)
                        if (userInfo != null) {
                            viewHolder.fileFrom?.let {
                                it.setText(String.format(LocalizedStringUtil.getString(context, StringIds.file_from_user), userInfo.getDisplayName()))
                            }
                        } else {
                            viewHolder.fileFrom?.let {
                                it.setText(String.format(LocalizedStringUtil.getString(context, StringIds.file_from_user), " "))
                            }
                        }
                    }
                }
            } else {
                viewHolder.fileFrom?.setText("")
            }
        } else {
            Log.w(logTag, "error.msgType is not single or group.")
        }

        val msgType = msg.getType()
        val attachment = msg.getAttachment()
        // Any non-text message that has an attachment takes this branch. That means the card,
        // articles and webpage branches below are reached only when getAttachment() returns null.
        if ("text" != msgType && attachment != null) {
            // The row title depends on type. An image shows its width and height, for example 800
            // and 600 filled into img_msg_x. Video uses a fixed label. Audio uses its length.
            // Anything else uses the folder name for directories, then the file name, then a
            // "can't get name" placeholder.
            val fileName: String = when (msgType) {
                "image" -> LocalizedStringUtil.getString(context, StringIds.img_msg_x, attachment.getWidth(), attachment.getHeight())
                "video" -> LocalizedStringUtil.getString(context, StringIds.video_msg_x)
                "audio" -> {
                    // Audio sets the music icon first, and refreshFileIcon then runs for every
                    // type in this branch.
                    viewHolder.fileIcon?.setImageResource(DrawableRes2.icon_file_music)
                    val str = LocalizedStringUtil.getString(context, StringIds.audio_msg_x)
                    String.format(str, attachment.getAudioLength())
                }
                else -> if (msg.isDirectory()) {
                    attachment.getFolderName()
                } else if (!TextUtils.isEmpty(attachment.getFilename())) {
                    attachment.getFilename()
                } else {
                    LocalizedStringUtil.getString(context, StringIds.cant_get_file_name)
                }
            }

            //加载文件图标
            GlideImageManager.getInstance().refreshFileIcon(msg, viewHolder.fileIcon, false)


            // Passing checkedStates and the position lets the expandable text restore this row's
            // expanded state.
            viewHolder.fileName?.setText(fileName, checkedStates, i)

            // Only the exact status strings "undownload" and "download" show a coloured label. Any
            // other value hides the label.
            if ("undownload" == attachment.getFileStatus()) {
                viewHolder.fileDownloadState?.setText(LocalizedStringUtil.getString(context, StringIds.file_undownload))
                viewHolder.fileDownloadState?.setTextColor(context.getResources().getColor(ColorRes2.un_download))
                visible(viewHolder.fileDownloadState)
            } else if ("download" == attachment.getFileStatus()) {
                viewHolder.fileDownloadState?.setText(LocalizedStringUtil.getString(context, StringIds.file_downloaded))
                viewHolder.fileDownloadState?.setTextColor(context.getResources().getColor(ColorRes2.had_download))
                visible(viewHolder.fileDownloadState)
            } else {
                gone(viewHolder.fileDownloadState)
            }
            visible(viewHolder.fileSize)
            if (attachment.getFileSize() != null) {
                viewHolder.fileSize?.setText(attachment.getFileSize())
            } else {
                viewHolder.fileSize?.setText(LocalizedStringUtil.getString(context, StringIds.cant_get_file_size))
            }
            // The read-only label shows only for attachments flagged read-only. It was already
            // hidden above for every other row.
            viewHolder.fileReadStatus?.setVisibility(if (attachment.isReadOnly()) View.VISIBLE else View.GONE)
        } else if ("text" == msgType) {
            gone(viewHolder.fileSize)
            viewHolder.fileDownloadState?.setText(LocalizedStringUtil.getString(context, StringIds.msg_txt))
            viewHolder.fileDownloadState?.setTextColor(context.getResources().getColor(ColorRes2.gray))
            viewHolder?.fileName?.setText(EmotionUtil.getExpressionString(
                    viewGroup.getContext(),
                    msg.getContent(),
                    60), checkedStates, i)
            viewHolder.fileIcon?.setImageResource(DrawableRes2.icon_file_docu)
        }else if ("card" == msgType) {
            gone(viewHolder.fileSize)
            visible(viewHolder.fileFrom)
            viewHolder.fileDownloadState?.setText(LocalizedStringUtil.getString(context, StringIds.card_msg))
            viewHolder.fileDownloadState?.setTextColor(context.getResources().getColor(ColorRes2.gray))
            val card = msg.getCardInfo()
            viewHolder?.fileName?.setText(card.nickname, checkedStates, i)
            if(!StringUtils2.isEmptyString(card.akeyId)) {
                viewHolder.fileFrom?.setText(card.akeyId)
            } else {
                gone(viewHolder.fileFrom)
            }
            loadCardAvatar(card, viewHolder.fileIcon);
        }
        else if("articles" == msgType) {
            gone(viewHolder.fileSize);
            viewHolder.fileName?.setText(msg.getArticleTitle(), checkedStates, i);
            visible(viewHolder.fileDownloadState);
            viewHolder.fileDownloadState?.setText(LocalizedStringUtil.getString(context, StringIds.channel_article));
            viewHolder.fileDownloadState?.setTextColor(context.getResources().getColor(ColorRes2.gray));
            GlideImageManager.getInstance().displayImage(msg.getArticleImg(), ColorRes2.image_loading, viewHolder.fileIcon);
        }
        else if("webpage" == msgType) {
            // A webpage hides the status label and shows the share title and logo. With no share
            // info the title is an empty string and the icon is not reloaded. The size line is
            // reused for the "share web" label.
            val shareInfo = msg.getShareInfo();
            val title: String
            gone(viewHolder.fileDownloadState);
            if(shareInfo != null) {
                title = shareInfo.getTitle()
                GlideImageManager.getInstance().displayImage(shareInfo.getWebLogoUrl(), ColorRes2.image_loading, viewHolder.fileIcon);
            } else {
                title = CommonStrings.getEmptyString()
            }
            viewHolder.fileName?.setText(title, checkedStates, i);
            viewHolder.fileSize?.setText(LocalizedStringUtil.getString(context, StringIds.share_web));
        }
        viewHolder.fileIcon?.scaleType = ImageView.ScaleType.FIT_XY

        // In selection mode the mark reflects whether the message's unique id is a key in the
        // shared map. Outside selection mode the mark is hidden.
        if (needShowSelect) {
            visible(viewHolder.select)
            if (mSelectedChatMsgs.containsKey(msg.getUniqueId()))
                viewHolder.select?.setImageResource(DrawableRes2.ic_user_selected)
            else
                viewHolder.select?.setImageResource(DrawableRes2.ic_user_unselect)
        } else {
            gone(viewHolder.select);
        }


        viewHolder.fileView?.setOnClickListener(clickListener)
        viewHolder.fileView?.setOnLongClickListener(longClickListener)
        // The position and the message are both stored on the clickable view, the message under a
        // fixed key. Click and long-click handlers can then read them without going back through
        // the adapter.
        viewHolder.fileView?.setTag(i)
        viewHolder.fileView?.setTag(1344064673, msg)
        return v
    }

    /**
     * When the list has grown, the new positions get a true state before the refresh. For example,
     * with 3 saved states and 5 items, positions 3 and 4 are set. When the list shrinks, the extra
     * entries are kept.
     */
    override fun notifyDataSetChanged() {
        val saveStateSize = checkedStates.size()
        val listSize = list.size
        if (saveStateSize != listSize) {
            if (saveStateSize < listSize) {
                for (i in saveStateSize until listSize) {
                    checkedStates.put(i, true)
                }
            }
        }
        super.notifyDataSetChanged()
    }

    /**
     * Removes only the first message whose unique id matches. Returning right after the removal
     * keeps the for-loop from stepping on after the list has changed. It does not refresh the
     * view, so the caller must call notifyDataSetChanged.
     */
    fun removeMessageByUid(uid: String) {
        if (TextUtils.isEmpty(uid)) {
            Log.w(logTag, "uid is null")
            return
        }
        for (msg in list) {
            if (uid == msg.getUniqueId()) {
                list.remove(msg)
                return
            }
        }
    }
}

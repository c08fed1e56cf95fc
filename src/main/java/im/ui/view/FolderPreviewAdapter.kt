/*
 * Lists the files and folders of a chat item in a RecyclerView, one row per FolderPreviewItem.
 * Each row shows the time, name, icon and size, plus a sender label worked out against the chat
 * described by chatMessage. enterChooseMode and exitChooseMode switch on a per-row selection image
 * and reset selectedCount. Callers flip an item's isSelect and then call notifyItemChanged(item),
 * which adjusts the count and redraws that row. selectedItems gathers the flagged rows and
 * removeSelectedItems drops them. Every bound row stores its item as the item view's tag and puts
 * mClickListener on its file view.
 */
package im.ui.view

import ak.im.module.ChatMessage
import ak.im.module.FolderPreviewItem
import ak.im.sdk.manager.GlideImageManager
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.DateUtils
import ak.im.utils.FileUtil
import ak.im.utils.LocalizedStringUtil
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.gone
import app.util.visible

class FolderPreviewAdapter(private val context: Context, private val list: MutableList<FolderPreviewItem>, val chatMessage: ChatMessage)
    : RecyclerView.Adapter<FolderPreviewAdapter.ViewHolder>() {
    /**
     * Attached to a row's file view at bind time, so rows bound before this is assigned keep the
     * old listener until they are rebound.
     */
    var mClickListener: View.OnClickListener? = null
    var isSelectMode = false
    /**
     * When true, a file the user sent in a one-to-one chat is labelled with the peer's contact
     * name rather than the from-me text.
     */
    private var showContactNames: Boolean = false
    /**
     * Running count, set to zero on entering or leaving choose mode and otherwise changed only by
     * notifyItemChanged(item); it is never recomputed from the list.
     */
    var selectedCount: Int = 0

    fun enterChooseMode() {
        isSelectMode = true
        selectedCount = 0
        notifyDataSetChanged()
    }

    fun exitChooseMode() {
        isSelectMode = false
        selectedCount = 0
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Call once after each toggle of item.isSelect. A selected item adds one, and an unselected
     * item subtracts one but never goes below zero. An item missing from the list still changes
     * the count but redraws nothing.
     */
    fun notifyItemChanged(item: FolderPreviewItem) {
        val index = list.indexOf(item)
        if (item.isSelect) {
            selectedCount++
        } else {
            if (selectedCount > 0) {
                selectedCount--
            }
        }
        if (index >= 0) {
            notifyItemRangeChanged(index, 1)
        }
    }

    /**
     * Removes items by equality and redraws every row; selectedCount is not touched here.
     */
    fun removeSelectedItems(willRemove:ArrayList<FolderPreviewItem>) {
        list.removeAll(willRemove)
        notifyDataSetChanged()
    }
    /**
     * Returns a new list of flagged items in display order, empty when none are selected.
     */
    fun selectedItems():ArrayList<FolderPreviewItem> {
        val re = ArrayList<FolderPreviewItem>()
        for (item in list) {
            if (item.isSelect) {
                re.add(item)
            }
        }
        return re
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.fileView?.setOnClickListener(mClickListener)
        holder.itemView.tag = item
        holder.fileTime!!.text = DateUtils.getDisplayTime(context, item.timestamp.toString())
        val me = UserManager.getInstance().userMe
        // Bare sender name: the part before the first '@'. For example, "user1@host" gives
        // "user1", and an address without '@' is used whole.
        val fromName = item.from.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().get(0)
        // In a group chat, the sender label is always shown. If the group or member is unknown,
        // its text is left empty.
        if ("group" == chatMessage.chatType) {
            visible(holder.fileFrom)
            holder.fileFrom!!.text = ""
            val targetName = chatMessage.with.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().get(0)
            val group = GroupManager.getInstance().getGroupBySimpleName(targetName)
            if (group != null) {
                // The user's own files get the from-me label; anyone else is looked up among the
                // group's members by bare name.
                if (fromName == me.name) {
                    holder.fileFrom!!.text = LocalizedStringUtil.getString(context, StringIds.file_from_me)
                } else {
                    val member = group.getMemberByName(fromName)
                    if (member != null) {
                        holder.fileFrom!!.text = String.format(LocalizedStringUtil.getString(context, StringIds.file_from_user), member.displayName)
                    }
                }
            }
        } else {
            // Bare peer name, taken from the chat's address in the same way as the sender name.
            val targetName = chatMessage.with.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().get(0)
            if (targetName == me.name) {//自己不显示
                gone(holder.fileFrom)
            } else {
                visible(holder.fileFrom)
                // For the user's own file, shows either the from-me text or, with
                // showContactNames, a sent-to text naming the peer; an unknown peer leaves the
                // label blank.
                if (fromName == me.name) {
                    if (showContactNames) {
                        val targetContact = UserManager.getInstance().getUserIncontacters(targetName)
                        if (targetContact != null) {
                            holder.fileFrom!!.text = String.format(LocalizedStringUtil.getString(context, StringIds.file_send_user), targetContact.displayName)
                        } else {
                            holder.fileFrom!!.text = ""
                        }
                    } else {
                        holder.fileFrom!!.text = LocalizedStringUtil.getString(context, StringIds.file_from_me)
                    }
                } else {
                    // Incoming files name the sender's contact display name, or show a blank label
                    // when the sender is not among the contacts.
                    val theContact = UserManager.getInstance().getUserIncontacters(fromName)
                    if (theContact != null) {
                        holder.fileFrom!!.text = String.format(LocalizedStringUtil.getString(context, StringIds.file_from_user), theContact.displayName)
                    } else {
                        holder.fileFrom!!.text = ""
                    }
                }
            }
        }
        // Outside choose mode the selection image is gone and takes no space; inside it, the
        // drawable mirrors item.isSelect.
        if(isSelectMode) {
            visible(holder.select)
            if(item.isSelect) {
                holder.select!!.setImageResource(DrawableRes2.ic_user_selected)
            } else {
                holder.select!!.setImageResource(DrawableRes2.ic_user_unselect)
            }
        } else {
            gone(holder.select)
        }

        // Folders use a fixed folder icon and hide the size. Files pick their icon from item.type
        // and show the formatted size. The size text is written in both branches.
        if (item.isFolder) {
            GlideImageManager.getInstance().displayResourceImage(holder.fileIcon, DrawableRes2.icon_file_folder)
            holder.fileSize?.text = FileUtil.longSizeToStr(item.size)
            gone(holder.fileSize)
        } else {
            GlideImageManager.getInstance().displayResourceImage(holder.fileIcon, FileUtil.getImageResId(item.type))
            holder.fileSize?.text = FileUtil.longSizeToStr(item.size)
            visible(holder.fileSize)
        }
        holder.fileName?.text = item.fileName
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(LayoutRes2.folder_preview_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Caches the row's child views once per inflated layout, so binding does no id lookups.
     */
    inner class ViewHolder : RecyclerView.ViewHolder {
        var select: ImageView? = null
        var fileIcon: ImageView? = null
        var fileName: TextView? = null
        var fileFrom: TextView? = null
        var fileSize: TextView? = null
        var fileTime: TextView? = null
        var fileView: View? = null

        constructor(itView: View) : super(itView) {
            select = itView.findViewById(ViewIds.select_img)
            fileIcon = itView.findViewById(ViewIds.file_icon_img)
            fileName = itView.findViewById(ViewIds.file_name)
            fileFrom = itView.findViewById(ViewIds.file_from)
            fileSize = itView.findViewById(ViewIds.file_size)
            fileTime = itView.findViewById(ViewIds.file_time)
            fileView = itView.findViewById(ViewIds.file_view)
        }
    }
}

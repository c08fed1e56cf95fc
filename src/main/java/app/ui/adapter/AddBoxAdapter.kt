/*
 * Shows a list of servers in a RecyclerView with three row kinds, chosen by each ServerInfo's
 * infoType: a head row with an add button, title rows showing a description, and content rows
 * whose background, texts and visibility follow the item's layoutType and status. Tapping a
 * content row or the head's add button goes through needGoOpen, which blocks navigation and shows
 * a cached dialog while AppConfigManager.licenseInnerConnectOpen is false. Otherwise the item is
 * serialized with Gson into the "server_info" extra and DealAddBoxActivity is started; the add
 * path first sets the item's status to REQUEST.
 */
package app.ui.adapter

import ak.im.module.ServerInfo
import ak.im.sdk.manager.AppConfigManager
import ak.im.ui.activity.AddBoxActivity
import ak.im.ui.activity.DealAddBoxActivity
import ak.im.utils.AkeyChatUtils
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.Log
import ak.view.AKeyDialog
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.ColorRes2
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.gone
import app.util.visible
import com.google.gson.Gson

class AddBoxAdapter(private val activity: AddBoxActivity, private val serverList: ArrayList<ServerInfo>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Built by needGoOpen on its first blocked call and kept for later calls; dismissDialog
     * assumes it is already set.
     */
    var dialog: AKeyDialog? = null
    override fun getItemCount(): Int = serverList.size
    /**
     * onCreateViewHolder uses the same codes, so the holder casts in onBindViewHolder match: 1
     * yields ContentViewHolder, 2 HeadViewHolder, any other value TitleViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return serverList[position].infoType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = serverList[position]
        Log.i("OtherBoxAdapter", item.toString())
        // 1: content row, 2: head row, anything else: title row
        when (getItemViewType(position)) {
            1 -> {
                holder as ContentViewHolder
                // Reset to visible on every bind because only layoutTypes 2 and 3 hide it; a
                // layoutType outside 0 to 3 keeps the inflated background with the line shown.
                holder.line.visible()
                // 0 is a plain white row, 1 rounds the top corners, 2 rounds the bottom corners
                // without a divider, and 3 uses one shape with no divider.
                when (item.layoutType) {
                    0 -> holder.layout.setBackgroundColor(activity.resources.getColor(ColorRes2.white))
                    1 -> holder.layout.setBackgroundResource(DrawableRes2.radius_bg_top_white)
                    2 -> {
                        holder.layout.setBackgroundResource(DrawableRes2.radius_bg_bottom_white)
                        holder.line.gone()
                    }
                    3 -> {
                        holder.layout.setBackgroundResource(DrawableRes2.shape_beep_setting)
                        holder.line.gone()
                    }
                }
                // Status is matched against the companion's strings; a status matching none of
                // them, such as REQUEST, leaves name, hint and button as inflated.
                when (item.status) {
                    // APPLYING and REFUSE share the box_content_8 text with server_id highlighted
                    // by addColorToStr and differ only in the hint text.
                    APPLYING -> {
                        holder.nameView.text =
                            AkeyChatUtils.addColorToStr(
                                LocalizedStringUtil.getString(activity, StringIds.box_content_8, item.server_id),
                                item.server_id
                            )
                        holder.hint.visible()
                        holder.hint.text = LocalizedStringUtil.getString(activity, StringIds.box_content_28)
                        holder.btn.gone()
                    }
                    PENDING -> {
                        holder.nameView.text =
                            AkeyChatUtils.addColorToStr(
                                LocalizedStringUtil.getString(activity, StringIds.box_content_6, item.server_id),
                                item.server_id
                            )
                        holder.hint.gone()
                        holder.btn.visible()
                    }
                    DONE -> {
                        holder.nameView.text = item.server_id
                        holder.btn.gone()
                        holder.hint.visible()
                        // Example: allow_other_add_friend true and allow_self_add_friend false
                        // skips the first branch and gives box_content_13; both false falls
                        // through to box_content_27.
                        holder.hint.text = if (item.allow_other_add_friend && item.allow_self_add_friend) {
                            LocalizedStringUtil.getString(activity, StringIds.box_content_11)
                        } else if (item.allow_other_add_friend) {
                            LocalizedStringUtil.getString(activity, StringIds.box_content_13)
                        } else if (item.allow_self_add_friend) {
                            LocalizedStringUtil.getString(activity, StringIds.box_content_12)
                        } else {
                            LocalizedStringUtil.getString(activity, StringIds.box_content_27)
                        }
                    }
                    REFUSE -> {
                        holder.nameView.text =
                            AkeyChatUtils.addColorToStr(
                                LocalizedStringUtil.getString(activity, StringIds.box_content_8, item.server_id),
                                item.server_id
                            )
                        holder.hint.visible()
                        holder.hint.text = LocalizedStringUtil.getString(activity, StringIds.passitive_refuse)
                        holder.btn.gone()
                        // The description check below runs after this and sets introduceView's
                        // final visibility.
                        holder.introduceView.gone()
                    }
                }
                holder.layout.setOnClickListener { openDealPage(item, it) }
                if (item.description.isNullOrEmpty())
                    holder.introduceView.gone()
                else {
                    holder.introduceView.visible()
                    holder.introduceView.text = item.description
                }
            }
            2 -> {
                holder as HeadViewHolder
                holder.add.setOnClickListener { sendAddRequest(item, it) }
            }
            else -> {
                holder as TitleViewHolder
                holder.title.text = item.description
            }
        }
        // With recycling off, each holder stays with its row, so state set on one bind, such as
        // hidden views, is not carried to another position.
        holder.setIsRecyclable(false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(activity).inflate(LayoutRes2.add_other_box_content, parent, false)
                ContentViewHolder(view)
            }
            2 -> {
                val view = LayoutInflater.from(activity).inflate(LayoutRes2.add_other_box_head, parent, false)
                HeadViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(activity).inflate(LayoutRes2.add_other_box_title, parent, false)
                TitleViewHolder(view)
            }
        }
    }

    private fun openServerWebsite(view: View) {
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        intent.data = Uri.parse(AppConfigManager.getInstance().m5MBase)
        activity.startActivity(intent)
    }

    private fun dismissDialog(view: View) {
        // Only reached from the dialog's negative button, which exists only after needGoOpen has
        // set dialog.
        dialog!!.dismiss()
    }

    /**
     * Hands the ServerInfo as Gson JSON under "server_info" with its status unchanged, unlike
     * sendAddRequest.
     */
    private fun openDealPage(serverInfo: ServerInfo, view: View) {
        if (needGoOpen()) return
        val intent = Intent(activity, DealAddBoxActivity::class.java)
        intent.putExtra("server_info", Gson().toJson(serverInfo))
        activity.startActivity(intent)
    }

    /**
     * Returns true when the inner-connect license is off, after showing the dialog, so callers can
     * return early; returns false and shows nothing when it is on. The dialog is built only on the
     * first blocked call and reused, so its message keeps the m5MBase value read at that time.
     */
    fun needGoOpen(): Boolean {
        if (!AppConfigManager.licenseInnerConnectOpen) {
            if (dialog == null) {
                dialog = AKeyDialog(activity)
                dialog!!.setTitle(LocalizedStringUtil.getString(activity, StringIds.box_content_42))
                dialog!!.setMessage(
                    LocalizedStringUtil.getString(
                        activity,
                        StringIds.box_content_43,
                        AppConfigManager.getInstance().m5MBase
                    )
                )
                dialog!!.setPositiveButton(LocalizedStringUtil.getString(activity, StringIds.box_content_19)) {
                    openServerWebsite(it)
                }
                dialog!!.setNegativeButton(LocalizedStringUtil.getString(activity, StringIds.cancel)) {
                    dismissDialog(it)
                }
            }
            dialog?.show()
        }
        return !AppConfigManager.licenseInnerConnectOpen
    }

    private fun sendAddRequest(serverInfo: ServerInfo, view: View) {
        if (needGoOpen()) return
        val intent = Intent(activity, DealAddBoxActivity::class.java)
        // Changes the item held in serverList itself before serializing, so the list entry keeps
        // REQUEST afterwards.
        serverInfo.status = AddBoxAdapter.REQUEST
        intent.putExtra("server_info", Gson().toJson(serverInfo))
        activity.startActivity(intent)
    }

    inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title = itemView.findViewById<TextView>(ViewIds.title)
        val delete = itemView.findViewById<View>(ViewIds.delete)
    }

    inner class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val introduceView = itemView.findViewById<TextView>(ViewIds.introduce)
        val nameView = itemView.findViewById<TextView>(ViewIds.name)
        val hint = itemView.findViewById<TextView>(ViewIds.hint)
        val btn = itemView.findViewById<TextView>(ViewIds.btn)
        val layout = itemView.findViewById<LinearLayout>(ViewIds.back)
        val line = itemView.findViewById<View>(ViewIds.line)
    }

    inner class HeadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val add = itemView.findViewById<View>(ViewIds.add_box)
    }

    /**
     * Status values compared in onBindViewHolder; REFUSE's value is the string "reject".
     */
    companion object {
        val APPLYING = "applying"
        val PENDING = "pending"
        val DONE = "done"
        val REQUEST = "request"
        val REFUSE = "reject"
    }
}

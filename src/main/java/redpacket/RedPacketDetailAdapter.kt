/*
 * Receivers build up in an internal list through addAll, which appends and then redraws every row.
 * Each bound row looks its user and group up again from the managers, so names reflect what those
 * managers hold when the row is bound.
 */
package redpacket

import ak.im.R
import ak.im.sdk.manager.GlideImageManager
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.UserManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.res.ViewIds
import app.user.DisplayNameHelper
import java.util.Locale

/**
 * The receivers of a red packet on its detail page: avatar, name (the group name of the member
 * when the packet was sent in group groupId), when they opened it and how much they got.
 */
class RedPacketDetailAdapter(private val context: Context, private val groupId: String?) :
        androidx.recyclerview.widget.RecyclerView.Adapter<RedPacketDetailAdapter.DetailViewHolder>() {

    /**
     * Only addAll changes this list and nothing here removes entries, so passing the same page to
     * addAll twice shows its receivers twice.
     */
    private val receivers: MutableList<ReceiveDetail> = mutableListOf()

    fun addAll(list: List<ReceiveDetail>) {
        receivers.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = receivers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_red_packet_detail, parent, false)
        return DetailViewHolder(view)
    }

    override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {
        val item = receivers[position]
        val user = UserManager.getInstance().getUserInfoByName(item.userName)
        // With no groupId no group lookup happens, so the name can only come from the user's
        // display name or the raw userName.
        val group = if (groupId == null) null else GroupManager.getInstance().getGroupBySimpleName(groupId)
        val member = group?.getMemberByName(item.userName)
        // The member's group name takes precedence over the user's display name, and the bare
        // userName is used only when neither is found.
        holder.itemView.findViewById<TextView>(ViewIds.mTVName)?.text = when {
            member != null -> DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(member)
            user != null -> DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(user)
            else -> item.userName
        }
        holder.itemView.findViewById<TextView>(ViewIds.mTVTime)?.text = item.updateTime
        // Locale.US keeps the decimal separator a dot whatever the device language; for example
        // 3.456 shows as 3.46 and 5.0 as 5.00.
        holder.itemView.findViewById<TextView>(ViewIds.mTVMoney)?.text = String.format(Locale.US, "%.2f", item.money)
        GlideImageManager.getInstance().displayUserAvatar(item.userName, holder.itemView.findViewById<ImageView>(ViewIds.mIVAvatar))
    }

    class DetailViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView)
}

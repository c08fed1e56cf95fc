/*
 * Shows a red packet history as a RecyclerView list of item rows followed by one footer row that
 * reports loading progress. Rows live in an internal list that resetAllItems replaces and
 * addNewPage appends to. getItemCount adds the footer only when the list is non-empty, and
 * getItemViewType marks position items.size as view type 2 for it. The footer text comes from
 * status, which notifyLoading and notifyLoadComplete set.
 */
package ak.im.ui.adapter

import ak.im.utils.LocalizedStringUtil
import app.res.ColorRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import redpacket.PocketListItem

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class FortuneDetailsAdapter(mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val context: Context = mContext
    private var clickListener: View.OnClickListener? = null
    /**
     * Callers' lists are copied in with addAll, so later changes to a passed list do not reach the
     * adapter.
     */
    private var items: ArrayList<PocketListItem> = ArrayList()
    private val inflater: LayoutInflater = LayoutInflater.from(mContext)
    private var status = Status.COMPLETE

    enum class Status {
        EMPTY, LOADING, COMPLETE
    }

    fun setClickListener(l: View.OnClickListener) {
        this.clickListener = l
    }

    fun resetAllItems(items: ArrayList<PocketListItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun addNewPage(items: ArrayList<PocketListItem>) {
        if (items.size > 0) {
            // A page added to an empty list brings the footer row with it.
            val oldCount = itemCount
            this.items.addAll(items)
            // With 0 rows, adding 5 gives oldCount 0 and inserts 6 rows from position 0, the
            // footer included. With 10 rows, adding 5 gives oldCount 11 and inserts 16 - 11 = 5
            // rows at position 10, so the footer moves to 15.
            notifyItemRangeInserted(this.items.size - items.size, itemCount - oldCount)
        }
    }

    fun notifyLoading() {
        // Only the field changes and nothing is notified, so the footer shows the new text the
        // next time it is bound.
        status = Status.LOADING
    }

    fun notifyLoadComplete() {
        status = Status.COMPLETE
    }

    // One extra row for the loading footer when there are items
    override fun getItemCount(): Int = if (items.size > 0) items.size + 1 else items.size


    companion object {}

    /**
     * The footer sits at position items.size, one past the last item. An empty list has no such
     * position because getItemCount returns 0.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            items.size -> 2
            else -> 1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Any view type other than 1 gets the footer layout.
            1 -> ItemHolder(inflater.inflate(LayoutRes2.fortune_details_item, parent, false))
            else -> LoadingHolder(inflater.inflate(LayoutRes2.bottom_loading_txt, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val res: String
        if (holder is ItemHolder) {
            val item = items[i]
            // Type 2 shows a green "+" amount as an opened packet, and type 1 a red "-" amount as
            // a sent one. Every other type shows a green "+" amount labelled as returned.
            when (item.type) {
                2 -> {
                    holder.money.setTextColor(ContextCompat.getColor(context, ColorRes2.red_packet_green))
                    holder.money.text = "+" + LocalizedStringUtil.getString(context, StringIds.x_yuan, item.money)
                    res = LocalizedStringUtil.getString(holder.date.context, StringIds.open_red_packet)
                }
                1 -> {
                    holder.money.setTextColor(ContextCompat.getColor(context, ColorRes2.red_packet_red))
                    holder.money.text = "-" + LocalizedStringUtil.getString(context, StringIds.x_yuan, item.money)
                    res = LocalizedStringUtil.getString(holder.date.context, StringIds.send_red_packet)
                }
                else -> {
                    holder.money.text = "+" + LocalizedStringUtil.getString(context, StringIds.x_yuan, item.money)
                    holder.money.setTextColor(ContextCompat.getColor(context, ColorRes2.red_packet_green))
                    res = LocalizedStringUtil.getString(holder.date.context, StringIds.return_red_packet)
                }
            }
            holder.name.text = res
            holder.date.text = item.time
            // Type 3 always gets the not-all-opened text. For other types, spanTime above 0 picks
            // the all-opened text and otherwise the not-all-opened text, both formatted with
            // item.num.
            if (item.type == 3) {
                holder.status.text = LocalizedStringUtil.getString(holder.status.context, StringIds.not_all_open)
            } else {
                if (item.spanTime > 0) {
                    holder.status.text = LocalizedStringUtil.getString(holder.status.context, StringIds.total_x_all_open, item.num)
                } else {
                    holder.status.text = LocalizedStringUtil.getString(holder.status.context, StringIds.total_x_not_all_open, item.num)
                }
            }

        } else {
            (holder as LoadingHolder).status.setText(if (status == Status.LOADING) StringIds.loading else StringIds.load_complete)
        }

    }


    /**
     * Looks up the footer's single TextView once, when the holder is created.
     */
    class LoadingHolder(v: View) : RecyclerView.ViewHolder(v) {
        internal var v: View = v
        val status: TextView = v.findViewById(ViewIds.tv)
    }

    /**
     * Caches the four TextViews of an item row so that binding skips repeated findViewById calls.
     */
    class ItemHolder(v: View) : RecyclerView.ViewHolder(v) {
        internal var v: View = v
        val name: TextView = v.findViewById(ViewIds.nameTV)
        val date: TextView = v.findViewById(ViewIds.dateTV)
        val money: TextView = v.findViewById(ViewIds.moneyTV)
        val status: TextView = v.findViewById(ViewIds.statusTV)
    }
}

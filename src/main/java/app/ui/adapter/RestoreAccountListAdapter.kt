/*
 * Shows the given accounts as RecyclerView rows, one per entry, with its phone and server id. The
 * adapter keeps the caller's list rather than a copy and reads it on every count and bind. Whoever
 * changes that list must notify the adapter, or the counts and rows fall out of step.
 */
package app.ui.adapter

import ak.im.module.AccountInfo
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.LayoutRes2
import app.res.ViewIds
import app.util.visible

class RestoreAccountListAdapter(private val context: Context, private val accounts: ArrayList<AccountInfo>) :
    RecyclerView.Adapter<RestoreAccountListAdapter.AccountViewHolder>() {
    /**
     * Null until the caller sets it; rows bound before then get null as their click listener.
     */
    var listener: View.OnClickListener? = null
    override fun getItemCount(): Int = accounts.size
    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        val account = accounts[position]
        // The account view shows the phone field, not a name.
        holder.nameView.text = account.phone
        holder.serverView.text = account.serverId
        // The position is stored in the tag so the shared listener can look up the account. It
        // goes stale if rows move without being rebound.
        holder.itemView.tag = position
        // The listener is read at bind time, so changing it later does not affect rows that are
        // already bound.
        holder.itemView.setOnClickListener(listener)
        holder.serverView.visible()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
        val view = LayoutInflater.from(context).inflate(LayoutRes2.restore_list_layout, parent, false)
        return AccountViewHolder(view)
    }

    inner class AccountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val serverView = itemView.findViewById<TextView>(ViewIds.server)
        val nameView = itemView.findViewById<TextView>(ViewIds.account)
    }
}

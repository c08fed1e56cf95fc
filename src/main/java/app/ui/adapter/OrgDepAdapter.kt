/*
 * Shows a user's organization-and-duty entries. Each row joins the organization path from
 * OrganizationManager with "-" and shows the entry's duty. The list is filled through addData, and
 * row taps are passed to an optional OnViewClickListener along with the row view, whose tag holds
 * its position.
 */
package app.ui.adapter

import ak.im.module.OrgDepBean
import ak.im.sdk.manager.OrganizationManager
import im.ui.view.CustomTextView
import ak.im.utils.StringUtils2
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.res.LayoutRes2
import app.res.ViewIds

class OrgDepAdapter(private val context: Context, private val showOperator: Boolean) : RecyclerView.Adapter<OrgDepAdapter.OrgDepViewHolder>() {
    private var items: MutableList<OrgDepBean> = mutableListOf()
    var onViewClickListener: OnViewClickListener? = null

    /**
     * A null list leaves the current rows as they are. Any other list, even an empty one, replaces
     * all rows and redraws.
     */
    fun addData(list: List<OrgDepBean>?) {
        if (list != null) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: OrgDepViewHolder, position: Int) {
        val orgDepBean = items[position]
        // The organization path is fetched by the entry id on each bind. The row's views are also
        // looked up again each time, because the holder keeps no view fields.
        val orgs = OrganizationManager.getInstance().getOrganizationListById(orgDepBean.id.toString())
        holder.itemView.findViewById<CustomTextView>(ViewIds.tv_org).text = StringUtils2.generateListString(orgs, "-")
        holder.itemView.findViewById<CustomTextView>(ViewIds.tv_dep).text = orgDepBean.duty

        holder.itemView.tag = position
        // The trailing indicator icon is shown only when the adapter was built with showOperator
        // set to true.
        holder.itemView.findViewById<ImageView>(ViewIds.iv_org_dep_pre).visibility = if (showOperator) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            onViewClickListener?.itemClick(it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrgDepViewHolder {
        val inflater = LayoutInflater.from(context)
        val v = inflater.inflate(LayoutRes2.item_org_dep, parent, false)
        return OrgDepViewHolder(v)
    }

    class OrgDepViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    interface OnViewClickListener {
        /**
         * 删除
         */
        fun deleteClick(view: View)

        /**
         * item 事件
         */
        fun itemClick(view: View)
    }

}

/*
 * Shows a list of languages in a RecyclerView, one row per LanItemData, and passes taps back
 * through LanItemClick. LanItemClick also supplies the Context used to inflate rows and read
 * colors. Rows with status true show the icon and green text, other rows black and gray text, and
 * a tap sends the row position to onItemClick.
 */
package app.ui.adapter

import ak.im.module.LanItemClick
import ak.im.module.LanItemData
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.ColorRes2
import app.res.LayoutRes2
import app.res.ViewIds
import app.util.gone
import app.util.visible

class LanguageAdapter(private val content : LanItemClick,private val list: ArrayList<LanItemData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every row uses the same layout, so one view type, 0, is returned and onCreateViewHolder
     * ignores viewType.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item: LanItemData = list[position]
        (holder as LanguageViewHolder).apply {
            lan_current.text = item.current_name
            lan_local.text = item.local_name
            // Both branches set visibility because a recycled row may still carry the state of an
            // earlier item.
            if (item.local_name.isEmpty()){
                lan_local.gone()
            }else{
                lan_local.visible()
            }

            if (item.status){
                icon.visible()
                lan_current.setTextColor(content.getContext().resources.getColor(ColorRes2.main_green))
                lan_local.setTextColor(content.getContext().resources.getColor(ColorRes2.main_green))
            }else{
                icon.gone()
                lan_current.setTextColor(content.getContext().resources.getColor(ColorRes2.bonchat_text_black))
                lan_local.setTextColor(content.getContext().resources.getColor(ColorRes2.bonchat_txt_gray))
            }

            // The lambda keeps the position from this bind, and onItemClick receives that index
            // into list.
            root.setOnClickListener{
                content.onItemClick(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
          val view = LayoutInflater.from(content.getContext()).inflate(LayoutRes2.lan_item_layout,parent,false)

          return LanguageViewHolder(view)
    }

    inner class LanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val lan_local = itemView.findViewById<TextView>(ViewIds.lan_local)
        val lan_current = itemView.findViewById<TextView>(ViewIds.lan_current)
        val icon = itemView.findViewById<ImageView>(ViewIds.lan_system_icon)
        val root = itemView.findViewById<View>(ViewIds.lan_root)
    }
}

/*
 * Lists user names as rows with a radio icon, taking selection state from
 * BaseSelectableAdapterAbs. addData replaces the whole list and redraws; each bind sets the name
 * and picks the icon from isSelected. In show mode clicks are swallowed before reaching the base
 * class, so selection cannot change, and unselected rows keep the layout's own icon.
 */
package ak.im.modules.dlp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import ak.im.ui.adapter.BaseSelectableAdapterAbs
import im.ui.view.CustomTextView
import androidx.recyclerview.widget.RecyclerView
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.ViewIds
import ui.container.ContainerHolder

class DLPUserListAdapter(
    private val context: Context,
    private val inShowMode: Boolean = false
) : BaseSelectableAdapterAbs<DLPUserListAdapter.RadioViewHolder>() {

    private var itemList: MutableList<String> = mutableListOf()

    /**
     * Copies the names in, so later changes to the caller's list are not seen.
     */
    fun addData(itemList: List<String>) {
        this.itemList.clear()
        this.itemList.addAll(itemList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = itemList.size

    /**
     * Show mode stops clicks here, so the base selection logic never runs.
     */
    override fun onClick(v: View) {
        if (!inShowMode) {
            super.onClick(v)
        }
    }

    override fun onBindViewHolder(holder: RadioViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RadioViewHolder = RadioViewHolder(
        LayoutInflater.from(context).inflate(LayoutRes2.item_radio, parent, false))

    inner class RadioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ContainerHolder {
        override val containerView: View? get() = itemView
        // Captured when the holder is created, before any bind changes the image, so it stays the
        // layout's original drawable.
        private val defaultIcon = itemView.findViewById<ImageView>(ViewIds.iVRadio).drawable
        
        // Every branch sets the icon because a recycled holder keeps its last image.
        fun bind(position: Int) {
            val userName = itemList[position]
            containerView!!.findViewById<CustomTextView>(ViewIds.tVTitle).text = userName
            if (isSelected(position)) {
                containerView!!.findViewById<ImageView>(ViewIds.iVRadio)
                    .setImageResource(DrawableRes2.ic_user_selected)
            } else {
                // In show mode the layout's default icon is restored.
                if (!inShowMode) {
                    containerView!!.findViewById<ImageView>(ViewIds.iVRadio)
                        .setImageResource(DrawableRes2.ic_user_unselect)
                } else {
                    containerView!!.findViewById<ImageView>(ViewIds.iVRadio)
                        .setImageDrawable(defaultIcon)
                }
            }
        }
    }
}

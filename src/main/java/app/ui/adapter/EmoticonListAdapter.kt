/*
 * Shows emoticons in an adapter-view list with an optional selection mode toggled by changeStatus.
 * Rows with an id load their image through GlideImageManager and, in selection mode, show a check
 * box whose state lives in checkedIds by emoticon id rather than on the reused view. Rows without
 * an id are fixed images and never checkable.
 */
package app.ui.adapter

import ak.im.module.Emoticon
import ak.im.sdk.manager.GlideImageManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import app.res.LayoutRes2
import app.res.DrawableIds
import app.res.ViewIds
import app.util.gone
import app.util.visible

class EmoticonListAdapter(var list: ArrayList<Emoticon>, var context: Context, var isChoose: Boolean) : BaseAdapter() {
    var restoreCheck = false
    /**
     * Keying by id lets a reused row show its own item's check state.
     */
    private val checkedIds = HashSet<String>()
    fun changeStatus() {
        // restoreCheck makes the next bind clear the stored check states once.
        restoreCheck = true
        isChoose = !isChoose
        notifyDataSetChanged()
    }

    override fun getCount(): Int = list.size
    override fun getItem(position: Int): Any = list[position]
    override fun getItemId(position: Int): Long = position.toLong()
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = list[position]
        val view: View
        val holder: EmoticonViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(LayoutRes2.emoticon_list_layout, parent, false)
            holder = EmoticonViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as EmoticonViewHolder
        }
        // Done inside getView rather than in changeStatus, so the clear happens at the first bind
        // after the toggle.
        if (restoreCheck) {
            checkedIds.clear()
            restoreCheck = false
        }
        // Removes the previous item's listener first; otherwise setting isChecked below would fire
        // it and add or remove that item's id.
        holder.check.setOnCheckedChangeListener(null)
        if (item.id.isNullOrEmpty()) {
            // Among id-less items only position 0 shows the add image; the rest show the
            // placeholder.
            if (position == 0)
                holder.img.setImageResource(DrawableIds.emoticon_add)
            else
                holder.img.setImageResource(DrawableIds.emoticon_place)
            holder.check.gone()
            holder.check.isChecked = false
        } else {
            GlideImageManager.getInstance().displayEmoticon(item, holder.img, false, DrawableIds.emoticon_place)
            if (isChoose) holder.check.visible()
            else holder.check.gone()
            // Each row binds the check state stored for its own item, not the reused view's.
            val id: String = item.id.orEmpty()
            holder.check.isChecked = checkedIds.contains(id)
            holder.check.setOnCheckedChangeListener { _, checked ->
                if (checked) checkedIds.add(id) else checkedIds.remove(id)
            }
        }
        return view
    }

    class EmoticonViewHolder(var view: View) {
        var img: ImageView = view.findViewById(ViewIds.img)
        var check: CheckBox = view.findViewById(ViewIds.check)
    }

}

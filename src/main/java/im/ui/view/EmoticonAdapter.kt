/*
 * Supplies Emoticon entries to an AdapterView, one cell per list entry, with each cell inflated
 * from a layout that holds a single image. GlideImageManager loads the emoticon into that image
 * and shows a placeholder drawable meanwhile. A recycled cell reuses the holder kept in its view
 * tag.
 */
package im.ui.view

import ak.im.module.Emoticon
import ak.im.sdk.manager.GlideImageManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import app.res.DrawableIds
import app.res.LayoutRes2
import app.res.ViewIds

class EmoticonAdapter(var list: ArrayList<Emoticon>,var context:Context) : BaseAdapter() {
    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var holder: ViewHolder? = null
        var view: View? = null
        var item = list[position]
        // The id lookup runs only when a cell is first inflated. A recycled convertView already
        // carries its holder as its tag, so that branch just casts it back.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(LayoutRes2.emoticon_adapter_layout, null)
            holder = ViewHolder()
            holder.delete = view.findViewById(ViewIds.img)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        GlideImageManager.getInstance().displayEmoticon(item, holder!!.delete, false,DrawableIds.emoticon_place)
        return view!!
    }

    inner class ViewHolder{
        var delete:ImageView? = null
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}

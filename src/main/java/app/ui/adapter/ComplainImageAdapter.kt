/*
 * Shows the complaint's chosen images for ComplainSubmitActivity, where each entry is an image URL
 * except the ComplainSubmitActivity.ADD entry, which is drawn as an add button. Rows are reused
 * through a ComplainViewHolder kept in the view's tag. The add tile opens image selection for the
 * remaining slots, and a real image's delete badge calls back into the activity with that
 * position.
 */
package app.ui.adapter

import ak.im.sdk.manager.GlideImageManager
import ak.im.ui.activity.ComplainSubmitActivity
import ak.im.utils.AkeyChatUtils
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import app.res.AppConstants
import app.res.DrawableIds
import app.res.LayoutRes2
import app.res.ViewIds
import app.util.gone
import app.util.visible

class ComplainImageAdapter(val activity: ComplainSubmitActivity, var list: ArrayList<String>, var context: Context) : BaseAdapter() {
    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Any {
        return list.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val url = list.get(position)
        val holder: ComplainViewHolder
        var view: View
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(LayoutRes2.complain_adapter_layout, parent, false)
            holder = ComplainViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ComplainViewHolder
        }
        // This is set before the branch so that a recycled view's tag always names the entry it
        // now shows.
        holder.img.tag = url
        if (ComplainSubmitActivity.ADD == url) {
            holder.img.setImageResource(DrawableIds.emoticon_add)
            // The add entry is counted in the list, so 3 photos plus ADD give a size of 4, and 8 -
            // (4 - 1) = 5 more images may be picked.
            holder.img.setOnClickListener {
                // 最多 8 张，列表中包含添加按钮这一项
                AkeyChatUtils.startSelectImageActivity(activity.iBaseActivity, AppConstants.complainPurposeKey, 8 - (list.size - 1))
            }
            // Listeners and visibility are reset in both branches because a recycled view may come
            // from the other kind of entry and would otherwise keep its old handler or badge
            // state.
            holder.check.setOnClickListener(null)
            gone(holder.check)
        } else {
            GlideImageManager.getInstance().displayImage(url, holder.img)
            visible(holder.check)
            holder.img.setOnClickListener(null)
            holder.check.setOnClickListener {
                activity.deleteChoosedImg(position)
            }
        }

        return view
    }

    class ComplainViewHolder(var view: View) {
        val img: ImageView = view.findViewById(ViewIds.img)
        val check: View = view.findViewById(ViewIds.delete)
    }


}

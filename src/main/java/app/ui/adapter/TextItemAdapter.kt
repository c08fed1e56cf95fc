/*
 * Shows a fixed list of strings as clickable text rows that all share one click listener. The
 * listener is attached once per created row in the view holder, and each bind puts the row's
 * string on the item view's tag so the listener can tell which text was chosen. The list is a
 * read-only List kept as given, with no method to replace it.
 */
package app.ui.adapter

import ak.im.doc.DeviceUtils
import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.ColorRes2
import app.res.DimenRes
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.ViewIds

class TextItemAdapter(private val mContext: Context, val mList: List<String>, clickListener: View.OnClickListener) : RecyclerView.Adapter<TextItemAdapter.TextItemViewHolder>() {
    private val clickListener:View.OnClickListener

    init {
        this.clickListener = clickListener
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: TextItemViewHolder, position: Int) {
        val text = mList[position]
        holder.tv1.text = text
        // The tag is refreshed on every bind since rows get reused for other positions.
        holder.itemView.tag = text
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextItemViewHolder {
        val view = LayoutInflater.from(mContext).inflate(LayoutRes2.txt_item, parent, false)
        return TextItemViewHolder(view, clickListener)
    }

    class TextItemViewHolder(itemView: View, clickListener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {
        val tv1: TextView

        /**
         * Styling is applied once when the holder is made, not per bind, as it is the same for
         * every row.
         */
        init {
            itemView.setBackgroundResource(DrawableRes2.clickable_background)
            itemView.setOnClickListener(clickListener)
            itemView.minimumHeight = itemView.context.resources.getDimensionPixelSize(DimenRes.select_view_min_height)
            val tv = itemView.findViewById<TextView>(ViewIds.tv_title)
            tv.setBackgroundColor(DeviceUtils.impl.getColor(tv.context, ColorRes2.transparent_absolute))
            tv.setTextColor(DeviceUtils.impl.getColor(tv.context, ColorRes2.zhf_black_3))
            // Vertical centering is only set when the title sits in a LinearLayout; other parents
            // keep their layout params unchanged.
            if (tv.layoutParams is LinearLayout.LayoutParams) {
                val layoutParams = tv.layoutParams as LinearLayout.LayoutParams
                layoutParams.gravity = Gravity.CENTER_VERTICAL
            }
            // The plain float setter takes the size in scaled pixels.
            tv.textSize = 14f
            tv1 = tv
        }
    }
}

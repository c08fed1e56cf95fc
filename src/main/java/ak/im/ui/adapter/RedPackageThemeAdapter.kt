/*
 * Shows red packet theme thumbnails and draws a border around one selected theme. addData replaces
 * the whole list, and setThemeSelected moves the border to the theme equal to the one given. Every
 * row gets the same click listener, and each row's view is tagged with its theme so that listener
 * can tell which theme was tapped. The listener is applied only during binding, so it must be set
 * before rows are bound.
 */
package ak.im.ui.adapter

import ak.im.sdk.manager.GlideImageManager
import im.ui.view.RoundImageView
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.ViewIds
import redpacket.RedPackageThemeData

class RedPackageThemeAdapter(private val context: Context) :
        androidx.recyclerview.widget.RecyclerView.Adapter<RedPackageThemeAdapter.ThemeViewHolder>() {

    private var themes: MutableList<RedPackageThemeData> = mutableListOf()
    private var itemClickListener: View.OnClickListener? = null
    /**
     * An index into themes. It starts at 0, so the first theme is bordered until setThemeSelected
     * runs. addData does not reset it.
     */
    private var selectedPosition = 0

    //数据更新
    fun addData(redPackageThemeList: List<RedPackageThemeData>) {
        // Clearing before adding makes this a full replacement rather than an append.
        themes.clear()
        themes.addAll(redPackageThemeList)
        notifyDataSetChanged()
    }

    override fun getItemCount() = themes.size
    //item点击事件监听
    fun setOnItemClickListener(onCLickListener: View.OnClickListener) {
        itemClickListener = onCLickListener
    }

    /**
     * Matches with equals. If theme is null or matches nothing, the selection stays as it was. The
     * loop does not stop at a match, so with duplicate themes the last one wins, and each match
     * triggers a full refresh.
     */
    fun setThemeSelected(theme: RedPackageThemeData?) {
        themes.forEachIndexed loop@{ index, it ->
            when (it) {
                theme -> {
                    selectedPosition = index
                    notifyDataSetChanged()
                }
                else -> return@loop
            }
        }
    }

    //数据绑定
    override fun onBindViewHolder(holder: ThemeViewHolder, position: Int) {
        // One shared listener for every row. It tells themes apart through the view's tag, which
        // is set below.
        holder.itemView.setOnClickListener(itemClickListener)
        GlideImageManager.getInstance().displayImage(themes[position].url.x0,
                DrawableRes2.ic_default_red_packet_thumb,
                holder.itemView.findViewById<RoundImageView>(ViewIds.mIVReadPackageThumb))
        val mBottomRectViewTag = holder.itemView.findViewById<RoundImageView>(ViewIds.mIVReadPackageThumb)
        // Only the row at selectedPosition gets a border. Every other row has it switched off,
        // which matters because views are recycled.
        mBottomRectViewTag.mBorderExist = position == selectedPosition
        holder.itemView.tag = themes[position]

    }

    //创建viewholder并关联item布局
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(LayoutRes2.item_redpackage_theme, parent, false)
        return ThemeViewHolder(view)
    }

    //viewholder
    class ThemeViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView)
}

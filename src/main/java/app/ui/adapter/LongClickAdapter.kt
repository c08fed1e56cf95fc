/*
 * Backs a long-press message menu through a BaseAdapter, with one row per MsgLongClickMenuItem
 * showing a text label and an icon. When getView is given a convertView it reuses that view and
 * the LongClickViewHolder tagged on it. Otherwise it inflates the row and stores a new holder in
 * the view's tag. The icon comes from the companion getImgIcon, which maps the item's operation
 * type to a drawable id.
 */
package app.ui.adapter

import ak.im.module.MsgLongClickMenuItem
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.ViewIds

class LongClickAdapter(var list : ArrayList<MsgLongClickMenuItem>,var context: Context): BaseAdapter(){

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    /**
     * Rows have no id of their own, so the position serves as the id.
     */
    override fun getItemId(position: Int): Long {
      return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = list[position]
        val holder: LongClickViewHolder
        val view: View

        // A new row is inflated once and its holder kept in view.tag, so later calls skip the
        // findViewById lookups.
        if (convertView == null){
            view = LayoutInflater.from(context).inflate(LayoutRes2.new_long_click_adapter_layout,parent,false)

            holder = LongClickViewHolder(view)

            view.tag = holder
        }else{
           // The tag is cast without a check, so a non-null convertView must be a row that this
           // adapter created.
           holder = convertView.tag as LongClickViewHolder
            view = convertView
        }

        holder.txt.text = item.content

        // The item's own content is passed as content, so for operation type 1 the equality test
        // in getImgIcon holds.
        val imgIcon = LongClickIconResolver.getImgIcon(item,item.content)

        holder.img.setImageResource(imgIcon)

        return view
    }

    class LongClickViewHolder(view: View){

        var view : View = view
        val img: ImageView = view.findViewById(ViewIds.img)
        val txt: TextView = this.view.findViewById(ViewIds.txt)
    }

    companion object LongClickIconResolver{

        // icon for the menu entry's operation type
        fun getImgIcon(e : MsgLongClickMenuItem,content:String):Int{
            // Several types share an icon: 7, 19 and 20 all give long_click_icon_9, and 16 and 17
            // both give long_click_icon_8.
            return when(e.getmOpType()){

                0 -> {
                    DrawableRes2.long_click_icon_2
                }
                1 -> {
                    // Type 1 is the only case that reads content: it returns long_click_icon_11
                    // when content equals the item's content and long_click_icon_12 otherwise.
                    if (content == e.content){
                        DrawableRes2.long_click_icon_11
                    }else{
                        DrawableRes2.long_click_icon_12
                    }
                }

                2 -> {
                    DrawableRes2.long_click_icon_3
                }

                5 -> {
                    DrawableRes2.long_click_icon_6
                }

                6 -> {
                    DrawableRes2.long_click_icon_17
                }

                7 -> {
                    DrawableRes2.long_click_icon_9
                }

                8 -> {
                    DrawableRes2.long_click_icon_13
                }

                9 -> {
                    DrawableRes2.long_click_icon_14
                }

                10 -> {
                    DrawableRes2.long_click_icon_4
                }

                11 -> {
                    DrawableRes2.long_click_icon_16
                }

                13 -> {
                    DrawableRes2.long_click_icon_1
                }

                14 -> {
                    DrawableRes2.long_click_icon_7
                }
                16->{
                    DrawableRes2.long_click_icon_8
                }

                17->{
                    DrawableRes2.long_click_icon_8
                }

                18->{
                    DrawableRes2.long_click_icon_5
                }

                19->{
                    DrawableRes2.long_click_icon_9
                }

                20 ->{
                    DrawableRes2.long_click_icon_9
                }

                21 ->{
                    DrawableRes2.long_click_icon_18
                }

                22->{
                    DrawableRes2.long_click_icon_19
                }
                else -> {
                    0
                }
            }
        }

    }
}

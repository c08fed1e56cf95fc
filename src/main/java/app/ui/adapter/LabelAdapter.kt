/*
 * Shows a list of text labels in a RecyclerView, each row with an optional delete icon. The caller
 * fills it through either addData overload, which replaces the whole content and redraws every
 * row, and registers the click listeners before binding. Binding puts the row's position and a
 * LabelInfoBean on view tags, which is how the shared listeners learn which label was tapped.
 */
package app.ui.adapter

import ak.im.module.LabelInfoBean
import im.ui.view.EmojiconTextView
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.res.LayoutRes2
import app.res.ViewIds
import app.util.gone
import app.util.visible
import com.alibaba.fastjson.JSONArray

class LabelAdapter(private val context: Context,private val showDelete:Boolean = false) : RecyclerView.Adapter<LabelAdapter.LabelViewHolder>() {
    private var onItemClickListener: View.OnClickListener? = null
    private var onDeleteClickListener: View.OnClickListener? = null
    /**
     * Typed as Any so the JSONArray overload can add its raw elements; binding only shows the
     * elements that are Strings.
     */
    private var items:MutableList<Any> = mutableListOf()
    /**
     * A null list is ignored and keeps the current labels, while an empty list clears them.
     */
    fun addData(list: MutableList<String>?) {
        list?.let {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }
    }

    fun addData(array: JSONArray?) {
        array?.let {
            items.clear()
            items.addAll(array)
            notifyDataSetChanged()
        }
    }


    override fun getItemCount(): Int {
        return items.size
    }

    fun setOnDeleteClickListener(onCLickListener: View.OnClickListener) {
        onDeleteClickListener = onCLickListener
    }

    fun setOnItemClickListener(onCLickListener: View.OnClickListener) {
        onItemClickListener = onCLickListener
    }



    override fun onBindViewHolder(holder: LabelViewHolder, position: Int) {
        // The safe cast gives null for any non-String element, such as a number from a JSONArray,
        // so that row shows no text instead of throwing.
        val label = items[position] as? String
        holder.itemView.findViewById<EmojiconTextView>(ViewIds.tvLabel).text = label
        // Listeners are read at bind time, so one set later only reaches rows bound after that.
        holder.itemView.setOnClickListener(onItemClickListener)
        if(showDelete){
            holder.itemView.findViewById<ImageView>(ViewIds.ivDeleteLabel).visible()
        }else{
            holder.itemView.findViewById<ImageView>(ViewIds.ivDeleteLabel).gone()
        }
        holder.itemView.findViewById<ImageView>(ViewIds.ivDeleteLabel).setOnClickListener(onDeleteClickListener)
        // The position tag lets the shared delete listener tell which row's icon was tapped.
        holder.itemView.findViewById<ImageView>(ViewIds.ivDeleteLabel).tag = position
        val data = LabelInfoBean(label, position)
        holder.itemView.tag = data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelViewHolder {
        val inflater = LayoutInflater.from(context)
        val view: View = inflater.inflate(LayoutRes2.item_labels, parent,false)
        return LabelViewHolder(view)
    }

    class LabelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

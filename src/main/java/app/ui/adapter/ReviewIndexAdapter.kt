/*
 * Lists review criteria, each with its index, allowed score range and an editable score field, and
 * turns the entered scores into protobuf review items. Typing reaches the model indirectly: a
 * touch on a score field stores that row's item in mEditIndex, and the row's text watcher writes
 * each change into whatever item mEditIndex holds. getProtoReviewItemList then reads the current
 * scores back from mList.
 */
package app.ui.adapter

import ak.im.module.ReviewIndexItem
import ak.im.utils.LocalizedStringUtil
import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import com.asim.protobuf.Akeychat

class ReviewIndexAdapter(private val mContext: Context, l: List<ReviewIndexItem>) : RecyclerView.Adapter<ReviewIndexAdapter.ReviewIndexViewHolder>() {
    /**
     * Enables the score fields on the next bind; rows already shown keep their state until
     * refreshed.
     */
    var allowGrade = false
    var makeItemLRPaddingZero = false
    val mList = ArrayList<ReviewIndexItem>()
    var mEditIndex: ReviewIndexItem? = null

    init {
        mList.addAll(l)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Maps each item to a MucReviewItem carrying its id and current score, in list order.
     */
    fun getProtoReviewItemList(): List<Akeychat.MucReviewItem> {
        return mList.map {
            Akeychat.MucReviewItem.newBuilder().apply {
                itemId = it.id
                currentScore = it.curScore
            }.build()
        }
    }

    fun refreshData(l: List<ReviewIndexItem>) {
        mList.clear()
        mList.addAll(l)
        notifyDataSetChanged()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: ReviewIndexViewHolder, position: Int) {
        val item = mList[position]
        if (makeItemLRPaddingZero) {
            holder.itemView.setPadding(0, holder.itemView.paddingTop, 0, holder.itemView.paddingBottom)
        }
        holder.tv1.text = item.index
        holder.tv2.text = LocalizedStringUtil.getString(mContext, StringIds.review_range_x, item.maxScore)
        holder.tv3.isEnabled = allowGrade
        // The old watcher is removed before the text is reset, otherwise setting a recycled row's
        // text would be written into whichever item was last edited.
        holder.scoreWatcher?.let { holder.tv3.removeTextChangedListener(it) }
        if (!TextUtils.isEmpty(item.curScore))
            holder.tv3.text = item.curScore
        else
            holder.tv3.text = null
        // remember which item is being edited so the text watcher writes the score to it
        holder.tv3.setOnTouchListener { v, _ ->
            mEditIndex = v?.tag as ReviewIndexItem
            // Returning false leaves the touch to the field's normal handling, so it still takes
            // focus and shows the cursor.
            false
        }
        holder.tv3.clearFocus()
        holder.scoreWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // mEditIndex is null until a field has been touched, so edits before that change
                // no item.
                if (s == null)
                    mEditIndex?.curScore = ""
                else
                    mEditIndex?.curScore = s.toString()

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        }
        holder.tv3.addTextChangedListener(holder.scoreWatcher)
        // The touch listener reads this tag to pick the item, so it is set on every bind because
        // rows are reused for other positions.
        holder.tv3.tag = item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReviewIndexViewHolder {
        val view = LayoutInflater.from(mContext).inflate(LayoutRes2.review_info_index_item, null)
        return ReviewIndexViewHolder(view)
    }

    class ReviewIndexViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv1: TextView = itemView.findViewById(ViewIds.tv_1)
        val tv2: TextView = itemView.findViewById(ViewIds.tv_2)
        val tv3: TextView = itemView.findViewById(ViewIds.tv_3)
        var scoreWatcher: TextWatcher? = null

        init {
            // Limits a score entry to three characters.
            tv3.filters = arrayOf(InputFilter.LengthFilter(3))
        }
    }
}

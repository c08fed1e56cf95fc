/*
 * Builds an editable list of review-index rows (a name plus min and max values) with an add button
 * kept as the last child. On first attach, one fixed row and the add button are created. Each tap
 * on the add button inserts a removable row just above the button. Callers read the rows back with
 * getCurrentReviewIndex and check them with the two validation methods, which return 0 when valid
 * and 1 or 2 otherwise.
 */
package im.ui.view

import ak.im.module.ReviewIndex
import ak.im.utils.EventBusUtils
import ak.im.utils.LocalizedStringUtil
import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import ak.im.event.ToastEvent
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.invisible
import app.util.visible

class ReviewIndexLayout @JvmOverloads constructor(private val mContextX: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(mContextX, attrs, defStyleAttr) {

    /**
     * Also marks whether the initial row and button exist: onAttachedToWindow builds them only
     * while this is null, so detaching and re-attaching adds nothing twice.
     */
    private var inflater: LayoutInflater? = null

    var addCallback: AddCallback? = null

    @Suppress("UNUSED_ANONYMOUS_PARAMETER")
    private fun addReviewIndexItem(position: Int) {
        // childCount includes the add button, so with 19 rows plus the button (20 children) one
        // more row is allowed, and at 21 children the add is refused with a toast, capping rows at
        // MAX_ITEM.
        if (childCount > MAX_ITEM) {
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.review_index_add_too_much_x))
            return
        }
        val itemView = inflater!!.inflate(LayoutRes2.review_index_item, null) as RelativeLayout
        val reviewIndexTv = itemView.findViewById<EditText>(ViewIds.tv_index)
        reviewIndexTv.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(REVIEW_INDEX_NAME_LENGTH))
        val minTv = itemView.findViewById<EditText>(ViewIds.tv_min)
        val maxTv = itemView.findViewById<EditText>(ViewIds.tv_max)
        minTv.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(REVIEW_INDEX_VALUE_LENGTH))
        maxTv.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(REVIEW_INDEX_VALUE_LENGTH))
        // The hint is cleared while the field has focus and the localized hint is restored when it
        // loses focus.
        minTv.setOnFocusChangeListener { view: View?, hasFocus: Boolean ->
            if (hasFocus) {
                (view as EditText).hint = null
            } else {
                (view as EditText).hint = LocalizedStringUtil.getString(mContextX, StringIds.min_value)
            }
        }
        maxTv.setOnFocusChangeListener { view: View?, hasFocus: Boolean ->
            if (hasFocus) {
                (view as EditText).hint = null
                view.isCursorVisible = true
            } else {
                (view as EditText).hint = LocalizedStringUtil.getString(mContextX, StringIds.max_value)
                view.isCursorVisible = false
            }
        }
        val iconIv = itemView.findViewById<ImageView>(ViewIds.iv_icon)
        // Position 0 is the first row, whose icon is hidden so it cannot be removed; position 1 is
        // every later row, which gets a minus icon.
        when (position) {
            0 -> {
                iconIv.invisible()
            }
            1 -> {
                iconIv.visible()
                // The index is looked up when the icon is tapped, because earlier removals shift
                // this row's position.
                iconIv.setOnClickListener { view: View? -> removeReviewIndexAt(indexOfChild(itemView)) }
                iconIv.setImageResource(DrawableRes2.ic_vote_op_minus)
            }
        }

        if (position == 1) {
            // Inserting at childCount - 1 keeps the add button last.
            addView(itemView, childCount - 1)
        } else {
            addView(itemView)
        }
        // The callback is posted, so it runs after this method returns rather than during the add.
        post {
            addCallback?.callback()
        }
    }

    private fun addAddButton() {
        inflater = LayoutInflater.from(mContextX)
        // The first row is added before the add button; from then on the button stays the last
        // child.
        addReviewIndexItem(0)
        val addButtonView = inflater!!.inflate(LayoutRes2.add_review_index_layout, null)
        val addIconIv = addButtonView.findViewById<ImageView>(ViewIds.iv_add_index)
        addIconIv.setOnClickListener { view: View? -> addReviewIndexItem(1) }
        addButtonView.setOnClickListener { view: View? -> addReviewIndexItem(1) }
        addView(addButtonView)
    }

    private fun removeReviewIndexAt(index: Int) {
        this.removeViewAt(index)
    }

    /**
     * 0:vaild
     * 1:invalid--index content is empty
     * 2:index content is required while index is not empty
     */
    fun checkReviewIndexDataIsValid(ri: ReviewIndex, allowEmpty: Boolean): Int {
        if (!allowEmpty) {
            return if (ri.index.isNotEmpty()) {
                if (ri.min.isEmpty() || ri.max.isEmpty()) {
                    2
                } else {
                    0
                }
            } else {
                1
            }
        } else {
            // A completely blank row counts as valid here; otherwise a name without both values
            // gives 2, and values without a name give 1. Example: name "", min "1", max "" returns
            // 1.
            return if (ri.index.isEmpty() && ri.min.isEmpty() && ri.max.isEmpty()) {
                0
            } else {
                if (ri.index.isNotEmpty() && (ri.min.isEmpty() || ri.max.isEmpty())) {
                    2
                } else {
                    if (ri.index.isEmpty()) {
                        1
                    } else {
                        0
                    }
                }
            }
        }
    }

    /**
     * Checks every row with allowEmpty false and returns the first non-zero code, or 0 when all
     * rows pass.
     */
    fun checkReviewIndexDataList(reviewIndexList: List<ReviewIndex>): Int {
        reviewIndexList.forEach {
            val checkResult = checkReviewIndexDataIsValid(it, false)
            if (checkResult != 0) {
                return checkResult
            }
        }
        return 0
    }

    fun getCurrentReviewIndex(): List<ReviewIndex> {
        val result = ArrayList<ReviewIndex>(childCount)
        // Stops before the last child, the add button.
        for (i in 0 until childCount - 1) {
            val viewAt = getChildAt(i)
            if (viewAt is RelativeLayout) {
                val itemView = viewAt
                val reviewIndexTv = itemView.findViewById<EditText>(ViewIds.tv_index)
                val minTv = itemView.findViewById<EditText>(ViewIds.tv_min)
                val maxTv = itemView.findViewById<EditText>(ViewIds.tv_max)
                // Trimming drops all leading and trailing characters up to and including the space
                // character, so whitespace-only fields count as empty.
                val reviewIndexStr = reviewIndexTv.text.toString().trim { it <= ' ' }
                val minStr = minTv.text.toString().trim { it <= ' ' }
                val maxStr = maxTv.text.toString().trim { it <= ' ' }
                if (reviewIndexStr.isEmpty() && minStr.isEmpty() && maxStr.isEmpty()) {
                    // Only when the sole row is fully blank is it skipped, giving an empty list;
                    // blank rows among several are still returned.
                    if (i == 0 && childCount == 2) {
                        break;
                    }
                }
                result.add(ReviewIndex(reviewIndexStr, minStr, maxStr))
            }
        }
        return result
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (inflater == null) {
            addAddButton()
        }
    }

    interface AddCallback {
        fun callback()
    }

    companion object {
        /**
         * Also the maximum number of rows.
         */
        const val MAX_ITEM = 20
        const val REVIEW_INDEX_NAME_LENGTH = 20
        //每个指标的评分长度上限
        const val REVIEW_INDEX_VALUE_LENGTH = 3
    }
}

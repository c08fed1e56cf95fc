/*
 * Keeps the selection as a sorted set of adapter positions, shared by the mode setter,
 * setSelected, the click handler and the getters. A click reaches onClick through the position
 * that onBindViewHolder stores in each row's tag. Every change made by setSelected or onClick ends
 * in notifyDataSetChanged, so all rows rebind with their new state. Nothing here moves the stored
 * positions when rows are inserted or removed.
 */
package ak.im.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A list whose rows can be selected, one at a time (SINGLE_SELECT) or several (MULTI_SELECT).
 * Subclasses bind their rows after calling super.onBindViewHolder, which makes the row clickable;
 * a click toggles the row and tells the listener what changed.
 */
abstract class BaseSelectableAdapterAbs<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>(),
    View.OnClickListener {

    enum class SelectMode { SINGLE_SELECT, MULTI_SELECT }

    enum class Operation { SELECT, UNSELECT }

    interface OnItemMultiSelectListener {
        fun onSelected(operation: Operation, position: Int, selected: Boolean)
    }

    private var mSelectMode = SelectMode.SINGLE_SELECT
    /**
     * Sorted, so first() is the lowest position and multiResult comes out in ascending order; a
     * position added twice is kept once.
     */
    private val selectedPositions = sortedSetOf<Int>()
    private var multiSelectListener: OnItemMultiSelectListener? = null

    /** The selected positions, in list order. */
    val multiResult: List<Int>
        get() = getMultiSelectedPosition()

    fun setMSelectMode(mode: SelectMode) {
        mSelectMode = mode
        // Going to single mode keeps only the first selected row.
        if (mode == SelectMode.SINGLE_SELECT && selectedPositions.size > 1) {
            // The lowest position is kept: with rows 2, 5 and 7 selected, only 2 stays.
            val first = selectedPositions.first()
            selectedPositions.clear()
            selectedPositions.add(first)
        }
    }

    /**
     * The listener is not told about these changes. In single mode only the list's first element
     * is kept, so [4, 1] selects 4. An empty list clears the selection.
     */
    fun setSelected(positions: List<Int>) {
        selectedPositions.clear()
        if (mSelectMode == SelectMode.SINGLE_SELECT) {
            positions.firstOrNull()?.let { selectedPositions.add(it) }
        } else {
            selectedPositions.addAll(positions)
        }
        notifyDataSetChanged()
    }

    fun setOnItemMultiSelectListener(listener: OnItemMultiSelectListener?) {
        multiSelectListener = listener
    }

    fun isSelected(position: Int): Boolean = selectedPositions.contains(position)

    /** The selected position in single mode, or -1 when nothing is selected. */
    fun getSingleSelectedPosition(): Int = if (selectedPositions.isEmpty()) -1 else selectedPositions.first()

    fun getMultiSelectedPosition(): List<Int> = selectedPositions.toList()

    override fun onBindViewHolder(holder: VH, position: Int) {
        // A holder is reused for other positions, so the tag is rewritten on every bind to keep
        // onClick reading the current one.
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // A view whose tag is not an Int, such as one never bound here, is ignored.
        val position = v.tag as? Int ?: return
        if (mSelectMode == SelectMode.SINGLE_SELECT) {
            // A single-select list always keeps one row: clicking the selected row changes nothing.
            if (isSelected(position)) return
            selectedPositions.clear()
            selectedPositions.add(position)
            multiSelectListener?.onSelected(Operation.SELECT, position, true)
        } else if (selectedPositions.remove(position)) {
            multiSelectListener?.onSelected(Operation.UNSELECT, position, false)
        } else {
            selectedPositions.add(position)
            multiSelectListener?.onSelected(Operation.SELECT, position, true)
        }
        notifyDataSetChanged()
    }
}

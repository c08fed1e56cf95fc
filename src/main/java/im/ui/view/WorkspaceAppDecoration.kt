/*
 * Draws grid spacing for a RecyclerView laid out in rows of four. Every item gets a bottom gap,
 * and while needHDivider is true, items outside the fourth column also get a right gap.
 * getItemOffsets reserves that space and onDraw paints it with one paint whose colour is resolved
 * once at construction.
 */
package im.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.res.ColorRes2
import app.res.DimenRes

class WorkspaceAppDecoration @JvmOverloads constructor(
    private val mContext: Context,
    color: Int = ColorRes2.main_bg_dark,
    private val mDividerWidth:Int = mContext.resources.getDimensionPixelSize(DimenRes.workspace_item_divider_w)
) : RecyclerView.ItemDecoration() {

    private val dividerPaint = Paint()
    private val tag = "WorkspaceAppDecoration"

    init {
        dividerPaint.isAntiAlias = true
        // Context.getColor(int) exists from API 23, and older devices fall back to the Resources
        // overload.
        dividerPaint.color = if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)mContext.getColor(color) else mContext.resources.getColor(color)
    }
    /**
     * 是否需要水平分割线
     */
    var needHDivider: Boolean = true

    /**
     * 撑开GridView Item的底边和右边
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val itemPosition = parent.getChildAdapterPosition(view)

        // Example with width 2: positions 0, 1 and 2 get right and bottom 2, position 3 gets only
        // bottom 2, and position 4 starts a new row with a right gap. Both offsets add to whatever
        // outRect already held.
        outRect.bottom += mDividerWidth
        if (needHDivider && itemPosition % 4 !=3) {
            outRect.right += mDividerWidth
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val parentWidth = parent.right
        //画水平分割线
        for (i in 0 until parent.childCount) {
            val view = parent.getChildAt(i)
            val top = view.bottom
            val bottom = view.bottom + mDividerWidth
            // Each bar runs from the child's left edge to the parent's right coordinate, so the
            // bars of one row overlap.
            c.drawRect(view.left.toFloat(), top.toFloat(), parentWidth.toFloat(), bottom.toFloat(), dividerPaint)
        }
        if (!needHDivider) return
        for (i in 0 until parent.childCount) {
            // The column test uses the index among attached children, not the adapter position
            // that getItemOffsets uses.
            if (i % 4 == 3) continue
            val view = parent.getChildAt(i)
            val left = view.right
            val right = view.right + mDividerWidth
            val top = view.top
            val bottom = view.bottom
            c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), dividerPaint)
        }
    }

}

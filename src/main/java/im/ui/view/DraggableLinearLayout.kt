/*
 * A LinearLayout that follows the finger by changing its own x and y while keeping its whole box
 * inside the parent. Between move events it keeps the last screen position and applies only the
 * change since then.
 */
package im.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * Android 上的可拖动 LinearLayout
 * 用法：
 * 1. 布局定义时加入此View，设置宽高与内容
 */
class DraggableLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private var lastRawX = 0f
    private var lastRawY = 0f

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when(event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Raw screen coordinates are used because view-relative coordinates would shift as
                // the view itself moves.
                lastRawX = event.rawX
                lastRawY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - lastRawX
                val dy = event.rawY - lastRawY
                val newX = x + dx
                val newY = y + dy

                // 获取父容器边界（约束新位置）
                val parentView = parent as ViewGroup
                // Largest allowed x; for example, a parent of 1080 and a view of 200 give 0..880.
                // A view larger than its parent makes this negative, and coerceIn then throws.
                val parentWidth = parentView.width - width
                val parentHeight = parentView.height - height

                x = newX.coerceIn(0f, parentWidth.toFloat())
                y = newY.coerceIn(0f, parentHeight.toFloat())

                lastRawX = event.rawX
                lastRawY = event.rawY
            }
        }
        return true // 消耗点击事件，child自身若无onClickListener，本事件生效
    }
}

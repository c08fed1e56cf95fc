/*
 * After each layout, moves the left compound drawable up so it lines up with the first text line
 * instead of the vertical centre of multi-line text. It then reapplies all four compound drawables
 * so the new bounds take effect.
 */
package im.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class TextViewLeftDrawable @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

  /**
   * With 3 lines of height 40, top = -60 + 20 = -40, which is the (lineCount - 1) * lineHeight / 2
   * shift; a single line gives 0.
   */
  private fun setDrawable(drawable: Drawable) {
    val intrinsicWidth = drawable.intrinsicWidth
    val intrinsicHeight = drawable.intrinsicHeight
    // shift the drawable up so it lines up with the first line of text
    val top = -lineCount * lineHeight / 2 + lineHeight / 2
    drawable.setBounds(0, top, intrinsicWidth, intrinsicHeight + top)
    requestLayout()
  }


  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    super.onLayout(changed, left, top, right, bottom)
    val drawableLeft = compoundDrawables[0]
    val drawableTop = compoundDrawables[1]
    val drawableRight = compoundDrawables[2]
    val drawableBottom = compoundDrawables[3]
    if (drawableLeft != null) {
      setDrawable(drawableLeft)
    }

    // setCompoundDrawables keeps the bounds set above, whereas the intrinsic-bounds variants would
    // reset them.
    setCompoundDrawables(drawableLeft, drawableTop, drawableRight, drawableBottom)
  }
}

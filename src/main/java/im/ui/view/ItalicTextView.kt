/*
 * A text view that reports 10% more width than the base measurement so slanted glyphs have room;
 * the measured height is kept.
 */
package im.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 斜体字体View。同时根据斜体，增加布局宽度
 */
open class ItalicTextView : AppCompatTextView {


    constructor(mContext: Context) : super(mContext)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The extra is truncated to an int, so 205 px becomes 225. It is added even when the width
        // spec was exact.
        val width = measuredWidth + (measuredWidth * 0.1f).toInt()
        val height = measuredHeight
        setMeasuredDimension(width, height)
    }

    constructor(mContext: Context, mAttributeSet: AttributeSet) : super(mContext, mAttributeSet)
    constructor(mContext: Context, mAttributeSet: AttributeSet, mDefStyleAttr: Int) : super(mContext, mAttributeSet, mDefStyleAttr)
}

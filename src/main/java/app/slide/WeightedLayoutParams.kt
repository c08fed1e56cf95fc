/*
 * Margin layout parameters with an extra float weight, which stays 0 unless set directly or read
 * from android:layout_weight when inflated from XML.
 */
package app.slide

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.ViewGroup

class WeightedLayoutParams: ViewGroup.MarginLayoutParams {
    @JvmField
    var weight = 0f

    constructor(): super(MATCH_PARENT, MATCH_PARENT)

    constructor(source: ViewGroup.LayoutParams?) : super(source)

    constructor(source: ViewGroup.MarginLayoutParams?) : super(source)

    constructor(c: Context, attrs: AttributeSet?) : super(c, attrs) {
        // The attribute array has one entry, so index 0 below is layout_weight.
        val a: TypedArray = c.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.layout_weight))
        try {
            weight = a.getFloat(0, 0f)
        } finally {
            a.recycle()
        }
    }
}

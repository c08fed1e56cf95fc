/*
 * A web view that keeps drags for itself until the page is at its top, then lets its parents take
 * a downward drag. onScrollChanged records the vertical offset that onTouchEvent checks.
 */
package im.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

class NestedScrollWebView : AdvancedWebView {

    private var touchStartY = -1f
    /**
     * Last vertical offset seen. The initial -1 passes the scrollY < 1 check, so the page counts
     * as at the top before it ever scrolls.
     */
    private var scrollY = -1

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldT: Int) {
        this.scrollY = t
        if (t <= 0) {
            this.requestDisallowInterceptTouchEvent(false)
        }
        super.onScrollChanged(l, t, oldl, oldT)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            touchStartY = event.y
            // Each gesture begins by blocking parent interception so the page itself can scroll.
            this.requestDisallowInterceptTouchEvent(true)

        } else if (event.y - touchStartY > 1f && scrollY < 1) {
            // A move more than 1 px below the down point while at the top hands the gesture to the
            // parents. Returning false leaves it unhandled here.
            this.requestDisallowInterceptTouchEvent(false)
            return false
        }
        return super.onTouchEvent(event)
    }

    companion object
}

/*
 * Kotlin helpers for Android views: dp-to-pixel conversion, null-tolerant visibility setters with
 * plain-function twins, inflation into a parent, color resource lookup, and background replacement
 * that keeps padding.
 */
package app.util

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

/**
 * applyDimension scales by display density; adding 0.5 before toInt truncation rounds positive
 * values to nearest, e.g. 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
 */
fun Float.dp2px(context: Context): Int =
    (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, context.resources.displayMetrics) + 0.5f).toInt()

/**
 * The same conversion in the dp2px(value, context) form some callers use.
 */
@JvmName("dp2pxOf")
fun dp2px(dp: Float, context: Context): Int = dp.dp2px(context)


/**
 * On a null receiver the safe call makes this a no-op; INVISIBLE keeps the view's layout space.
 */
fun View?.invisible() {
    this?.visibility = View.INVISIBLE
}

/**
 * GONE also frees the view's layout space, unlike INVISIBLE.
 */
fun View?.gone() {
    this?.visibility = View.GONE
}

fun View?.visible() {
    this?.visibility = View.VISIBLE
}

/**
 * The same visibility changes in the gone(view) form many callers use.
 */
@JvmName("goneOf")
fun gone(view: View?) = view.gone()

@JvmName("visibleOf")
fun visible(view: View?) = view.visible()

@JvmName("invisibleOf")
fun invisible(view: View?) = view.invisible()

/**
 * A null receiver passes through to the null-tolerant setters, so this also does nothing on null.
 */
fun View?.visibleOrInvisible(isVisible: Boolean) {
    if (isVisible) visible() else invisible()
}

fun View?.visibleOrGone(isVisible: Boolean) {
    if (isVisible) visible() else gone()
}

/**
 * Passing this as root gives the new view this group's layout params; with true, inflate returns
 * the root rather than the new child.
 */
fun ViewGroup.inflateLayout(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}

fun TextView.setTextColorCompat(@ColorRes colorRes: Int) {
    val color = ContextCompat.getColor(context, colorRes)
    setTextColor(color)
}

/**
 * Setting a background resource can replace padding with the drawable's own, so all four values
 * are saved first and restored afterward.
 */
fun View.setViewBackgroundWithoutResettingPadding(@DrawableRes backgroundId: Int) {
    val paddingBottom = paddingBottom
    // Start and end padding, rather than left and right, are saved and restored relative, so
    // right-to-left layouts keep padding on the correct sides.
    val paddingStart = ViewCompat.getPaddingStart(this)
    val paddingEnd = ViewCompat.getPaddingEnd(this)
    val paddingTop = paddingTop
    setBackgroundResource(backgroundId)
    ViewCompat.setPaddingRelative(this, paddingStart, paddingTop, paddingEnd, paddingBottom)
}

package app.util

import android.view.View

/**
 * gone(view) and visible(view): the call form of View?.gone() / View?.visible() taking the view
 * as argument; a null view is ignored.
 */
fun gone(view: View?) {
    view.gone()
}

fun visible(view: View?) {
    view.visible()
}

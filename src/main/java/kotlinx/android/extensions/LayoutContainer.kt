/*
 * Implementers supply one nullable root view; nothing else is required.
 */
package kotlinx.android.extensions

import android.view.View

/**
 * A holder of an inflated layout (a list item's view holder): the synthetic view accessors of
 * `kotlinx.android.synthetic.main.LAYOUT` look its views up in containerView.
 */
interface LayoutContainer {
    val containerView: View?
}

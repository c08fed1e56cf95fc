/*
 * Wraps a RecyclerView as a RecyclerHolderView, installing the given adapter on it or handing back
 * the view itself.
 */
package ak.im.ui.activity

import androidx.recyclerview.widget.RecyclerView

import ak.im.adapter.RecyclerHolderView

internal class RecyclerViewProvider(private val view: RecyclerView) : RecyclerHolderView {
	override fun inflateRecyclerView(recyclerAdapter: RecyclerView.Adapter<*>?) {
		view.adapter = recyclerAdapter
	}

	override fun recyclerView(): RecyclerView {
		return view
	}
}

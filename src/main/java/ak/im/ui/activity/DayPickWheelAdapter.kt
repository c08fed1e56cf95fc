/*
 * Serves the DayPickItem list to a WheelView; the list is held by reference, so later changes to
 * it show through here.
 */
package ak.im.ui.activity

import ak.im.module.DayPickItem

import com.contrarywind.adapter.WheelAdapter

internal class DayPickWheelAdapter(private val list: ArrayList<DayPickItem>) : WheelAdapter<DayPickItem> {
	override fun getItemsCount(): Int {
		return list.size
	}

	override fun getItem(index: Int): DayPickItem {
		return list[index]
	}

	override fun indexOf(item: DayPickItem?): Int {
		return list.indexOf(item)
	}
}

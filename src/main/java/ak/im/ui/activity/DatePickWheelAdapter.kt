/*
 * Serves a fixed list of DatePickItem values to a WheelView, by index and by equals-based lookup,
 * which returns -1 for an absent item.
 */
package ak.im.ui.activity

import ak.im.module.DatePickItem

import com.contrarywind.adapter.WheelAdapter

internal class DatePickWheelAdapter(private val list: ArrayList<DatePickItem>) : WheelAdapter<DatePickItem> {
	override fun getItemsCount(): Int {
		return list.size
	}

	override fun getItem(index: Int): DatePickItem {
		return list[index]
	}

	override fun indexOf(item: DatePickItem?): Int {
		return list.indexOf(item)
	}
}

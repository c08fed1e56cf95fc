/*
 * Feeds a list of HourPick entries to a WheelView: the count, the item at an index, and an
 * equals-based index lookup that gives -1 when absent.
 */
package ak.im.ui.activity

import ak.im.module.HourPick

import com.contrarywind.adapter.WheelAdapter

internal class HourPickWheelAdapter(private val list: ArrayList<HourPick>) : WheelAdapter<HourPick> {
	override fun getItemsCount(): Int {
		return list.size
	}

	override fun getItem(index: Int): HourPick {
		return list[index]
	}

	override fun indexOf(item: HourPick?): Int {
		return list.indexOf(item)
	}
}

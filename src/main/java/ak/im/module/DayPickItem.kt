/*
 * Builds the picker label for one day of a month. The label is the localized "today" text when
 * year, month and day match the snapshot taken at class load, and the formatted day number
 * otherwise.
 */
package ak.im.module

import android.content.Context
import ak.im.utils.DateUtils
import ak.im.utils.LocalizedStringUtil
import ak.im.R
import com.contrarywind.interfaces.IPickerViewData

class DayPickItem : IPickerViewData {

    lateinit var context: Context
    var currentYear: Int = 0
    var currentMonth: Int = 0
    var day: Int = 0

    override fun getPickerViewText(): String {

        // Entries 0, 1 and 2 of the snapshot are year, month and day, and all three must match.
        // The hour in entry 3 is ignored.
        if (dateInt[0] == this.currentYear && dateInt[1] == this.currentMonth && dateInt[2] == this.day) {
            return LocalizedStringUtil.getString(context, R.string.today)
        }

        return LocalizedStringUtil.getString(
            context,
            R.string.pick_day_format,
            this.day)
    }

    companion object {
        // year, month, day and hour, taken once when the class is loaded
        val dateInt: IntArray = DateUtils.getYearMonthDayHour(DateUtils.getRightTime())!!
    }
}

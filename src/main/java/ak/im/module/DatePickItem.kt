/*
 * Builds the picker label for one date by formatting year, month and day with the localized month
 * pattern.
 */
package ak.im.module

import android.content.Context
import ak.im.utils.DateUtils
import ak.im.utils.LocalizedStringUtil
import ak.im.R
import com.contrarywind.interfaces.IPickerViewData
import java.util.Calendar

class DatePickItem : IPickerViewData {

    lateinit var context: Context
    var year: Int = 0
    var month: Int = 0
    var day: Int = 0
    var hour: Int = 0



    override fun getPickerViewText(): String {

        // The calendar starts at the current instant, and set changes only year, month and day, so
        // the time of day stays at now.
        val nowCalendar = Calendar.getInstance()
        nowCalendar.set(this.year, this.month + 1, this.day)
        return DateUtils.date2Str(nowCalendar.time, LocalizedStringUtil.getString(
            context,
            R.string.pick_month_format))
    }
}

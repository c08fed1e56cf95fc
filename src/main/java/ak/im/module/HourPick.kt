/*
 * Holds an hour and minute and shows them as zero-padded "HH:mm" picker text.
 */
package ak.im.module

import com.contrarywind.interfaces.IPickerViewData

class HourPick : IPickerViewData {
    var hour: Int = 0
    var minute: Int = 0

    private fun formatTime(time: Int): String {
        return if (time < 10) {
            "0$time"
        } else time.toString()
    }

    /**
     * Pads values below 10, so hour 9 and minute 5 give "09:05".
     */
    override fun getPickerViewText(): String {
        return "${formatTime(this.hour)}:${formatTime(this.minute)}"
    }
}

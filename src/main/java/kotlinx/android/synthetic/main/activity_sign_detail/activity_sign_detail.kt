// View accessors of layout activity_sign_detail, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.activity_sign_detail.*`.
package kotlinx.android.synthetic.main.activity_sign_detail

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.res.ViewIds
import com.haibin.calendarview.CalendarView

val Activity.sign_continu: TextView get() = findViewById<TextView>(ViewIds.sign_continu)!!
val Activity.sign_cumulative: TextView get() = findViewById<TextView>(ViewIds.sign_cumulative)!!
/**
 * calendarView is com.haibin.calendarview.CalendarView, not android.widget.CalendarView. The
 * layout must use that library class under this id or the cast fails.
 */
val Activity.calendarView: CalendarView get() = findViewById<CalendarView>(ViewIds.calendarView)!!
val Activity.sign_current: TextView get() = findViewById<TextView>(ViewIds.sign_current)!!
/**
 * signBtn is typed TextView, so its label can be set directly. sign_continu, sign_cumulative,
 * sign_current and sign_time are TextView as well.
 */
val Activity.signBtn: TextView get() = findViewById<TextView>(ViewIds.signBtn)!!
val Activity.sign_time: TextView get() = findViewById<TextView>(ViewIds.sign_time)!!
val Activity.tv_title_back: View get() = findViewById<View>(ViewIds.tv_title_back)!!
val Activity.head_user_calendar: ImageView get() = findViewById<ImageView>(ViewIds.head_user_calendar)!!
val Activity.user_name: TextView get() = findViewById<TextView>(ViewIds.user_name)!!
val Activity.user_number: TextView get() = findViewById<TextView>(ViewIds.user_number)!!
val Activity.calendar_time_text: TextView get() = findViewById<TextView>(ViewIds.calendar_time_text)!!
/**
 * calendar_last_month and calendar_next_month are plain View, separate from calendarView. Each is
 * found by its own search of the hierarchy on every read.
 */
val Activity.calendar_last_month: View get() = findViewById<View>(ViewIds.calendar_last_month)!!
val Activity.calendar_next_month: View get() = findViewById<View>(ViewIds.calendar_next_month)!!
val Activity.rank: View get() = findViewById<View>(ViewIds.rank)!!
/**
 * one shares ViewIds.one with the activity_sign_up_success package.
 */
val Activity.one: View get() = findViewById<View>(ViewIds.one)!!

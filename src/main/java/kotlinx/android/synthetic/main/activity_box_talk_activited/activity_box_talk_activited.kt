// View accessors of layout activity_box_talk_activited, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.activity_box_talk_activited.*`.
package kotlinx.android.synthetic.main.activity_box_talk_activited

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.res.ViewIds

/**
 * Each getter below runs findViewById again on every read rather than caching the view, so keep
 * the result in a local when touching one view repeatedly. The !! turns a missing id, for example
 * a read before setContentView, into a NullPointerException.
 */
val Activity.back: View get() = findViewById<View>(ViewIds.back)!!
val Activity.box_name: TextView get() = findViewById<TextView>(ViewIds.box_name)!!
/**
 * box_off_line is a plain View here, while another package reads the same ViewIds.box_off_line as
 * TextView.
 */
val Activity.box_off_line: View get() = findViewById<View>(ViewIds.box_off_line)!!
val Activity.start: TextView get() = findViewById<TextView>(ViewIds.start)!!
val Activity.current_title: TextView get() = findViewById<TextView>(ViewIds.current_title)!!
val Activity.choose_other_box: View get() = findViewById<View>(ViewIds.choose_other_box)!!

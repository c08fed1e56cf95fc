// View accessors of layout activity_new_complaint_detail, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.activity_new_complaint_detail.*`.
package kotlinx.android.synthetic.main.activity_new_complaint_detail

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.res.ViewIds

val Activity.back: View get() = findViewById<View>(ViewIds.back)!!
/**
 * cancel_btn here is a plain View, whereas the activity_device_detail package reads the same
 * ViewIds.cancel_btn as TextView.
 */
val Activity.cancel_img: ImageView get() = findViewById<ImageView>(ViewIds.cancel_img)!!
val Activity.cancel_btn: View get() = findViewById<View>(ViewIds.cancel_btn)!!
val Activity.root_layout: View get() = findViewById<View>(ViewIds.root_layout)!!
val Activity.recalled_layout: View get() = findViewById<View>(ViewIds.recalled_layout)!!
val Activity.big_image_view: ImageView get() = findViewById<ImageView>(ViewIds.big_image_view)!!
/**
 * reply_content is typed LinearLayout, so children can be added to it with addView. The cast fails
 * if the layout uses another container under this id.
 */
val Activity.reply_content: LinearLayout get() = findViewById<LinearLayout>(ViewIds.reply_content)!!
val Activity.reply_title: View get() = findViewById<View>(ViewIds.reply_title)!!
/**
 * img1 through img9 are nine separate accessors with nothing that lists them together, so code
 * that needs all nine must call each getter. Each call walks the view tree again, so collect them
 * once, for example with listOf(img1, img2, ..., img9), and reuse that list.
 */
val Activity.img1: ImageView get() = findViewById<ImageView>(ViewIds.img1)!!
val Activity.img2: ImageView get() = findViewById<ImageView>(ViewIds.img2)!!
val Activity.img3: ImageView get() = findViewById<ImageView>(ViewIds.img3)!!
val Activity.img4: ImageView get() = findViewById<ImageView>(ViewIds.img4)!!
val Activity.img5: ImageView get() = findViewById<ImageView>(ViewIds.img5)!!
val Activity.img6: ImageView get() = findViewById<ImageView>(ViewIds.img6)!!
val Activity.img7: ImageView get() = findViewById<ImageView>(ViewIds.img7)!!
val Activity.img8: ImageView get() = findViewById<ImageView>(ViewIds.img8)!!
val Activity.img9: ImageView get() = findViewById<ImageView>(ViewIds.img9)!!
val Activity.name_view: TextView get() = findViewById<TextView>(ViewIds.name_view)!!
val Activity.type_view: TextView get() = findViewById<TextView>(ViewIds.type_view)!!
val Activity.time_view: TextView get() = findViewById<TextView>(ViewIds.time_view)!!
val Activity.reason_view: TextView get() = findViewById<TextView>(ViewIds.reason_view)!!
/**
 * line is a plain View. Like every getter here, it throws NullPointerException on an activity
 * whose content lacks the id.
 */
val Activity.line: View get() = findViewById<View>(ViewIds.line)!!

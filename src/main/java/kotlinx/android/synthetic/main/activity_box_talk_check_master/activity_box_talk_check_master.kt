// View accessors of layout activity_box_talk_check_master, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.activity_box_talk_check_master.*`.
package kotlinx.android.synthetic.main.activity_box_talk_check_master

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.res.ViewIds

val Activity.codeInput: EditText get() = findViewById<EditText>(ViewIds.codeInput)!!
val Activity.box_off_line: TextView get() = findViewById<TextView>(ViewIds.box_off_line)!!
val Activity.back: View get() = findViewById<View>(ViewIds.back)!!
val Activity.passwordSwitch: ImageView get() = findViewById<ImageView>(ViewIds.passwordSwitch)!!

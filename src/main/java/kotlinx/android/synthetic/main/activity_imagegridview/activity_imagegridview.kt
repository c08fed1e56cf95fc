// View accessors of layout activity_imagegridview, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.activity_imagegridview.*`.
package kotlinx.android.synthetic.main.activity_imagegridview

import android.app.Activity
import android.widget.CheckBox
import android.widget.TextView
import app.res.ViewIds

val Activity.imageDirTV: TextView get() = findViewById<TextView>(ViewIds.imageDirTV)!!
val Activity.originalBtn: CheckBox get() = findViewById<CheckBox>(ViewIds.originalBtn)!!
val Activity.permission_btn: TextView get() = findViewById<TextView>(ViewIds.permission_btn)!!

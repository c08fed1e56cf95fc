// View accessors of layout activity_sign_up_success, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.activity_sign_up_success.*`.
package kotlinx.android.synthetic.main.activity_sign_up_success

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.res.ViewIds

/**
 * one, complain_one and complain_two are plain View, and gotoLogin is the only TextView. Each
 * getter throws NullPointerException when its id is absent from the activity's views.
 */
val Activity.one: View get() = findViewById<View>(ViewIds.one)!!
val Activity.complain_one: View get() = findViewById<View>(ViewIds.complain_one)!!
val Activity.complain_two: View get() = findViewById<View>(ViewIds.complain_two)!!
val Activity.gotoLogin: TextView get() = findViewById<TextView>(ViewIds.gotoLogin)!!

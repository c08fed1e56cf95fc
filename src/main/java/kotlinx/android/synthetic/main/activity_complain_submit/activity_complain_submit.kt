// View accessors of layout activity_complain_submit, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.activity_complain_submit.*`.
package kotlinx.android.synthetic.main.activity_complain_submit

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import app.res.ViewIds

val Activity.sureBtn: View get() = findViewById<View>(ViewIds.sureBtn)!!
/**
 * check_privacy is read as a CheckBox, so its checked state is reachable through isChecked. Each
 * read searches the hierarchy again.
 */
val Activity.check_privacy: CheckBox get() = findViewById<CheckBox>(ViewIds.check_privacy)!!
val Activity.back: View get() = findViewById<View>(ViewIds.back)!!
val Activity.type: TextView get() = findViewById<TextView>(ViewIds.type)!!
val Activity.ll_login_policy: View get() = findViewById<View>(ViewIds.ll_login_policy)!!
val Activity.new_agree_privacy_txt: TextView get() = findViewById<TextView>(ViewIds.new_agree_privacy_txt)!!
/**
 * listView is typed GridView, so the layout must hold a GridView under ViewIds.listView or the
 * getter throws ClassCastException.
 */
val Activity.listView: GridView get() = findViewById<GridView>(ViewIds.listView)!!
/**
 * content is an EditText. A fresh findViewById runs each time its text is read through this
 * getter.
 */
val Activity.content: EditText get() = findViewById<EditText>(ViewIds.content)!!
val Activity.text_size: TextView get() = findViewById<TextView>(ViewIds.text_size)!!
val Activity.sizeTitle: TextView get() = findViewById<TextView>(ViewIds.sizeTitle)!!

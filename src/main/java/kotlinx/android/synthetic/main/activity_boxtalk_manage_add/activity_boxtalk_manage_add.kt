// View accessors of layout activity_boxtalk_manage_add, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.activity_boxtalk_manage_add.*`.
package kotlinx.android.synthetic.main.activity_boxtalk_manage_add

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import app.res.ViewIds

val Activity.input_name: EditText get() = findViewById<EditText>(ViewIds.input_name)!!
val Activity.input_account: EditText get() = findViewById<EditText>(ViewIds.input_account)!!
val Activity.error_account: TextView get() = findViewById<TextView>(ViewIds.error_account)!!
val Activity.codeInput: EditText get() = findViewById<EditText>(ViewIds.codeInput)!!
val Activity.error_pwd: TextView get() = findViewById<TextView>(ViewIds.error_pwd)!!
val Activity.input_phone: EditText get() = findViewById<EditText>(ViewIds.input_phone)!!
val Activity.error_phone: TextView get() = findViewById<TextView>(ViewIds.error_phone)!!
val Activity.male: RadioButton get() = findViewById<RadioButton>(ViewIds.male)!!
val Activity.country_code: TextView get() = findViewById<TextView>(ViewIds.country_code)!!
val Activity.country_name: TextView get() = findViewById<TextView>(ViewIds.country_name)!!
val Activity.displayHideSwitch: ImageView get() = findViewById<ImageView>(ViewIds.displayHideSwitch)!!
val Activity.mIVBack: View get() = findViewById<View>(ViewIds.mIVBack)!!
val Activity.add: View get() = findViewById<View>(ViewIds.add)!!

// View accessors of layout activity_beep_register, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.activity_beep_register.*`.
package kotlinx.android.synthetic.main.activity_beep_register

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import app.res.ViewIds

/**
 * Like every accessor here, this searches the activity's whole view tree on each read, so a value
 * used often is cheaper kept in a local; a missing id throws NullPointerException.
 */
val Activity.sign_continue: TextView get() = findViewById<TextView>(ViewIds.sign_continue)!!
val Activity.error_code_phone: TextView get() = findViewById<TextView>(ViewIds.error_code_phone)!!
val Activity.accountInput: EditText get() = findViewById<EditText>(ViewIds.accountInput)!!
/**
 * check_privacy and check_privacy_b are separate views with separate ids; reading one says nothing
 * about the other's checked state.
 */
val Activity.check_privacy: CheckBox get() = findViewById<CheckBox>(ViewIds.check_privacy)!!
val Activity.check_privacy_b: CheckBox get() = findViewById<CheckBox>(ViewIds.check_privacy_b)!!
val Activity.errorPhone: View get() = findViewById<View>(ViewIds.errorPhone)!!
val Activity.change_sign_method: View get() = findViewById<View>(ViewIds.change_sign_method)!!
val Activity.new_agree_privacy_txt_b: TextView get() = findViewById<TextView>(ViewIds.new_agree_privacy_txt_b)!!
val Activity.codeInput: EditText get() = findViewById<EditText>(ViewIds.codeInput)!!
/**
 * server_name_txt is declared as a TextView here and in another layout's package too; both resolve
 * ViewIds.server_name_txt in whichever activity they are read on.
 */
val Activity.server_name_txt: TextView get() = findViewById<TextView>(ViewIds.server_name_txt)!!
val Activity.countryCodeTV: TextView get() = findViewById<TextView>(ViewIds.countryCodeTV)!!
val Activity.beep_set_btn: View get() = findViewById<View>(ViewIds.beep_set_btn)!!
val Activity.get_code: TextView get() = findViewById<TextView>(ViewIds.get_code)!!
val Activity.has_account: View get() = findViewById<View>(ViewIds.has_account)!!
val Activity.new_agree_privacy_txt: TextView get() = findViewById<TextView>(ViewIds.new_agree_privacy_txt)!!
/**
 * The receiver is any Activity, so reading one of these accessors on an activity showing a
 * different layout compiles but throws at run time.
 */
val Activity.back: View get() = findViewById<View>(ViewIds.back)!!

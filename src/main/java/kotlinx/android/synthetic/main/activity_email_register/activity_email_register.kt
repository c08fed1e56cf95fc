// View accessors of layout activity_email_register, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.activity_email_register.*`.
package kotlinx.android.synthetic.main.activity_email_register

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.res.ViewIds

/**
 * accountInput and codeInput are EditText. Their current text is read through each getter call,
 * which repeats the tree search.
 */
val Activity.accountInput: EditText get() = findViewById<EditText>(ViewIds.accountInput)!!
val Activity.codeInput: EditText get() = findViewById<EditText>(ViewIds.codeInput)!!
val Activity.sign_continue: TextView get() = findViewById<TextView>(ViewIds.sign_continue)!!
/**
 * new_agree_privacy_txt also appears in the activity_complain_submit package with the same ViewIds
 * entry and the same TextView type.
 */
val Activity.new_agree_privacy_txt: TextView get() = findViewById<TextView>(ViewIds.new_agree_privacy_txt)!!
val Activity.get_code: TextView get() = findViewById<TextView>(ViewIds.get_code)!!
val Activity.bind_phone_text: TextView get() = findViewById<TextView>(ViewIds.bind_phone_text)!!
val Activity.loginX: TextView get() = findViewById<TextView>(ViewIds.loginX)!!
val Activity.back: View get() = findViewById<View>(ViewIds.back)!!
/**
 * beep_set_btn, back and has_account are plain View, so only View members such as
 * setOnClickListener are available on them without a cast.
 */
val Activity.beep_set_btn: View get() = findViewById<View>(ViewIds.beep_set_btn)!!
val Activity.has_account: View get() = findViewById<View>(ViewIds.has_account)!!

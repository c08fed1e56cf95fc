// View accessors of layout activity_bonchat_forget_pwd, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.activity_bonchat_forget_pwd.*`.
package kotlinx.android.synthetic.main.activity_bonchat_forget_pwd

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.res.ViewIds

/**
 * back and beep_set_btn repeat names declared in other layouts' packages. With two such star
 * imports in one file the names become ambiguous, so import only one layout's accessors per file
 * or alias them.
 */
val Activity.back: View get() = findViewById<View>(ViewIds.back)!!
val Activity.beep_set_btn: View get() = findViewById<View>(ViewIds.beep_set_btn)!!
val Activity.country_code_name: TextView get() = findViewById<TextView>(ViewIds.country_code_name)!!
val Activity.beep_choose_server_layout: View get() = findViewById<View>(ViewIds.beep_choose_server_layout)!!
val Activity.get_code: TextView get() = findViewById<TextView>(ViewIds.get_code)!!
val Activity.confirm_btn: TextView get() = findViewById<TextView>(ViewIds.confirm_btn)!!
val Activity.new_pwd_1: EditText get() = findViewById<EditText>(ViewIds.new_pwd_1)!!
/**
 * displayHideSwitchS and displayHideSwitchC are typed ImageView, so image members are reachable
 * without a cast; a view of another class under that id throws ClassCastException.
 */
val Activity.displayHideSwitchS: ImageView get() = findViewById<ImageView>(ViewIds.displayHideSwitchS)!!
val Activity.new_pwd_2: EditText get() = findViewById<EditText>(ViewIds.new_pwd_2)!!
val Activity.displayHideSwitchC: ImageView get() = findViewById<ImageView>(ViewIds.displayHideSwitchC)!!
val Activity.phone_input: EditText get() = findViewById<EditText>(ViewIds.phone_input)!!
/**
 * code_Input keeps its capital I; it is a different property and id from codeInput in the
 * activity_beep_register package.
 */
val Activity.code_Input: EditText get() = findViewById<EditText>(ViewIds.code_Input)!!
val Activity.server_name_txt: TextView get() = findViewById<TextView>(ViewIds.server_name_txt)!!
val Activity.server_name_img: ImageView get() = findViewById<ImageView>(ViewIds.server_name_img)!!

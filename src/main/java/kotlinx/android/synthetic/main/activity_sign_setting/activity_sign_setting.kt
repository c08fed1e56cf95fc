// View accessors of layout activity_sign_setting, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.activity_sign_setting.*`.
package kotlinx.android.synthetic.main.activity_sign_setting

import ak.view.AKSwitchBtn
import android.app.Activity
import android.view.View
import android.widget.EditText
import app.res.ViewIds

/**
 * isOpen is a plain View, while the three switches below it are cast to ak.view.AKSwitchBtn.
 */
val Activity.isOpen: View get() = findViewById<View>(ViewIds.isOpen)!!
/**
 * sign_function_btn, sign_auto_btn and sign_public_btn are looked up one by one. A missing id
 * throws NullPointerException only for that getter.
 */
val Activity.sign_function_btn: AKSwitchBtn get() = findViewById<AKSwitchBtn>(ViewIds.sign_function_btn)!!
val Activity.sign_auto_btn: AKSwitchBtn get() = findViewById<AKSwitchBtn>(ViewIds.sign_auto_btn)!!
val Activity.sign_public_btn: AKSwitchBtn get() = findViewById<AKSwitchBtn>(ViewIds.sign_public_btn)!!
/**
 * sign_password_edit is an EditText, while sureBtn and sign_repeat_btn are plain View.
 */
val Activity.sign_password_edit: EditText get() = findViewById<EditText>(ViewIds.sign_password_edit)!!
val Activity.tv_title_back: View get() = findViewById<View>(ViewIds.tv_title_back)!!
val Activity.sureBtn: View get() = findViewById<View>(ViewIds.sureBtn)!!
val Activity.sign_repeat_btn: View get() = findViewById<View>(ViewIds.sign_repeat_btn)!!

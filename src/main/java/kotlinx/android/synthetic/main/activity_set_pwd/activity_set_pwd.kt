// View accessors of layout activity_set_pwd, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.activity_set_pwd.*`.
package kotlinx.android.synthetic.main.activity_set_pwd

import android.app.Activity
import android.view.View
import android.widget.EditText
import app.res.ViewIds
import im.ui.view.PasswordView

val Activity.mIVBack: View get() = findViewById<View>(ViewIds.mIVBack)!!
val Activity.mBtnConfirm: View get() = findViewById<View>(ViewIds.mBtnConfirm)!!
/**
 * mETAccountPWD is a plain EditText, while mETDealPWD and mETConfirmDealPWD are cast to
 * im.ui.view.PasswordView. The layout must declare that class under both ids or those getters
 * throw ClassCastException.
 */
val Activity.mETAccountPWD: EditText get() = findViewById<EditText>(ViewIds.mETAccountPWD)!!
val Activity.mETDealPWD: PasswordView get() = findViewById<PasswordView>(ViewIds.mETDealPWD)!!
val Activity.mETConfirmDealPWD: PasswordView get() = findViewById<PasswordView>(ViewIds.mETConfirmDealPWD)!!

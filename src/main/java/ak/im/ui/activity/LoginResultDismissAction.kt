/*
 * A launcher callback that closes the progress dialog and any login dialog, then clears the
 * account and code fields. It acts on the activity given to the constructor and ignores its own
 * argument.
 */
package ak.im.ui.activity

import im.ui.view.ClearEditText
import app.res.ViewIds

internal class LoginResultDismissAction(private val activity: AKeyLauncherActivity):(AKeyLauncherActivity)->Unit {
    override fun invoke(p1: AKeyLauncherActivity) {
        activity.iBaseActivity.dismissPGDialog()
        activity.loginDialog?.dismiss()
        activity.findViewById<ClearEditText>(ViewIds.accountInput).setText("")
        activity.findViewById<ClearEditText>(ViewIds.codeInput).setText("")
    }
}

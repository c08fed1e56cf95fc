/*
 * Dismisses the launcher's privacy popup if one is set; the argument is ignored.
 */
package ak.im.ui.activity

internal class PrivacyPopupDismissAction(private val activity: AKeyLauncherActivity):(AKeyLauncherActivity)->Unit {
    override fun invoke(p1: AKeyLauncherActivity) {
        activity.privacyPopupwindow?.dismiss()
    }
}

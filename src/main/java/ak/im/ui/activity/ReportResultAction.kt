/*
 * Runs once a report request has finished. When reportFlag is true and the database initialises,
 * it opens the stored report URL in a web activity. Otherwise it shows an error alert whose single
 * button only dismisses it. Either way it then clears the stored report data, so each stored
 * report is acted on once.
 */
package ak.im.ui.activity

import ak.im.sdk.manager.AppConfigManager
import ak.im.utils.AkeyChatUtils
import ak.im.utils.ResourceUtils
import android.view.View
import app.res.StringIds

internal class ReportResultAction(private val reportFlag: Boolean, private val activity: AKeyLauncherActivity):(AKeyLauncherActivity)->Unit {

    private fun dismissClick(activity: AKeyLauncherActivity,v:View){
        activity.iBaseActivity.dismissAlertDialog()
    }

    override fun invoke(p1: AKeyLauncherActivity) {
        val reportInfo = AppConfigManager.getInstance().getOpenReportData()
        // initDatabase is called only when reportFlag is true, because && stops at false.
        if (reportFlag && activity.initDatabase()) {
            AkeyChatUtils.startWebActivityForReport(
                reportInfo.url,
                activity
            )
        } else {
            activity.iBaseActivity.showAlertDialog(
                ResourceUtils.getString(
                    activity,
                    StringIds.lng_report_unkown_error
                ), ResourceUtils.getString(
                    activity,
                    StringIds.lng_report_alert_confirm
                ), { v -> dismissClick(activity,v) }, true
            )
        }
        // Cleared after the URL was read and in both branches.
        AppConfigManager.getInstance().setOpenReportData(null, true)
    }
}

/*
 * Runs the UI side of forwarding content to chosen peers. didSelect stores the activity, orders
 * the peers, builds a ForwardHandler around a ForwardCallback, and then either asks the user to
 * confirm or starts prepare at once. The handler reports progress through that callback, which
 * opens or closes the download, download-needed, download-failed and waiting dialogs, and passes
 * success or failure on to the caller's TransformCallback. The fields act as state shared by all
 * methods and are filled by didSelect, so the dialog helpers and remindOneMsgFinish depend on it
 * having run first. Dialogs are shown through runOnUiThread, so these methods can be called from a
 * background thread.
 */
package ak.im.uitls.newtransform

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.MessageManager
import ak.im.utils.DateUtils
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.Log
import ak.view.AKeyDialog
import ak.view.AKeyPGDialog
import android.app.Activity
import app.forward.ForwardCallback
import app.forward.ForwardHandler
import app.forward.TransformCallback
import app.res.StringIds
import org.jetbrains.anko.doAsync

class AKCForwardCreator {

    /**
     * Must be set before didSelect runs, because didSelect reads it with !! and throws if it is
     * null.
     */
    var model: AKCForwardModel? = null
    var activity: Activity? = null
    var handler: ForwardHandler? = null
    /**
     * Holds the download progress dialog, which is closed when the handler moves on to waiting().
     */
    var akeyDialog: AKeyPGDialog? = null
    var waitingDialog: AKeyPGDialog? = null
    /**
     * Set by didSelect and reused by the confirmation dialogs when they call prepare later.
     */
    var peers: Array<String> = emptyArray()


    /**
     * Asks the user to confirm before forwarding. On confirm, prepare runs inside doAsync, so the
     * click handler does not block the UI thread.
     */
    fun showForwardSelector(tips: String, needDownload: Boolean) {
        val dialog = AKeyDialog(activity)
        dialog.setTip(tips)
        dialog.setPositiveButton(LocalizedStringUtil.getString(activity, StringIds.confirm)) { v ->
            dialog.dismiss()
            doAsync {
                Log.debug("AKCForwardCreator","lwxt showForwardSelector $needDownload")
                handler!!.prepare(peers, true, needDownload)
            }
        }
        dialog.setNegativeButton(LocalizedStringUtil.getString(activity, StringIds.cancel)) { v ->
            dialog.dismiss()
        }
        // activity!! throws if didSelect has not set the activity yet.
        activity!!.runOnUiThread { dialog.show() }
    }

    fun showWaitingDialog() {
        activity?.runOnUiThread {
            // Each call replaces the stored reference, so cancelWaitingDialog only closes the most
            // recent waiting dialog.
            waitingDialog = AKeyPGDialog(activity)
            waitingDialog!!.setHintText(LocalizedStringUtil.getString(activity, StringIds.waiting))
            waitingDialog!!.show()
        }
    }

    fun cancelWaitingDialog() {
        activity?.runOnUiThread {
            waitingDialog?.dismiss()
        }
    }

    fun showDownLoadingDialog() {
        // The dialog is built on the calling thread but shown on the UI thread.
        akeyDialog = AKeyPGDialog(activity, true)
        activity?.runOnUiThread {
            akeyDialog?.show()
        }
    }

    fun showDiaLog() {
        val dialog = AKeyDialog(activity)
        dialog.setTip(LocalizedStringUtil.getString(activity, StringIds.new_transform_5))
        dialog.setPositiveButton(LocalizedStringUtil.getString(activity, StringIds.transform_download)) { v ->
            Log.debug("AKCForwardCreator","lwxt showDiaLog false")

            // Unlike the confirmation dialog, this calls prepare directly in the click handler and
            // passes false as the second argument.
            handler?.prepare(peers, false)

            dialog.dismiss()
        }
        dialog.setNegativeButton(LocalizedStringUtil.getString(activity, StringIds.cancel)) { v ->
            dialog.dismiss()
        }
        activity?.runOnUiThread {
            dialog.show()
        }
    }

    fun showDownLoadFailedDialog() {
        val dialog = AKeyDialog(activity)
        dialog.setTip(LocalizedStringUtil.getString(activity, StringIds.new_transform_2))
        dialog.setPositiveButton(LocalizedStringUtil.getString(activity, StringIds.know)) { v ->
            dialog.dismiss()
        }
        activity?.runOnUiThread {
            // Any Throwable raised by show is swallowed, so a failed display does not crash the UI
            // thread.
            try {
                dialog.show()
            }catch (e: Throwable){

            }
        }
    }

    fun didSelect(peernames: Array<String>, activity: Activity, result: TransformCallback, tips: String,
                  chooseMore: Boolean, needDownload: Boolean, taskName : String) {
        MessageManager.getInstance().ignoreListForCheck.clear()
        this.activity = activity
        // For example, peernames ["b","me","c"] with username "me" become ["me","b","c"]. remove
        // drops only the first match, and if the reordering throws, the original order is kept.
        val containsSelf = peernames.any { AppConfigManager.getInstance().username.equals(it) }
        // The current user is moved to the front of the peer list
        peers = try {
            if (containsSelf){
                val peer = AppConfigManager.getInstance().username
                peernames.toMutableList().apply {
                    remove(peer)
                    add(0,peer)
                }.toTypedArray()
            }else{
                peernames
            }
        } catch (e: Throwable) {
            peernames
        }


        val tempModel = model!!
        var currentTaskName = taskName
        val forwardCallback = object : ForwardCallback {
            // The failure flag is not used; the caller is told of the failure, and then the
            // waiting dialog is closed.
            override fun onFail(flag: NewTransformData.ForwardFailed) {
                Log.i("AKCForwardCreator", "failed")
                result.onFailed()
                cancelWaitingDialog()
            }

            override fun onCancel() {

            }

            override fun downLoading() {
                showDownLoadingDialog()
            }

            override fun needDownLoad() {
                showDiaLog()
            }

            override fun downLoadFailed() {
                showDownLoadFailedDialog()
            }

            override fun waiting() {
                // Swaps the download progress dialog for the waiting dialog.
                akeyDialog?.dismiss()
                showWaitingDialog()
            }

            override fun onSuccess() {
                Log.i("AKCForwardCreator", "success")
                result.onSuccess()
                cancelWaitingDialog()
                // The activity is finished only for a single-choice forward that needed no
                // download; otherwise it stays open.
                if (!chooseMore && !needDownload) {
                    activity.finish()
                }

            }

        }
        if (currentTaskName.isEmpty()){
            // An empty task name is replaced by the current time and the chooseMore flag, for
            // example "<time>-true".
            currentTaskName = "${DateUtils.getRightTime()}-$chooseMore"
        }
        handler = ForwardHandler(tempModel, forwardCallback, currentTaskName)
        handler!!.isChooseMore = chooseMore
        Log.debug("AKCForwardCreator","lwxt prepare $needDownload")
        // Multi-choice without download first shows a confirmation; every other case calls prepare
        // right away on the calling thread.
        if (chooseMore && !needDownload) {
            showForwardSelector(tips, needDownload)
        } else {

            handler!!.prepare(peers, true, needDownload)
        }

    }


    fun remindOneMsgFinish(id: String) {
        // Does nothing if didSelect has not created a handler yet.
        handler?.remindOneMsgFinish(id)
    }


    companion object {

    }
}

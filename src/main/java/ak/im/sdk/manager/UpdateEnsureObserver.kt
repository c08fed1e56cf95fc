/*
 * Receives the result of the APK check that UpdateManager.ensureUpdate runs, and on success hands
 * the file to the system package installer through a file-provider URI. Failures reach the
 * caller's completeOperation callback as an empty message and a numeric code. A code-4 failure
 * also shows an alert. On success the observer may first report code 3, then caches the update
 * strategy, then rebuilds the same local path the download wrote to.
 */
package ak.im.sdk.manager

import ak.im.module.AKStrException
import ak.im.module.UpdateBean
import ak.im.ui.activity.IBaseActivity
import ak.im.utils.AkeyChatUtils
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.Log
import app.res.AppContextHolder
import ak.im.R
import android.content.Intent
import io.reactivex.Observable
import observer.ResultObserver
import java.io.File

private const val TAG = "UpdateManager"

class UpdateEnsureObserver(private val completeOperation: (String, Int) -> Unit, private val activity: IBaseActivity, private val notifyCompletion: Boolean,private val manager: UpdateManager) : ResultObserver<UpdateBean>() {
    override fun onError(e: Throwable) {
        e.printStackTrace()
        if (e is AKStrException) {
            // 错误码为负时按2处理
            completeOperation(
                "",
                if (e.errorCode < 0) 2 else e.errorCode
            )
            // Code 4 is what checkApkIntegrity throws on a package-name mismatch, and only that
            // case gets a dialog. The dialog is posted to the main thread because ensureUpdate
            // delivers to this observer on an io thread.
            if (e.errorCode == 4) {
                Observable.just(1)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe {
                            activity.showAlertDialog(e.des, LocalizedStringUtil.getString(activity, R.string.know), { view -> activity.dismissAlertDialog()}, true)
                        }
            }
        }
        // Logged for every error, including ones that are not AKStrException and so never reach
        // completeOperation.
        Log.w(TAG, "ensure upgrade on error")
    }

    override fun onNext(remotePackage: UpdateBean) {
        if (notifyCompletion) {
            completeOperation("", 3)
        }
        //缓存升级策略到本地
        manager.saveUpdateStrategy()
        val context = AppContextHolder.get()
        // The productType_targetVersion key must match the one used by the download, or the intent
        // points at a file that is not there.
        val filePath = manager.getLocalApkFilePath("${remotePackage.productType}_${remotePackage.targetVersion}")
        val uri = AkeyChatUtils.getUriByFileProvider(context, File(filePath))
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.action = Intent.ACTION_VIEW
        val scheme = "application/vnd.android.package-archive"
        Log.i(TAG, "openFile Type:$scheme")
        intent.setDataAndType(uri, scheme)
        context.startActivity(intent)
    }
}

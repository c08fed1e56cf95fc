/*
 * Builds and drives an in-app update dialog from the update info held in UpdateManager's live
 * data, or posts a latest-version toast when no upgrade is pending. init inflates the layout and
 * fills in the title, notes, version, size and time. It wires the cancel and update buttons, then
 * asks UpdateManager whether the target APK is already on disk, and shows the dialog only once
 * that check completes. Clicking update either hands off to ensureUpdate or starts a download, and
 * both report back through callbacks that are moved onto the main thread before they touch the
 * views. The view fields and alreadyDownloadedLength are shared state set by init and read by
 * every later callback, so init must run first.
 */
package im.ui.view

import ak.im.event.ToastEvent
import ak.im.event.VersionSkippedEvent
import ak.im.module.UpdateBean
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UpdateManager
import ak.im.ui.activity.IBaseActivity
import ak.im.utils.DateUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import ak.im.utils.ResourceUtils
import ak.view.AKeyDialog
import ak.view.AKeyPGDialog
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.handler.FileReceiveListener
import observer.ResultObserver
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.gone
import app.util.visible
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import ak.im.schedule.Schedulers
import java.util.concurrent.TimeUnit

class UpdateDialog(val mIBaseActivity: IBaseActivity) {
    companion object {
        private const val TAG = "UpdateDialog"
    }

    private val context: Context = mIBaseActivity.getContext()
    /**
     * Constructed on first access, so isShowing or dismissAll called before init still creates
     * this dialog instead of failing.
     */
    private val confirmDialog: AKeyDialog by lazy {
        AKeyDialog(context)
    }
    private val progressDialog: AKeyPGDialog by lazy {
        AKeyPGDialog(context)
    }

    private var downloadStartTime = -1L

    /**
     * Assigned only in init's display branch; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rootView: View
    private var beforeDownloadLayout: LinearLayout? = null
    private var downloadingLayout: LinearLayout? = null
    private var progressBar: ProgressBar? = null
    private var updateButton: Button? = null
    private var cancelButton: TextView? = null
    private var errorMessageView: TextView? = null
    /**
     * Filled by handleAlreadyDownloadedLength and added to both sides of the progress ratio in
     * setProgressValue; showBeforeDownloadUi resets it to 0.
     */
    private var alreadyDownloadedLength = 0L


    /**
     * Same as init(true, false): a stored skipped version is honoured and there is no skip-button
     * override.
     */
    fun init() {
        init(true)
    }

    fun isShowing(): Boolean {
        return confirmDialog.isShowing
    }

    fun startCheckVersion(respectSkip: Boolean) {
        startCheckVersion(respectSkip, "")
    }

    fun init(respectSkip: Boolean) {
        init(respectSkip, false)
    }
    fun init(respectSkip:Boolean,showSkipBtn:Boolean){
        var manager = UpdateManager.instance
        val updateBean: UpdateBean? = manager.getUpdateBeanLiveData().value
        // A missing bean or an upgrade value of 0 goes to the else branch, which only posts the
        // latest-version toast and builds no dialog.
        if (updateBean != null && updateBean.getUpgrade() != 0) {
            val mkkv = AppConfigManager.getInstance().getMMKV()
            val version = mkkv.getString("skip_version", "")
            // Example: stored skip_version "5.1" and target "5.1". init(true) only logs and shows
            // nothing, while init(false) or init(true, true) still builds the dialog.
            if (version.isNotEmpty() && version == updateBean.getTargetVersion() && respectSkip&&!showSkipBtn) {
                Log.d(TAG, "skip the version:$version")
            } else {
                rootView =
                    LayoutInflater.from(context).inflate(LayoutRes2.dialog_check_update, null)

                //nullable UI可能为空
                beforeDownloadLayout = rootView.findViewById(ViewIds.ll_before_download)
                //nullable UI可能为空
                downloadingLayout = rootView.findViewById(ViewIds.ll_downloading)
                //nullable UI可能为空
                progressBar = rootView.findViewById(ViewIds.pb_update)
                //nullable UI可能为空
                errorMessageView = rootView.findViewById(ViewIds.tv_error_msg)
                rootView.findViewById<TextView>(ViewIds.tv_update_title)
                    .text =
                    updateBean.releaseTitle
                rootView.findViewById<TextView>(ViewIds.tv_update_description)
                    .text =
                    updateBean.getReleaseNotes()
                var versionTxtView: TextView = rootView.findViewById(ViewIds.tv_update_version)
                var versionTxt = ResourceUtils.getString(
                    context,
                    StringIds.version_update_version_hint
                )
                var versionText =
                    String.format(
                        versionTxt,
                        manager.getBigVersion(updateBean.getTargetVersion())
                    )
                versionTxtView.text = versionText

                var packageTxtView: TextView = rootView.findViewById(ViewIds.tv_update_pkg_size_txt)
                var packageLabelTxt = ResourceUtils.getString(
                    context,
                    StringIds.version_update_package_size_hint
                )
                var packageSizeText =
                    String.format(
                        packageLabelTxt,
                        updateBean.getPackageSize()
                    )
                packageTxtView.text = packageSizeText

                var publishTimeTxtView: TextView = rootView.findViewById(ViewIds.tv_update_time)
                var publishTimeTxt = ResourceUtils.getString(
                    context,
                    StringIds.version_update_time_hint
                )
                // Appending "000" multiplies the stored time by 1000 before formatting, e.g. "123"
                // becomes 123000; a value that is not numeric makes toLong throw
                // NumberFormatException.
                var publishTimeText =
                    String.format(
                        publishTimeTxt,
                        DateUtils.getFormatedTime(
                            (updateBean.getUpdateTime() + "000").toLong(),
                            "yyyy-MM-dd HH:mm"
                        )
                    )
                publishTimeTxtView.text = publishTimeText
                cancelButton = rootView.findViewById(ViewIds.tv_update_cancel)
                cancelButton?.setOnClickListener { view -> onCancelClicked(updateBean, view) }
                // Cancel shows only when respectSkip is true. The upgrade-2 check below then hides
                // it in every case, and setCanceledOnTouchOutside(false) also blocks closing by
                // tapping outside.
                if (respectSkip
                ) {
                    cancelButton.visible()
                } else {
                    cancelButton.gone()
                }
                if (2 == updateBean.getUpgrade()) {
                    cancelButton?.setVisibility(View.GONE)
                }
                errorMessageView?.setVisibility(View.GONE)
                updateButton = rootView.findViewById(ViewIds.btn_update)
                updateButton.visible()
                // throttleFirst keeps only the first click in each 1000 ms window, so a fast
                // double tap cannot start two downloads or installs.
                RxView.clicks(rootView.findViewById<View>(ViewIds.btn_update)).throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .subscribe(object : ResultObserver<Any>() {
                        override fun onNext(t: Any) {
                            handleDownloadButtonEvent()
                        }

                    })
                beforeDownloadLayout?.setVisibility(View.VISIBLE)
                downloadingLayout?.setVisibility(View.GONE)
                // The button label is set in onNext and the dialog is shown in onComplete.
                // handleDownloadButtonEvent later compares that label, and hint_2 marks an APK
                // already on disk, so the label is in place before the user can press the button.
                manager.isTargetVersionDownloaded(updateBean)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ResultObserver<Boolean>() {
                        override fun onNext(success: Boolean) {
                            if (success) {
                                updateButton?.setText(
                                    ResourceUtils.getString(
                                        context,
                                        StringIds.version_update_btn_hint_2
                                    )
                                )
                            } else {
                                updateButton?.setText(
                                    ResourceUtils.getString(
                                        context,
                                        StringIds.version_update_btn_hint_1
                                    )
                                )
                            }
                        }

                        override fun onComplete() {
                            super.onComplete()
                            progressDialog.dismiss()
                            confirmDialog.setView(rootView).setCanceledOnTouchOutside(false).show()
                        }

                    })
                // If the manager reports a download already running, the dialog reopens with the
                // downloading layout instead of the start layout.
                showDownloadingState(manager.isDownloading())
            }
        } else {
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(
                ResourceUtils.getString(
                    context,
                    StringIds.is_latest_version
                )
            ))
        }
    }

    fun startCheckVersion(respectSkip: Boolean, serverId: String) {

    }

    /**
     * Passed as the completion callback to both ensureUpdate and startApkDownloadTask. It re-emits
     * on the main thread so dispatchCompletion can change views whichever thread called it.
     */
    @SuppressLint("CheckResult")
    private fun downloadCompleteOperation(message: String, type: Int) {
        Log.d(TAG, "complete operation, msg:$message, type: ${type}")
        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe { integer -> dispatchCompletion(type, message, integer) }
    }

    private fun dispatchCompletion(
        type: Int,
        message: String,
        integer: Int?
    ) {
        // Type 3 restores the start layout with the hint_2 label, so the next click goes to
        // ensureUpdate. Every other type goes to the error UI.
        if (type == 3) {
            showBeforeDownloadUi()
        } else {
            showErrorUi(message, type)
        }
    }

    private fun showErrorUi(
        message: String,
        type: Int
    ) {
        Log.d(TAG, "show Error UI, error: ${message}")
        beforeDownloadLayout?.setVisibility(View.VISIBLE)
        downloadingLayout?.setVisibility(View.GONE)
        errorMessageView?.setVisibility(View.VISIBLE)
        updateButton?.setText(
            ResourceUtils.getString(
                context,
                StringIds.version_update_btn_hint_4
            )
        )
        // The hint_4 label differs from hint_2, so the next click after an error starts a new
        // download instead of calling ensureUpdate.
        updateButton.visible()

        when (type) {
            0 -> {
                errorMessageView?.setText(
                    ResourceUtils.getString(
                        context,
                        StringIds.version_update_server_error
                    )
                )
            }
            1 -> {
                errorMessageView?.setText(
                    ResourceUtils.getString(
                        context,
                        StringIds.version_update_client_error
                    )
                )
            }
            2 -> {
                errorMessageView?.setText(
                    ResourceUtils.getString(
                        context,
                        StringIds.apk_is_broken
                    )
                )
            }
            // Type 4 closes the dialog. Types other than 0, 1, 2 and 4 leave the error text as it
            // was.
            4 -> {
                dismissAll()
            }
            else -> {

            }
        }

        cancelButton?.setVisibility(View.VISIBLE)
    }

    private fun showBeforeDownloadUi() {
        beforeDownloadLayout?.setVisibility(View.VISIBLE)
        downloadingLayout?.setVisibility(View.GONE)
        errorMessageView?.setVisibility(View.GONE)
        updateButton?.setText(
            ResourceUtils.getString(
                context,
                StringIds.version_update_btn_hint_2
            )
        )
        progressBar?.progress = 0
        alreadyDownloadedLength = 0
        val bean: UpdateBean? = UpdateManager.instance.getUpdateBeanLiveData().value
        // Upgrade 2 hides cancel, as it does in init; any other value shows cancel, even when init
        // hid it because respectSkip was false.
        if (bean != null && 2 == bean.getUpgrade()) {
            cancelButton?.setVisibility(View.GONE)
        } else {
            cancelButton?.setVisibility(View.VISIBLE)
        }
    }


    private fun handleDownloadButtonEvent() {
        // Does nothing if init never reached the view lookup.
        val button = updateButton ?: return
        // The visible label is the button's only state. It is set by init, showBeforeDownloadUi
        // and showErrorUi, and a match with hint_2 means install rather than download.
        if (button.text == ResourceUtils.getString(
                context,
                StringIds.version_update_btn_hint_2
            )
        ) {//点击安装按钮
            UpdateManager.instance
                .ensureUpdate(mIBaseActivity, false, ::downloadCompleteOperation)
        } else {
            var manager = UpdateManager.instance
            // The manager is marked as downloading before the layouts switch, so
            // showDownloadingState here and any later init both see a running download.
            manager.setDownloading(true)
            showDownloadingState(manager.isDownloading())
            downloadStartTime = DateUtils.getRightTime()
            manager.startApkDownloadTask(mIBaseActivity, object : FileReceiveListener {
                // Only the byte counts are used, forwarded to updateProgress. The name and result
                // callbacks do nothing, because completion arrives through
                // downloadCompleteOperation.
                override fun onRecvProgress(p0: Long, p1: Long, p2: String?): Boolean {
                    this@UpdateDialog.updateProgress(p0, p1)
                    return true
                }

                override fun receiveFileName(p0: String?) {
                }

                override fun onRecvResult(p0: Boolean, p1: String?, p2: String?) {
                }

            }, ::handleAlreadyDownloadedLength, ::downloadCompleteOperation)
        }
    }

    private fun handleAlreadyDownloadedLength(length: Long) {
        alreadyDownloadedLength = length
    }

    /**
     * Same main-thread move as downloadCompleteOperation, so the progress bar is written only on
     * the main thread.
     */
    @SuppressLint("CheckResult")
    private fun updateProgress(current: Long, total: Long) {
        Observable.just(0).observeOn(AndroidSchedulers.mainThread())
            .subscribe { integer -> setProgressValue(current, total, integer) }
    }

    private fun setProgressValue(
        current: Long,
        total: Long,
        integer: Int?
    ) {
        // Example: alreadyDownloadedLength 40, current 30, total 60 gives 100*70/100 = 70.
        // Multiplying before the Long division keeps small ratios from truncating to 0. If the
        // already-downloaded length and total are both 0, the division throws ArithmeticException.
        val progress = 100 * (alreadyDownloadedLength + current) / (alreadyDownloadedLength + total)
        progressBar?.progress = progress.toInt()
    }

    private fun showDownloadingState(isDownload: Boolean) {
        Log.d(TAG, "isDownload: $isDownload")
        if (!isDownload) {
            beforeDownloadLayout?.setVisibility(View.VISIBLE)
            downloadingLayout?.setVisibility(View.GONE)
        } else if (isDownload) {
            beforeDownloadLayout?.setVisibility(View.GONE)
            downloadingLayout?.setVisibility(View.VISIBLE)
        }
    }

    private fun onCancelClicked(
        bean: UpdateBean,
        view: View
    ) {
        // With upgrade 2 nothing is stored, but the dialog still closes. Otherwise the target
        // version is saved as skip_version, so later init calls with respectSkip true and
        // showSkipBtn false stay silent for it, and VersionSkippedEvent is posted.
        if (2 != bean.getUpgrade()) {
            val mkkv = AppConfigManager.getInstance().getMMKV()
            mkkv.putString("skip_version", bean.getTargetVersion())
            EventBusUtils.sendEvent(VersionSkippedEvent())
        }
        confirmDialog.dismiss()
    }

    fun dismissAll() {
        confirmDialog.dismiss()
    }



}

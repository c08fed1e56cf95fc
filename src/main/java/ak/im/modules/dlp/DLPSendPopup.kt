/*
 * Shows a centred, dimmed popup describing the files about to go to a target, linking it to the
 * DLP settings screen and the send flow. Building it at once shows the popup, fills in the file
 * details and sets DLPManger to config mode with the group's simple name. Settings seeds default
 * config info, then opens DLPSettingActivity; a DLPInfoEvent on the main thread stores the chosen
 * info for each file, clears the config info and fires the confirm-send callback.
 */
package ak.im.modules.dlp

import event.DLPInfoEvent
import ak.im.module.CurrentDLPExtraInfo
import ak.im.module.Group
import ak.im.sdk.manager.GlideImageManager
import im.ui.view.CustomTextView
import ak.im.utils.EventBusUtils
import ak.im.utils.FileUtil
import ak.im.utils.LocalizedStringUtil
import android.app.Activity
import android.text.format.Formatter
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import app.res.ColorRes2
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.dp2px
import com.dravibex.DraviBex
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ui.container.ContainerHolder
import java.io.File

class DLPSendPopup private constructor(
    private val activity: Activity,
    private val targetName: String,
    private val filePathList: List<String>,
    private val isFileType: Boolean,
    private val group: Group?
) : DLPSendView, ContainerHolder {
    private var popup: DraviBex? = null
    private var contentView: View? = null
    /**
     * Fired each time a DLPInfoEvent arrives while the popup is registered.
     */
    private var confirmSendListener: (() -> Unit)? = null

    companion object {
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            activity: Activity, targetName: String,
            filePathList: List<String>,
            isFileType: Boolean = false,
            group: Group? = null
        ): DLPSendPopup =
            DLPSendPopup(activity, targetName, filePathList, isFileType, group)

        /**
         * Shared by all popups; when true and config info already exists, Settings keeps it
         * instead of resetting to defaults.
         */
        @JvmStatic
        var isSaveCurrentDLPConfig: Boolean = false
    }

    init {
        initPopup()
    }

    override val containerView: View? get() = popup?.contentView

    /**
     * filePathList must not be empty, as the first path is read. Lengths of all paths are summed;
     * several files show a count title and a templated size, a single file shows its own name and
     * the plain size.
     */
    private fun showFileInfo() {
        contentView = popup?.contentView
        loadThumbnail()
        val size = filePathList.size
        var totalLength = 0L
        filePathList.forEach {
            totalLength += File(it).length()
        }

        val fileSize : String  = Formatter.formatFileSize(activity, totalLength)
        if (size > 1) {//multiple file
            containerView!!.findViewById<CustomTextView>(ViewIds.tvFileName).text =
                LocalizedStringUtil.getString(
                    contentView?.context,
                    StringIds.dlp_dlp_dialog_tile,
                    size
                )
            containerView?.findViewById<CustomTextView>(ViewIds.tvFileSize)?.text =
                LocalizedStringUtil.getString(
                    contentView?.context, StringIds.dlp_dlp_dialog_file_size,
                    fileSize
                )
        } else {
            containerView!!.findViewById<CustomTextView>(ViewIds.tvFileName).text =
                File(filePathList[0]).name
            containerView?.findViewById<CustomTextView>(ViewIds.tvFileSize)?.text =
                fileSize
        }
        containerView?.findViewById<CustomTextView>(ViewIds.tvDLPSendTarget)?.text = targetName

        containerView?.findViewById<CustomTextView>(ViewIds.tvDLPCancel)?.setOnClickListener {
            popup?.dismiss()
        }
        containerView?.findViewById<CustomTextView>(ViewIds.tvDLPSetting)?.setOnClickListener {
            ensureExtraInfo()
            DLPSettingActivity.start(activity)
        }

    }

    /**
     * Size is given in dp and converted for the screen. EventBus registration happens in the
     * listener passed to setOnRealWHAlreadyListener and is removed on dismiss, so events arrive
     * only while the popup is up.
     */
    private fun initPopup() {
        val width = dp2px(288f, activity)
        val height = dp2px(163f, activity)
        val dimColorRes = ContextCompat.getColor(activity, ColorRes2.black_33)
        popup = DraviBex.create(activity)
            .setContentView(LayoutRes2.pop_dlp)
            .setSize(width, height)
            .setOutsideTouchable(false)
            .setFocusAndOutsideEnable(false)
            .setBackgroundDimEnable(true)
            .setDimColor(dimColorRes)
            .setDimValue(0.5f)
            .setOnRealWHAlreadyListener { _, _, _, _, _ ->
                EventBusUtils.register(this@DLPSendPopup)
            }
            .setOnDismissListener { EventBusUtils.unregister(this@DLPSendPopup) }
            .apply()
        showFileInfo()

        val rootView = activity.window.decorView.rootView
        popup?.showAtLocation(rootView, Gravity.CENTER, 0, 0)
        // Runs after showing; a DLPLimitPresenterImpl built later reads this mode and group name.
        setupDlpMode()
    }

    private fun setupDlpMode() {
        DLPManger.getInstance().mCurrentMode = DLPModeEnum.CONFIG_MODE
        DLPManger.getInstance().mGroupSimpleName = group?.simpleName ?: ""
    }

    /**
     * Replaces the config info with defaults tied to the first file unless the flag is set and
     * info already exists: flag false always resets, flag true with null info resets, flag true
     * with info keeps it.
     */
    private fun ensureExtraInfo() {
        if (!isSaveCurrentDLPConfig || DLPManger.getInstance().mDLPConfigExtraInfo == null) {
            val dlpInfo =
                DLPManger.transformDLPNullValue2Default(DLPManger.getNullValueDLPInfo())
            val dlpConfigExtraInfo = CurrentDLPExtraInfo(
                filePathList[0],
                dlpInfo
            )//get first target file name
            DLPManger.getInstance().mDLPConfigExtraInfo = dlpConfigExtraInfo
        }
    }

    /**
     * File-type entries show an icon for the first file's type; others load the first path as an
     * image, passing ic_default_app as the default.
     */
    private fun loadThumbnail() {
        if (isFileType) {
            GlideImageManager.getInstance().displayResourceImage(
                containerView?.findViewById(ViewIds.ivFileThumb),
                FileUtil.getImageResId(FileUtil.getFileType(filePathList[0], false))
            )
        } else {
            GlideImageManager.getInstance().displayImage(
                filePathList[0],
                DrawableRes2.ic_default_app,
                containerView?.findViewById(ViewIds.ivFileThumb)
            )
        }
    }

    /**
     * Also clears the group name from setupDlpMode; the cancel button dismisses the popup directly
     * without clearing it.
     */
    override fun dismiss() {
        popup?.dismiss()
        DLPManger.getInstance().mGroupSimpleName = ""
    }

    /**
     * Clearing config info means the next Settings visit starts from defaults.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: DLPInfoEvent) {
        filePathList.forEach { filePath ->
            DLPManger.getInstance().mDLPInfoMap[filePath] = event.dlpInfo
        }

        DLPManger.getInstance().mDLPConfigExtraInfo = null

        confirmSendListener?.invoke()
    }

    override fun setConfirmSendListener(confirmToSend: () -> Unit) {
        this.confirmSendListener = confirmToSend
    }

    override fun setSendDirectlyListener(sendDirectlyListener: View.OnClickListener) {
        containerView?.findViewById<CustomTextView>(ViewIds.tvDLPDirectSend)
            ?.setOnClickListener(sendDirectlyListener)
    }
}

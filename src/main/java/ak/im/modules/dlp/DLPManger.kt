/*
 * Holds the shared data-loss-prevention (DLP) state for the process and the rules that decide
 * whether a file message may be shown. DLPInfo chosen per file is kept in mDLPInfoMap, keyed by
 * file path. generateOneGenFileMsgExtra later copies that entry onto a message attachment, first
 * turning values equal to the defaults into null. transformDLPNullValue2Default does the reverse
 * when the info is read back. showDLPSourceByAttachment checks the current user's level, name, the
 * Android client and the server area against that info, and rejects on the first check that fails.
 */
package ak.im.modules.dlp

import ak.im.module.ChatMessage
import ak.im.module.CurrentDLPExtraInfo
import ak.im.module.DLPDevicesInfo
import ak.im.module.DLPLevelInfo
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GlideImageManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Log
import android.widget.ImageView
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import app.res.DrawableRes2
import app.util.gone
import app.util.visible
import com.asim.protobuf.Akeychat

class DLPManger private constructor() {

    /**
     * A null value, as written by setNullDLPInfo, makes generateOneGenFileMsgExtra attach an
     * all-null DLPInfo, just as a missing key does.
     */
    val mDLPInfoMap = mutableMapOf<String, DLPInfo?>()
    /**
     * Starts in VIEW_MODE, in which DLPSettingActivity hides its confirm button.
     */
    var mCurrentMode = DLPModeEnum.VIEW_MODE
    /**
     * Its dlpInfo is what DLPSettingActivity posts when the user confirms sending.
     */
    var mDLPConfigExtraInfo: CurrentDLPExtraInfo? = null

    private object SingletonHolder {
        val INSTANCE = DLPManger()
    }

    companion object {

        /**
         * Ordered from lowest to highest, so compareDLPLevel can use each name's position as its
         * rank.
         */
        private val levelNames = listOf(
            "NO_CONFIDENTIAL",
            "CONFIDENTIAL",
            "SECRET",
            "TOP_SECRET"
        )

        private val instanceLazy: Lazy<DLPManger> =
            lazy { SingletonHolder.INSTANCE }

        private val topSecretLevelInfo =
            DLPLevelInfo("绝密", "TOP_SECRET")
        private val secretLevelInfo =
            DLPLevelInfo("机密", "SECRET")
        private val confidentialLevelInfo =
            DLPLevelInfo("秘密", "CONFIDENTIAL")
        private val noConfidentialLevelInfo =
            DLPLevelInfo("公开", "NO_CONFIDENTIAL")

        val dlpLevelList = listOf<DLPLevelInfo>(
            topSecretLevelInfo,
            secretLevelInfo,
            confidentialLevelInfo,
            noConfidentialLevelInfo
        )

        private val androidDeviceInfo = DLPDevicesInfo("Android", "Android")
        private val iosDeviceInfo = DLPDevicesInfo("iOS", "iOS")
        private val windowsDeviceInfo = DLPDevicesInfo("Windows", "Windows")
        private val macosDeviceInfo = DLPDevicesInfo("macOS", "macOS")
        private val linuxDeviceInfo = DLPDevicesInfo("Linux", "Linux")

        val dlpDevicesList = listOf<DLPDevicesInfo>(
            androidDeviceInfo,
            iosDeviceInfo,
            windowsDeviceInfo,
            macosDeviceInfo,
            linuxDeviceInfo
        )

        /**
         * Device names in dlpDevicesList order; the transform functions treat a list equal to this
         * one as "all devices", which is stored as null.
         */
        private val deviceNameList = dlpDevicesList.map { it.deviceName }

        /**
         * Read from the app config once, when the companion object is first initialized;
         * areaNameList below is derived from it at the same time.
         */
        val serverAreaList: List<Akeychat.ServerArea> = AppConfigManager.getInstance()
            .serverAreaList

        private val areaNameList = serverAreaList.map { it.areaName }

        /**
         * 比较用户权限和文件权限的级别
         * @param userLevel 用户的权限级别
         * @param fileLevel 文件的权限级别
         * @return true 表示用户有权限访问文件， false 表示用户没有权限访问
         */
        @JvmStatic
        fun compareDLPLevel(
            userLevel: String,
            fileLevel: String
        ): Boolean {
            // Example: user SECRET (index 2) and file CONFIDENTIAL (index 1) gives true. An
            // unknown file level gives index -1 and false. An unknown user level gives -1, which
            // is below every valid file index, so it is also false.
            val fileIndex = levelNames.indexOf(fileLevel)
            return fileIndex >= 0 && levelNames.indexOf(userLevel) >= fileIndex
        }


        @JvmStatic
        fun generateOneGenFileMsgExtra(chatMessage: ChatMessage,filePath: String) {
            // The default branch is taken both when the path was never stored and when
            // setNullDLPInfo stored null for it.
            val currentDLPReason = getInstance()
                .mDLPInfoMap[filePath]
            val fileAttachment = chatMessage.attachment
            currentDLPReason?.let {
                // The stored map entry is changed in place, so after this call it holds nulls
                // wherever it matched the defaults.
                val dlpInfo = transformDLPDefaultValue2Null(it)
                fileAttachment?.dlpInfo = dlpInfo
            }?: kotlin.run {
                val dlpInfo = getNullValueDLPInfo()
                fileAttachment?.dlpInfo = dlpInfo
                Log.i("DLPManger","set DLPInfo in default")
            }
        }

        fun getInstance(): DLPManger =
            instanceLazy.value

        @JvmStatic
        fun getMsgDLPDetailsWrapper(chatMessage: ChatMessage): DLPInfo {
            // A message without DLP info yields a fresh DLPInfo whose null fields are then filled
            // with the defaults.
            val dlpInfo = chatMessage.attachment?.dlpInfo ?: DLPInfo()
            return transformDLPNullValue2Default(dlpInfo)
        }

        @JvmStatic
        fun getNullValueDLPInfo() : DLPInfo{
            val dlpInfo = DLPInfo()
            dlpInfo.levelName = null
            dlpInfo.devicesNameList = null
            dlpInfo.areaNameList = null
            dlpInfo.accessUserNameList = null
            return dlpInfo
        }

        /**
         * 记录dlp 为默认值或者清除，不发送DLP信息
         */
        @JvmStatic
        fun setNullDLPInfo(filePathList : List<String>) {
            filePathList.forEach {
                getInstance().mDLPInfoMap[it] = null
            }
        }


        @JvmStatic
        fun setUserDLPIcon(@NonNull imageView: ImageView, isError: Boolean) {
            // Nothing is shown unless isError is set.
            if (!isError) {
                imageView.gone()
                return
            }
            val level = AppConfigManager.getInstance()
                .userDLPLevel
            imageView.visible()
            val resId : Int = when (level) {
                "TOP_SECRET" -> DrawableRes2.ic_dlp_top
                "SECRET" -> DrawableRes2.ic_dlp_secret
                "CONFIDENTIAL" -> DrawableRes2.ic_dlp_confidential
                "NO_CONFIDENTIAL" ->{
                    // For NO_CONFIDENTIAL and unrecognised levels the icon stays hidden. A
                    // drawable is still chosen because the when must yield an Int, and it is
                    // loaded into the hidden view.
                    imageView.gone()
                    DrawableRes2.ic_dlp_confidential
                }
                else -> {
                    imageView.gone()
                    DrawableRes2.ic_dlp_confidential
                }
            }
            GlideImageManager.getInstance().loadImageFromResource(
                imageView, resId
            )
        }

        @JvmStatic
        fun showDLPSourceByAttachment(@Nullable dlpInfo: DLPInfo?): Boolean {
            if (dlpInfo == null)
                return true
            val userDLPLevel = AppConfigManager
                .getInstance()
                .userDLPLevel
            // A missing file level is read as NO_CONFIDENTIAL, the lowest rank, so any recognised
            // user level passes; an unrecognised user level fails every file.
            val levelCanAccess= compareDLPLevel(
                userLevel = userDLPLevel,
                fileLevel =  dlpInfo.levelName ?: "NO_CONFIDENTIAL"
            )
            if (!levelCanAccess) {
                // 当前用户权限不够查看，界面隐藏
                return false
            }
            val accessUserNameList = dlpInfo.accessUserNameList
            // A null or empty name list means no per-user restriction; otherwise the signed-in
            // user's name must be in the list.
            val userCanAccess = accessUserNameList.isNullOrEmpty() || accessUserNameList.contains(UserManager.getInstance().userMe.name)
            if(!userCanAccess)
                return false
            val devicesNameList = dlpInfo.devicesNameList
            // 显示不能被 Android 端查看
            val androidCanAccess = devicesNameList.isNullOrEmpty() || devicesNameList.contains("Android")
            if(!androidCanAccess)
                return false
            val enterpriseID = AppConfigManager.getInstance().server.area
            val areaNameList = dlpInfo.areaNameList
            // When this client has no server area configured, the area check is skipped after
            // logging and the file is allowed.
            val areaCanAccess = if (enterpriseID.isNullOrEmpty()) {
                Log.e(
                    "DLPManger",
                    "info?.enterpriseID is null or empty info is null ?= ${dlpInfo==null}"
                )
                true
            }
            else {
                // As with the other lists, null or empty means every area.
                areaNameList.isNullOrEmpty() || areaNameList.contains(enterpriseID.toString())
            }
            if(!areaCanAccess)
                return false
            return true
        }

        @JvmStatic
        fun showDLPSourceFile(@Nullable chatMessage: ChatMessage?): Boolean {
            // Messages without DLP info are always shown.
            if (chatMessage == null)
                return true
            val dlpInfo = chatMessage.attachment?.dlpInfo
            if (dlpInfo == null)
                return true
            return showDLPSourceByAttachment(dlpInfo)
        }

        @JvmStatic
        fun transformDLPDefaultValue2Null(dlpInfo: DLPInfo) : DLPInfo {
            dlpInfo.levelName = if(
                "NO_CONFIDENTIAL" == dlpInfo.levelName
            ) null else dlpInfo.levelName

            // Kotlin's == on lists compares elements in order, so the full device list in a
            // different order is kept as it is and not turned into null.
            dlpInfo.devicesNameList = if(
                dlpInfo.devicesNameList == deviceNameList
            ) null else dlpInfo.devicesNameList

            dlpInfo.areaNameList = if(
                dlpInfo.areaNameList == areaNameList
            ) null else dlpInfo.areaNameList
            return dlpInfo
        }

        @JvmStatic
        fun transformDLPNullValue2Default(dlpInfo: DLPInfo): DLPInfo {
            // Each null becomes the full default: a null level reads as NO_CONFIDENTIAL, and null
            // lists as all devices and all areas. Like its inverse, this changes its argument in
            // place.
            dlpInfo.levelName = dlpInfo.levelName ?: "NO_CONFIDENTIAL"
            dlpInfo.devicesNameList = dlpInfo.devicesNameList ?: deviceNameList
            dlpInfo.areaNameList = dlpInfo.areaNameList ?: areaNameList
            return dlpInfo
        }
    }

    var mGroupSimpleName = ""



}

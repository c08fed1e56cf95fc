/*
 * Holds the data for one external app entry: id, type, name, URL, description, platform, icon,
 * sort priority, and flags for configured and local state. The constructor sets only its eight
 * parameters. isConfigured and isLocalApp always start false, iconRes starts at 0 and
 * workflowlType starts empty, so they must be assigned after construction to hold anything else.
 */
package ak.im.module

import androidx.annotation.DrawableRes

class AKExternalApp {
    /**
     * id
     */
    val id: String

    /**
     * 应用类型
     */
    var appType: Int = 0

    /**
     * app名字
     */
    var name: String

    var appUrl: String

    /**
     * app 描述
     */
    var des: String? = null

    /**
     * 所支持的平台
     */
    var platform: String

    /**
     * app 图标
     */
    var iconUrl: String? = null
    var priority: Long = 0
    var isConfigured: Boolean
    @DrawableRes
    var iconRes: Int = 0
    var isLocalApp: Boolean
    var workflowlType: String = ""

    /**
     * des and iconUrl are the only nullable parameters, and every other field passed in here must
     * be non-null.
     */
    constructor(id: String, appType: Int, name: String, appUrl: String, des: String?, platform: String, iconUrl: String?, priority: Long) {
        this.id = id
        this.appType = appType
        this.name = name
        this.appUrl = appUrl
        this.des = des
        this.platform = platform
        this.iconUrl = iconUrl
        this.priority = priority
        this.isConfigured = false
        this.isLocalApp = false
    }

    companion object {
        const val CC_TO_ME = "cc_to_me"
        const val APPROVED_BY_ME = "approved_by_me"
        const val LAUNCHED_BY_ME = "launched_by_me"
        const val LEAVE = "leave"

         /**
          * Priorities for the three categories are approved by me 1, launched by me 2 and cc to me
          * 3, and each pairs with the matching ID_ string below.
          */
         const val ID_PRIORITY_APPROVED_BY_ME = 1L //待我审批
         const val ID_PRIORITY_LAUNCHED_BY_ME = 2L  //我发起的
         const val ID_PRIORITY_CC_TO_ME = 3L  //抄送我的

         const val ID_APPROVED_BY_ME = "ID_APPROVED_BY_ME"
         const val ID_LAUNCHED_BY_ME = "ID_LAUNCHED_BY_ME"
         const val ID_CC_TO_ME = "ID_CC_TO_ME"
    }

}

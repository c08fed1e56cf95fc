/*
 * Checks through the application PackageManager whether the package named by
 * AppConstants.messengerPackage is installed.
 */
package app.util2

import ak.im.utils.AkeyChatUtils
import app.res.AppContextHolder

class HiBoardUtils {
    companion object {
        @JvmStatic
        fun hiBoardInstalled(): Boolean = AkeyChatUtils.isPackageInstalled(AppConstants.messengerPackage, AppContextHolder.get().packageManager)
    }
}

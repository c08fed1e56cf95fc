/*
 * A background-task body that downloads a server's enterprise logo only when no file exists at the
 * local logo path for that logo. An existing file skips the network call. The async context
 * argument is unused.
 */
package ak.im.ui.activity

import ak.im.module.Server
import ak.im.utils.AkeyChatUtils
import ak.im.utils.FileUtil
import java.io.File
import org.jetbrains.anko.AnkoAsyncContext

internal class ServerIconDownloader(private val server:Server): (AnkoAsyncContext<AKeyLauncherActivity>)->Unit {
    override fun invoke(p1: AnkoAsyncContext<AKeyLauncherActivity>) {
        if (!File(FileUtil.getServerLogoPath(server.enterpriseLogo)).exists()) {
            AkeyChatUtils.downloadServerIcon(server.enterpriseLogo, server.enterpriseId)
        }
    }
}

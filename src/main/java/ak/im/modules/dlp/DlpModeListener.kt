/*
 * Callbacks for show and config handling of limit-user and full-access modes, plus refreshing the
 * selected users.
 */
package ak.im.modules.dlp

import ak.im.module.User

interface DlpModeListener {
    fun handleShowModeLimitUser()

    fun handleConfigModeLimitUser()

    fun handleShowModeFullAccess()

    fun handleConfigModeFullAccess()

    fun refreshSelectedUser(userList: List<User>)
}

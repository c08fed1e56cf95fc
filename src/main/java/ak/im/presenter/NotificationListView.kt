/*
 * Notification list contract: loading, paging, unread clearing and message matching.
 */
package ak.im.presenter

import ak.im.module.ChatMessage

interface NotificationListView {
    fun clearUnread()
    fun isCurrentPageMsg(msg: ChatMessage):Boolean
    fun loadNotifications()
    fun loadNextPage()
}

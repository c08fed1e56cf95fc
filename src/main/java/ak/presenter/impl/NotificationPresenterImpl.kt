/*
 * Pages notification messages from NotificationManger on the io scheduler and delivers them to the
 * view on the main thread. A fresh load replaces the view's list, and a next page is appended to
 * it. The offset of the next page is the count shown so far, which loadedCount keeps and every
 * fresh load resets.
 */
package ak.presenter.impl

import ak.im.adapter.NotificationListView
import ak.im.module.ChatMessage
import ak.im.sdk.manager.NotificationManger
import ak.im.sdk.manager.SessionManager
import ak.im.utils.AkeyChatUtils
import ak.im.utils.TimeUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ak.im.presenter.NotificationListView as NotificationListPresenter

/**
 * Loads the friend, group and complaint notifications of one page of the notification list (the
 * type the view names), a page of ten at a time, newest first.
 */
class NotificationPresenterImpl(private val mView: NotificationListView) : NotificationListPresenter {

    companion object {
        private const val PAGE_SIZE = 10
    }

    /** Notifications shown so far: where the next page starts. */
    private var loadedCount = 0

    override fun loadNotifications() {
        load(0, true)
    }

    override fun loadNextPage() {
        load(loadedCount, false)
    }

    private fun load(from: Int, refresh: Boolean) {
        // from is the offset and PAGE_SIZE the most items asked for. On success loadedCount
        // becomes from plus the number that came back, so a first page of 10 followed by a page of
        // 4 leaves 14. On error only the exception is logged and loadedCount stays as it was.
        NotificationManger.instance.queryNotificationListWithRx(from, PAGE_SIZE, mView.getNotificationListType())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(mView.bindAutoDispose<List<ChatMessage>>())
                .subscribe({ list ->
                    loadedCount = from + list.size
                    if (refresh) mView.refreshData(list.toMutableList()) else mView.addData(list.toMutableList())
                }, { AkeyChatUtils.logRXException(it) })
    }

    override fun clearUnread() {
        val with = NotificationManger.instance.notificationWith
        // Clears the unread count of the notification conversation both on the server and locally,
        // passing the current time from TimeUtils.getRightTime as text.
        SessionManager.getInstance().cleanUnreadMsgOnRemoteAndLocalByWith(with, 0, TimeUtils.getRightTime().toString())
    }

    /** The friend page takes friend notifications, the group page group ones, and so on; "all" takes every one. */
    override fun isCurrentPageMsg(msg: ChatMessage): Boolean {
        // A message without a notification bean or a notification type belongs to no page.
        val type = msg.notificationBean?.notificationType ?: return false
        return when (mView.getNotificationListType()) {
            "type_notification_fragment_friend" -> type.startsWith("friendsandmucrooms_notification.friend")
            "type_notification_fragment_group" -> type.startsWith("friendsandmucrooms_notification.mucroom")
            "type_notification_fragment_complaint" -> type.startsWith("friendsandmucrooms_notification.complain")
            else -> true
        }
    }
}

/*
 * Notification list screen that also supplies an AutoDispose converter, so subscriptions can be
 * tied to its lifecycle; it adds, refreshes and deletes messages and reports its list type.
 */
package ak.im.adapter

import ak.im.module.ChatMessage
import ak.im.ui.activity.IBaseActivity
import im.ui.view.AutoDisposeCapable

import androidx.annotation.MainThread

import com.uber.autodispose.AutoDisposeConverter

interface NotificationListView: AutoDisposeCapable {
    @MainThread
    override fun <X> bindAutoDispose(): AutoDisposeConverter<X>

    fun deleteMessageInList(message: ChatMessage)
    /**
     * 展示所有的消息到view里
     */
    fun addData(chatMessageList: MutableList<ChatMessage>?): MutableList<ChatMessage>?

    fun refreshData(chatMessageList: MutableList<ChatMessage>?): MutableList<ChatMessage>?

    fun notifyDataChanged()

    fun getNotificationListType(): String

    fun getIBaseActivity(): IBaseActivity
}

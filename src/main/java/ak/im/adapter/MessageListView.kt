/*
 * Message list screen: adds or refreshes nullable message lists, each returning a mutable list or
 * null, deletes one message and signals data changes.
 */
package ak.im.adapter

import ak.im.module.ChatMessage
import ak.im.ui.activity.IBaseActivity

interface MessageListView {
    fun deleteMessage(crf: ChatMessage)
    /**
     * 展示所有的消息到view里
     */
    fun addData(chatMessageList: List<ChatMessage>?): MutableList<ChatMessage>?

    fun refreshData(chatMessageList: List<ChatMessage>?): MutableList<ChatMessage>?

    fun notifyDataChanged()

    fun getIBaseActivity(): IBaseActivity
}

/*
 * Friend request screen: shows loading and receives a message with its operation type.
 */
package ak.im.adapter

import ak.im.module.ChatMessage

interface FriendRequestView {
    fun showLoading()
    fun handleFriendRequestResult(chatMessage: ChatMessage, optType: String)
}

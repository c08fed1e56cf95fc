package app.forward

import ak.im.module.ChatMessage
import ak.im.module.Group

/**
 * Told when a group made for a forward is ready: with the message to send into it when there is
 * one, or that making it failed.
 */
interface GroupCreatedListener {
    fun onSuccess(group: Group)

    fun onSuccess(group: Group, message: ChatMessage)

    fun onFailed()
}

/*
 * One onSuccess overload carries only the group, the other also carries a message.
 */
package app.forward

import ak.im.module.ChatMessage
import ak.im.module.Group

/** The outcome of creating a group from picked users, with the message to send there if any. */
interface GroupCreatedListener {
    fun onSuccess(group: Group)

    fun onSuccess(group: Group, message: ChatMessage)

    fun onFailed()
}

/*
 * Callback pair for accepting or rejecting a chat message request.
 */
package ak.im.presenter

import ak.im.module.ChatMessage

interface ChatRequestListener {
    fun accept(msg: ChatMessage)
    fun reject(msg:ChatMessage)
}

/*
 * Wraps one ChatMessage; as a plain class, two boxes are equal only if they are the same instance.
 */
package ak.im.event

import ak.im.module.ChatMessage

class ChatMessageBox(val chatMessage: ChatMessage)

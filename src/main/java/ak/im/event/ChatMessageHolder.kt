/*
 * Wraps a single ChatMessage in a read-only property; the empty braces add no members.
 */
package ak.im.event

import ak.im.module.ChatMessage

class ChatMessageHolder(val chatMessage: ChatMessage) {}

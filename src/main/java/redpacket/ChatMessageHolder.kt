/*
 * Holds one ChatMessage, exposed read-only through the msg property.
 */
package redpacket

import ak.im.module.ChatMessage

class ChatMessageHolder(val msg: ChatMessage) {
}

/*
 * Wraps a single chat message so it can be passed around as one holder object.
 */
package redpacket

import ak.im.module.ChatMessage

class MessageHolder(val msg: ChatMessage)

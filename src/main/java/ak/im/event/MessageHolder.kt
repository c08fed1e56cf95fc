/*
 * Keeps a single ChatMessage in the read-only property msg.
 */
package ak.im.event

import ak.im.module.ChatMessage

class MessageHolder(val msg: ChatMessage)

/*
 * Holds a single Akeychat.TranslateMessagesResponse as the read-only property res.
 */
package ak.im.event

import com.asim.protobuf.Akeychat

class TranslateMessagesResult(val res: Akeychat.TranslateMessagesResponse)

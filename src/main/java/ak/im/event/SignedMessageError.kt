package ak.im.event

import ak.im.module.ChatMessage

/**
 * Signing a message of a batch (a broadcast) failed: the message and the error.
 */
class SignedMessageError(val sign: ChatMessage, val e: Throwable?)

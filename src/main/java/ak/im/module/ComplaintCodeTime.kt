package ak.im.module

/**
 * When the verification code for withdrawing complaint {@code iq} was asked for, and the id of
 * that request, so that a second ask within the minute goes on with the same countdown.
 */
data class ComplaintCodeTime(var time: Long, var req: String, var iq: String)

package ak.im.event

/**
 * Group sign-in was opened (b true) or closed.
 */
class SignStatusEvent(val b: Boolean)

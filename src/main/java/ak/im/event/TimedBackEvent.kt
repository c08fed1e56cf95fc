package ak.im.event

/**
 * The app reconnected while in the background; back tells whether it is back in front, leaveTime
 * is how long it may stay away before the user is logged out.
 */
class TimedBackEvent(val back: Boolean, val leaveTime: Long)

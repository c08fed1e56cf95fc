package ak.im.event

/**
 * Posted when the own user id (asim id) has been changed.
 */
class AsimIdChangedEvent

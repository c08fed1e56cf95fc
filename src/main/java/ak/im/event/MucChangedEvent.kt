package ak.im.event

/**
 * Group voice (muc audio) was switched in the app config or a group; screens recheck their voice row.
 */
class MucChangedEvent

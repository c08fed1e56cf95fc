package ak.im.event

/**
 * The visible days of a group's stored messages changed; screens reread them.
 */
class StorageDayEvent

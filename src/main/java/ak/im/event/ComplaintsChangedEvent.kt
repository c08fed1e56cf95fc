package ak.im.event

/**
 * Posted when complaints changed: the complaint list reloads.
 */
class ComplaintsChangedEvent

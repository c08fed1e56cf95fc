package ak.im.event

/**
 * Posted when a log or feedback upload has failed.
 */
class UploadFailedEvent

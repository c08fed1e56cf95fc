package ak.im.event

/**
 * Posted when the server's support flags (custom service, feedback, ...) have changed.
 */
class SupportChangeEvent

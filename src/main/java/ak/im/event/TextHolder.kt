package ak.im.event

/**
 * A server message to show in an alert (search screen).
 */
class TextHolder(val str: String)

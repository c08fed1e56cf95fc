package ak.im.event

/**
 * A message from the server to show in an alert (e.g. why a search or request was refused).
 */
class TextHolder(val str: String?)

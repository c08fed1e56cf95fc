/*
 * Declares an empty class that takes no arguments and stores nothing.
 */
package ak.im.event

class PlainEvent

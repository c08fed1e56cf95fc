/*
 * Wraps any non-null object in obj; callers must cast it back to use it.
 */
package ak.im.event

class ValueHolder(val obj: Any)

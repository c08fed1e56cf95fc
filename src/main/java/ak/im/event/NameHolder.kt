/*
 * Wraps one read-only string, name, with no value-based equality.
 */
package ak.im.event

class NameHolder(val name :String)

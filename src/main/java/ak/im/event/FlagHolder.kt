/*
 * Wraps one read-only Boolean, b; equality is by identity, not by the flag's value.
 */
package ak.im.event

class FlagHolder(val b :Boolean)

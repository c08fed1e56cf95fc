/*
 * Open class holding one read-only Boolean, support, so subclasses inherit the flag.
 */
package ak.im.event

open class SupportFlag(val support : Boolean)

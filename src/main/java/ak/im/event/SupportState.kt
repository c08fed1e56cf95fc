/*
 * Open class storing a read-only support Boolean that subclasses can extend.
 */
package ak.im.event

open class SupportState(val support: Boolean)

/*
 * An exception carrying a required description string supplied at construction.
 */
package ak.event

class DefineXmppErrorEvent(val des:String): Exception()

/*
 * Property-less class; any two instances differ only by reference.
 */
package ak.im.event

class SignalEvent

/*
 * Open class with no state, declared so other classes can extend it.
 */
package ak.im.event

open class BaseMarker

/*
 * Class with no fields or members, so an instance carries nothing but its type.
 */
package ak.im.event

class BareEvent

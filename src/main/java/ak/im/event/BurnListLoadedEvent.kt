/*
 * Declares an empty class whose only information is the type itself.
 */
package ak.im.event

class BurnListLoadedEvent

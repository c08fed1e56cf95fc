/*
 * Declares a class with an empty body and no constructor parameters.
 */
package ak.im.event

class EmptyGroupMarker {}

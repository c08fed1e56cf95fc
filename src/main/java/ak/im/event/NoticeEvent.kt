/*
 * Declares a property-less class with no constructor arguments.
 */
package ak.im.event

class NoticeEvent

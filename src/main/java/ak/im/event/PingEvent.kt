/*
 * Field-less class, so instances hold nothing beyond identity.
 */
package ak.im.event

class PingEvent

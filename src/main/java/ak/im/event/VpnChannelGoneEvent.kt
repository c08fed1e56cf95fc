/*
 * Field-less class whose instances carry no data beyond their type.
 */
package ak.im.event

class VpnChannelGoneEvent

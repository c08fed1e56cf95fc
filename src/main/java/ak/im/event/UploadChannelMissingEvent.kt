/*
 * Empty class with no constructor parameters or stored values.
 */
package ak.im.event

class UploadChannelMissingEvent

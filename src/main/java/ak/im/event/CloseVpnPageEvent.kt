/*
 * Field-less class whose instances differ only by identity, never by content.
 */
package ak.im.event

class CloseVpnPageEvent

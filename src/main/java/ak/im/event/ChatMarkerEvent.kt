/*
 * Class without properties or methods, so only its type can be checked.
 */
package ak.im.event

class ChatMarkerEvent

/*
 * Class with no members; only its type distinguishes it from other objects.
 */
package ak.im.event

class NoEncryptedGroupEvent

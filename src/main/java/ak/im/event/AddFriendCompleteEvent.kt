/*
 * Data class holding one read-only string, with; two instances are equal when the strings match.
 */
package ak.im.event

data class AddFriendCompleteEvent(val with: String)

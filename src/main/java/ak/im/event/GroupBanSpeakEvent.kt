/*
 * Data class wrapping a Group, so equality and hashCode defer to the Group's own.
 */
package ak.im.event

import ak.im.module.Group

data class GroupBanSpeakEvent(val g: Group)

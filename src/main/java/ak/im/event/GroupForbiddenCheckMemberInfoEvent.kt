/*
 * Data class wrapping a Group, with generated equals, hashCode and toString based on it.
 */
package ak.im.event

import ak.im.module.Group

data class GroupForbiddenCheckMemberInfoEvent(val g: Group)

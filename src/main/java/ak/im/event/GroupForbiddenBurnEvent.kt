/*
 * Data class holding one Group; copy() can swap in a different Group.
 */
package ak.im.event

import ak.im.module.Group

data class GroupForbiddenBurnEvent(val g: Group)

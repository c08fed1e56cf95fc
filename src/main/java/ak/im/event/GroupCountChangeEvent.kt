/*
 * Data class holding a single integer count, compared by value.
 */
package ak.im.event

data class GroupCountChangeEvent(val count: Int)

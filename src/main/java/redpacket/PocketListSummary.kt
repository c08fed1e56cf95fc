/*
 * Holds one page of a paged pocket list; each count field defaults to -1 when not supplied to the
 * constructor.
 */
package redpacket

data class PocketListSummary(
        val total:Int = -1,
        val count:Int = -1,
        val perPage:Int = -1,
        val currentPage:Int = -1,
        val totalPage: Int = -1,
        val list:ArrayList<PocketListItem>
)

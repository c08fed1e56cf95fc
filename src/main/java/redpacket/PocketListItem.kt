/*
 * Holds one row of a pocket list: a transfer's amount, type and time, plus totals of sent,
 * received and returned money.
 */
package redpacket

data class PocketListItem(
    val transId: String = "",
    val money: Double = 0.0,
    val type: Int = 0,
    val id: Double = 0.0,
    val time: String = "",
    val dates: String = "",
    val sumTransFromSend: Double = 0.0,
    val sumTransTo: Double = 0.0,
    val sumTransFromBack: Double = 0.0,
    val sumTransFrom: Double = 0.0,
    val num: Int = 0,
    val spanTime: Double = 0.0,
    val count: Int = 0
)

/*
 * Declares the pocket operations: sending with string parameters, loading themes, and checking one
 * transfer.
 */
package redpacket

interface PocketActions {

    fun send(params: MutableMap<String, String>)

    fun getPocketTheme()

    fun checkRedPocket(transId: String, remark: String)
}

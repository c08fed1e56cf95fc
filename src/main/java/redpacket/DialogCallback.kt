/*
 * Implementations receive only a success flag, not the request's data.
 */
package redpacket

/**
 * A red packet popup (pay, receive) as its owner drives it: the result of its request, and
 * closing it.
 */
interface DialogCallback {
    fun handleResult(success: Boolean)

    fun dismiss()
}

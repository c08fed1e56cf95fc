/*
 * Reason input contract: an overflow check, postOprator, and destory teardown.
 */
package ak.im.presenter

interface ReasonInputHandler {
    fun checkReasonOverflow():Boolean
    fun destory()
    fun postOprator()
}

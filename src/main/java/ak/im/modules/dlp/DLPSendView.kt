/*
 * Operations callers need on the send popup: dismissing and send callbacks.
 */
package ak.im.modules.dlp

import android.view.View

interface DLPSendView {
    fun dismiss()
    fun setConfirmSendListener(confirmToSend: () -> Unit)
    fun setSendDirectlyListener(sendDirectlyListener: View.OnClickListener)
}

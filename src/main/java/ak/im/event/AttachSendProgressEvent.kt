/*
 * Data class pairing a state string and percent with a ChatMessage; @JvmField exposes both state
 * constants as static Java fields.
 */
package ak.im.event

import ak.im.module.ChatMessage

data class AttachSendProgressEvent(val state: String, val percent: Int, val msg: ChatMessage){
    companion object {
        @JvmField
        val STATE_UPLOAD = "upload"
        @JvmField
        val STATE_ENCRYPT = "encrypt"
    }
}

/*
 * Supplies a recorder with its view, a cancel bound and an audio sender.
 */
package ak.im.adapter

interface AudioRecordHost {
    fun getRecordAudioView(): AudioRecordView
    fun getCancelBound(): Int
    fun getAudioSend(): AudioSender
}

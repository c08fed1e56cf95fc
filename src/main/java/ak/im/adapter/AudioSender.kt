/*
 * Receives a finished recording as a file path and its duration.
 */
package ak.im.adapter

interface AudioSender {
    fun sendAudioMessage(audioPath: String, audioDuration: Int)
}

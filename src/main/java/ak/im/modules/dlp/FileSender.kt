/*
 * Single-method contract for anything that can start sending a file.
 */
package ak.im.modules.dlp

interface FileSender {
    fun sendFile()
}

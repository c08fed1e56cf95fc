/*
 * Contract for chat settings actions, with onDestroy for teardown.
 */
package ak.im.presenter

interface ChatSettingsView {
    fun switchRecvMessage()
    fun shareCard2Friends()
    fun onDestroy()
}

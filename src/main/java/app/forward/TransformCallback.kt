/*
 * Carries no detail: neither method takes an argument.
 */
package app.forward

/** The outcome of forwarding messages to the chosen peers. */
interface TransformCallback {
    fun onSuccess()

    fun onFailed()
}

/*
 * An exception carrying a mutable integer time that starts at zero.
 */
package ak.event

class SpeakException : Exception() {
    var time: Int = 0
}

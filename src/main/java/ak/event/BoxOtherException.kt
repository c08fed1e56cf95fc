/*
 * An exception carrying an optional error text that is set after construction.
 */
package ak.event

class BoxOtherException : Exception() {
    var error: String? = null
}

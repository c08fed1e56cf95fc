/*
 * An exception with a mutable error text that starts empty rather than null.
 */
package ak.event

class DiscoverTimeOutException: Exception() {
    var error: String? = ""
}

/*
 * Holds a url and a with string; with defaults to empty when omitted.
 */
package ak.im.event

class UrlWithText(val url :String,val with :String = "")

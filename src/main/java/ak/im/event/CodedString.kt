/*
 * Pairs a read-only string with an integer code in one object.
 */
package ak.im.event

class CodedString(val str: String, val code: Int)

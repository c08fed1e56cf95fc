/*
 * An exception pairing an integer type with an error text, both fixed at construction.
 */
package ak.event

class FindBoxFailedEvent(val type:Int,val error:String): Exception()

/*
 * An exception whose only payload is a description fixed at construction.
 */
package ak.event

class CantMuc(val des:String) : Exception()

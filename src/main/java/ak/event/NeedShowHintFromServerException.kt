/*
 * An open, subclassable exception holding an error text and a boolean flag that defaults to true.
 */
package ak.event

open class NeedShowHintFromServerException(val error:String,val needStopFindID:Boolean = true): Exception()

/*
 * Passes its text up as the parent's error, keeps the parent flag at true, and adds a code.
 */
package ak.event

open class StopAppAndClearPwdException(val str:String,val code:Int): NeedShowHintFromServerException(str)

/*
 * Holds tips text and a twoBtn flag; both have defaults, so TipsDialogParams() needs no arguments.
 */
package ak.im.event

class TipsDialogParams(val tips :String = "",val twoBtn:Boolean = false)

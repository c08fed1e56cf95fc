/*
 * Extension functions that pass sign and rounding of Int, Long and Double on to MathBase.
 */
package app.math

fun Int.getSign() = MathBase.getSign(this)

fun Long.getSign() = MathBase.getSign(this)

fun Double.roundToInt() = MathBase.roundToInt(this)

fun Double.roundToLong() = MathBase.roundToLong(this)

/*
 * Thin delegates to the Kotlin standard library, so every caller gets the same sign and rounding
 * behaviour.
 */
package app.math

import kotlin.math.roundToInt as kotlinRoundToInt
import kotlin.math.roundToLong as kotlinRoundToLong
import kotlin.math.sign

/**
 * The sign and rounding functions the extensions in SignRoundingKt hand on to: the sign is -1, 0
 * or 1; rounding goes half up to the nearest integer, clamps to the type's range and throws
 * IllegalArgumentException for NaN.
 */
object MathBase {
    fun getSign(value: Int): Int = value.sign

    fun getSign(value: Long): Int = value.sign

    /**
     * Ties round upward, so 2.5 gives 3 and -2.5 gives -2.
     */
    fun roundToInt(value: Double): Int = value.kotlinRoundToInt()

    fun roundToLong(value: Double): Long = value.kotlinRoundToLong()
}

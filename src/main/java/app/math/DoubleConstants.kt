package app.math

import kotlin.math.ln
import kotlin.math.sqrt
import kotlin.math.ulp

/**
 * Internal double-precision math constants.
 */
internal object DoubleConstants {
    /**
     * Natural logarithm of 2. log(2)
     */
    @JvmField
    val LN_2 = ln(2.0)
    /**
     * Unit of Least Precision (ULP) of the value 1. ULP(1).
     */
    @JvmField
    val ULP_ONE = 1.0.ulp
    /**
     * Square root of the Unit of Least Precision (ULP) of the value 1. sqrt(ULP(1)).
     */
    @JvmField
    val SQRT_ULP = sqrt(ULP_ONE)
    /**
     * The 4th square root of the Unit of Least Precision (ULP) of the value 1. sqrt(sqrt(ULP(1)))
     */
    @JvmField
    val SQRT_SQRT_ULP = sqrt(SQRT_ULP)
    /**
     * Inverted square root of the Unit of Least Precision (ULP) of the value 1.
     */
    @JvmField
    val INV_SQRT_ULP = 1.0 / SQRT_ULP
    /**
     * Inverse of the 4th square root of the Unit of Least Precision (ULP) of the value 1. 1 / sqrt(sqrt(ULP(1)))
     */
    @JvmField
    val INV_SQRT_SQRT_ULP = 1.0 / SQRT_SQRT_ULP
}

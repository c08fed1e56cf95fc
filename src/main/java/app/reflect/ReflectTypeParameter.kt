package app.reflect

import kotlin.reflect.KClassifier
import kotlin.reflect.KVariance

/**
 * A type parameter is itself a classifier, so a ReflectType can refer to it.
 */
interface ReflectTypeParameter : KClassifier {
    /**
     * The name of the type parameter.
     */
    val name: String

    /**
     * Upper bounds of the type parameter.
     */
    val upperBounds: List<ReflectType>

    /**
     * Returns the variance of the type parameter.
     */
    val variance: KVariance

    /**
     * Returns `true` if the type parameter is reified.
     */
    val isReified: Boolean
}

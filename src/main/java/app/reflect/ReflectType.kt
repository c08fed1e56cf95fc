package app.reflect

import kotlin.reflect.KAnnotatedElement as ReflectAnnotatedElement
import kotlin.reflect.KClassifier as ReflectClassifier
import kotlin.reflect.KTypeProjection as ReflectTypeProjection

/**
 * The classifier may be null, so callers must handle that case.
 */
interface ReflectType : ReflectAnnotatedElement {
    /**
     * Returns the classifier of this type, or null if it has none.
     */
    val classifier: ReflectClassifier?

    /**
     * Returns the list of type arguments of this type.
     */
    val arguments: List<ReflectTypeProjection>

    /**
     * Returns `true` if this type is marked as nullable.
     */
    val isMarkedNullable: Boolean
}

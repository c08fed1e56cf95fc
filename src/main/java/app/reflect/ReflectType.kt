package app.reflect

import kotlin.reflect.KAnnotatedElement
import kotlin.reflect.KClassifier
import kotlin.reflect.KTypeProjection

/**
 * The classifier may be null, so callers must handle that case.
 */
interface ReflectType : KAnnotatedElement {
    /**
     * Returns the classifier of this type, or null if it has none.
     */
    val classifier: KClassifier?

    /**
     * Returns the list of type arguments of this type.
     */
    val arguments: List<KTypeProjection>

    /**
     * Returns `true` if this type is marked as nullable.
     */
    val isMarkedNullable: Boolean
}

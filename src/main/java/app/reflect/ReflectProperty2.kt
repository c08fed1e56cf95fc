package app.reflect

import kotlin.reflect.KProperty
import kotlin.Function2

/**
 * Both receivers must be non-null types, and the value type V is covariant.
 */
interface ReflectProperty2<in D : Any, in E : Any, out V> : KProperty<V>,
    Function2<D, E, V> {
    /**
     * Returns the value of the property for the given receivers.
     */
    fun get(receiver1: D, receiver2: E): V

    /**
     * Returns the delegate of the property for the given receivers, or null if there is none.
     */
    fun getDelegate(receiver1: D, receiver2: E): Any?

    override val getter: ReflectGetter2<D, E, V>

    /**
     * The getter takes the same two receivers as the property.
     */
    interface ReflectGetter2<in D : Any, in E : Any, out V> :
        KProperty.Getter<V>, Function2<D, E, V>
}

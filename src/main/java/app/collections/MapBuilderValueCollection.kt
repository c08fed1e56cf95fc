/*
 * Live value view over a MapBuilder, following the same delegation pattern as the key and entry
 * views. Clear, lookups, iteration and single-value removal go to the builder, and adding values
 * is unsupported. Bulk operations check mutability before reusing the superclass loop.
 */
package app.collections

import kotlin.collections.builders.MapBuilder
import oc.b_2

internal class MapBuilderValueCollection<V>(val backing: MapBuilder<*, V>) : b_2<V>() {
    override fun add(element: V): Boolean = throw UnsupportedOperationException()
    override fun addAll(elements: Collection<V>): Boolean = throw UnsupportedOperationException()

    override fun clear() {
        backing.clear()
    }

    override fun contains(element: V): Boolean {
        return backing.containsValue(element)
    }

    override val size: Int get() = backing.size

    override fun isEmpty(): Boolean {
        return backing.isEmpty()
    }

    override fun iterator(): MutableIterator<V> {
        return backing.valuesIterator()
    }

    /**
     * Removes by value through the builder and returns whether the builder reported a removal.
     */
    override fun remove(element: V): Boolean {
        return backing.removeValue(element)
    }

    override fun removeAll(elements: Collection<V>): Boolean {
        backing.checkIsMutable()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<V>): Boolean {
        backing.checkIsMutable()
        return super.retainAll(elements)
    }
}

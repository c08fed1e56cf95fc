/*
 * Live key-set view over a MapBuilder. Membership, size, iteration and removal delegate to the
 * builder, adding keys throws UnsupportedOperationException, and bulk removal first checks that
 * the builder is mutable.
 */
package app.collections

import kotlin.collections.builders.MapBuilder
import oc.e_2

internal class MapBuilderKeySet<E>(private val backing: MapBuilder<E, *>) : e_2<E>() {
    override fun add(element: E): Boolean = throw UnsupportedOperationException()
    override fun addAll(elements: Collection<E>): Boolean = throw UnsupportedOperationException()

    override fun clear() {
        backing.clear()
    }

    override fun contains(element: E): Boolean {
        return backing.containsKey(element)
    }

    override val size: Int get() = backing.size

    override fun isEmpty(): Boolean {
        return backing.isEmpty()
    }

    override fun iterator(): MutableIterator<E> {
        return backing.keysIterator()
    }

    /**
     * The result of removeKey is read as an index: zero or above means a key was removed, and a
     * negative value means it was absent.
     */
    override fun remove(element: E): Boolean {
        return backing.removeKey(element) >= 0
    }

    override fun removeAll(elements: Collection<E>): Boolean {
        backing.checkIsMutable()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<E>): Boolean {
        backing.checkIsMutable()
        return super.retainAll(elements)
    }
}

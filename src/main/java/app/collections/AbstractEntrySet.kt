package app.collections

import kotlin.collections.AbstractMutableSet

/**
 * Provides a skeletal implementation of the [MutableSet] interface for a map entry set.
 */
internal abstract class AbstractEntrySet<E : Map.Entry<K, V>, K, V> : AbstractMutableSet<E>() {
    /**
     * Final, so every subclass checks membership through containsEntry, which accepts any
     * Map.Entry.
     */
    final override fun contains(element: E): Boolean = containsEntry(element)

    abstract fun containsEntry(element: Map.Entry<K, V>): Boolean

    override fun remove(element: E): Boolean = super.remove(element)
}

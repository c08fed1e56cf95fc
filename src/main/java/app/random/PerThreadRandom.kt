/*
 * Gives each thread its own java.util.Random, created on first use, behind one shared Kotlin
 * Random.
 */
package app.random

class PerThreadRandom : DelegatingRandom() {
    private val implStorage = ImplStorage()

    override val impl: java.util.Random
        get() = implStorage.get()

    private class ImplStorage : ThreadLocal<java.util.Random>() {
        override fun initialValue(): java.util.Random = java.util.Random()
    }
}

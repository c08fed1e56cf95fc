/*
 * Both operations use Method handles looked up once, when the companion is first used, on
 * Throwable's public methods. Every call reuses them, and a missing handle turns the call into a
 * no-op.
 */
package platform

/**
 * Suppressed exceptions for platforms whose Throwable may lack addSuppressed/getSuppressed: both
 * are looked up by reflection, and do nothing (or give an empty list) where they are missing.
 */
open class ThrowableCompatBase {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        addSuppressedMethod?.invoke(cause, exception)
    }

    open fun getSuppressed(exception: Throwable): List<Throwable> {
        @Suppress("UNCHECKED_CAST")
        return (getSuppressedMethod?.invoke(exception) as? Array<Throwable>)?.asList() ?: emptyList()
    }

    private companion object {
        /**
         * The one-Throwable parameter check means an overload with other parameters is never
         * picked.
         */
        val addSuppressedMethod = Throwable::class.java.methods.find {
            it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
        }
        val getSuppressedMethod = Throwable::class.java.methods.find { it.name == "getSuppressed" }
    }
}

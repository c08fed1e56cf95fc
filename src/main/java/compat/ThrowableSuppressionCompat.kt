/*
 * Adds and reads suppressed exceptions. It calls the platform Throwable methods when the Android
 * API level is 19 or higher, or cannot be determined. Otherwise it falls back to the base class
 * implementation.
 */
package compat

import platform.ThrowableCompatBase
import java.lang.reflect.InvocationTargetException

open class ThrowableSuppressionCompat : ThrowableCompatBase() {

    private object AndroidVersion {
        @JvmField
        val SDK_INT: Int? = kotlin.run {
            try {
                Class.forName("android.os.Build\$VERSION")
                        .getField("SDK_INT")[null] as? Int
            } catch (t: Throwable) {
                null
            }.takeIf { (it ?: 0) > 0 }
        }
    }

    // An unknown SDK level counts as new enough
    private fun isSdkAtLeast(version: Int): Boolean {
        return AndroidVersion.SDK_INT == null || AndroidVersion.SDK_INT >= version
    }

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    override fun getSuppressed(exception: Throwable): List<Throwable> {
        return if (isSdkAtLeast(19)) {
            exception.suppressed.asList()
        } else {
            super.getSuppressed(exception)
        }
    }
}

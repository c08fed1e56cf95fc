package app.util3

import java.io.Closeable
import java.io.IOException

/**
 * Closes this [Closeable] if it is not null.
 *
 * If [e] is given, an exception thrown by [Closeable.close] is added to its suppressed
 * exceptions instead of being thrown.
 */
@Throws(IOException::class)
fun Closeable?.closeFinally(e: Throwable?) {
    if (this != null) {
        if (e == null) {
            close()
        } else {
            // Here a close failure is attached to e as suppressed, never thrown, so e stays
            // primary.
            try {
                close()
            } catch (t: Throwable) {
                e.addSuppressed(t)
            }
        }
    }
}

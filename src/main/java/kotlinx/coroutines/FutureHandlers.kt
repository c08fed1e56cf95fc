/*
 * Two completion handlers that cancel a java.util.concurrent.Future with cancel(false), so a
 * running task is not interrupted. FutureOnCancel acts only when it is given a non-null cause,
 * while FutureOnCompletion acts on every call, a null cause included; each is a plain (Throwable?)
 * -> Unit function.
 */
package kotlinx.coroutines

import java.util.concurrent.Future

/**
 * Cancels the future when the continuation it is registered on is cancelled.
 */
internal class FutureOnCancel(private val future: Future<*>) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        if (cause != null) future.cancel(false)
    }

    override fun toString() = "FutureOnCancel[$future]"
}

/**
 * Cancels the future once the job it is registered on completes, however it completes.
 */
internal class FutureOnCompletion(private val future: Future<*>) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        future.cancel(false)
    }

    override fun toString() = "FutureOnCompletion[$future]"
}

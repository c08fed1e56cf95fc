package kotlinx.coroutines

import java.util.concurrent.Future

/**
 * Cancels a specified [future] when this continuation is cancelled.
 */
public fun CancellableContinuation<*>.cancelFutureOnCancellation(future: Future<*>) {
    // The future is cancelled only if this continuation is cancelled, not when it resumes
    // normally.
    invokeOnCancellation(FutureOnCancel(future))
}

/**
 * Cancels a specified [future] when this job is completed.
 */
public fun Job.cancelFutureOnCompletion(future: Future<*>): DisposableHandle =
    invokeOnCompletion(FutureOnCompletion(future))

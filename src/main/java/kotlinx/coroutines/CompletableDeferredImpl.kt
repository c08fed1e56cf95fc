/*
 * Builds CompletableDeferred on JobSupport: complete and completeExceptionally move the job to its
 * completed state, while await, getCompleted and select's onAwait read that state back, cast to T.
 */
package kotlinx.coroutines

import kotlinx.coroutines.selects.SelectClause1
import kotlinx.coroutines.selects.SelectInstance

@Suppress("UNCHECKED_CAST")
private class CompletableDeferredImpl<T>(parent: Job?) : JobSupport(active = true), CompletableDeferred<T>, SelectClause1<T> {
    init { initParentJob(parent) }
    /**
     * Cancelling completes the job immediately, with no body to wait for.
     */
    override val onCancelComplete get() = true
    override suspend fun await(): T = awaitInternal() as T
    override val onAwait: SelectClause1<T> get() = this
    override fun <R> registerSelectClause1(select: SelectInstance<R>, block: suspend (T) -> R) =
        registerSelectClause1Internal(select, block)
    override fun getCompleted(): T = getCompletedInternal() as T
    override fun complete(value: T): Boolean = makeCompleting(value)
    override fun completeExceptionally(exception: Throwable): Boolean = makeCompleting(CompletedExceptionally(exception))
}

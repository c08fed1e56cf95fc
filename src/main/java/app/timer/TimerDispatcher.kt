/*
 * Declares an abstract main-thread coroutine dispatcher that also implements Delay, so each
 * subclass supplies an immediate variant and delayed resumption.
 */
package app.timer

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * The private constructor lets only classes nested inside this one extend it.
 */
@OptIn(InternalCoroutinesApi::class)
abstract class TimerDispatcher private constructor() : MainCoroutineDispatcher(), Delay {
    abstract override val immediate: TimerDispatcher

    abstract override fun scheduleResumeAfterDelay(time: Long, continuation: CancellableContinuation<in Unit>)
}

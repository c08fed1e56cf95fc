/*
 * Adapts a CoroutineDispatcher to Executor: each runnable is dispatched with an empty coroutine
 * context, and toString reports the dispatcher.
 */
package kotlinx.coroutines

import java.util.concurrent.Executor
import kotlin.coroutines.EmptyCoroutineContext

// --------------- implementation details ---------------

private class DispatcherExecutor(@JvmField val dispatcher: CoroutineDispatcher) : Executor {
    override fun execute(runnable: Runnable) {
        dispatcher.dispatch(EmptyCoroutineContext, runnable)
    }

    override fun toString() = dispatcher.toString()
}

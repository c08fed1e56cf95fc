package app.channel

import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.selects.SelectClause2

/**
 * Re-declares the send side of SendChannel and adds cancellation and openSubscription, which returns
 * a ReceiveChannel of the same element type.
 */
interface MutableChannel<E>: SendChannel <E>{
    fun cancel(cause: CancellationException?)

    fun cancel(cause: Throwable?): Boolean

    override fun close(cause: Throwable?): Boolean

    override val onSend: SelectClause2<E, SendChannel<E>>

    override fun invokeOnClose(handler: Function1<Throwable?, Unit>)

    override val isClosedForSend: Boolean

    override fun offer(element: E): Boolean
    fun openSubscription(): ReceiveChannel<E>
    override suspend fun send(element: E)
    override fun trySend(element:E):ChannelResult<Unit>
}

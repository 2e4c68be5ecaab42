// Stand-in for kotlinx.coroutines.channels: a channel, its results and a producer coroutine.
package s6

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

interface Sender {
    /** send */
    fun send(element: Any?, c: Continuation<Any?>): Any?
}

/** A failed channel result. */
open class Failed

/** A closed channel result with the cause. */
class Closed(@JvmField val cause: Throwable?) : Failed()

/** A channel result box. */
data class ChannelResult(@JvmField val value: Any?)

class ChannelHandle(@JvmField val channel: Channel<Any?>) : Sender {
    override fun send(element: Any?, c: Continuation<Any?>): Any? = suspend { channel.send(element) }.startCoroutineUninterceptedOrReturn(c)

    /** trySend: Unit, or a failed result. */
    fun trySend(element: Any?): Any {
        val result = channel.trySend(element)
        return if (result.isSuccess) Unit else if (result.isClosed) Closed(result.exceptionOrNull()) else Failed()
    }

    fun onReceive() = channel.onReceive

    fun close(cause: Throwable?, cancel: Boolean): Boolean {
        if (!cancel) return channel.close(cause)
        channel.cancel(cause as? CancellationException ?: CancellationException(null, cause))
        return true
    }
}

/** A producer coroutine: a scope whose block sends into [channel], which closes when the block ends. */
class ProducerCoroutine(ctx: CoroutineContext, @JvmField val channel: ChannelHandle) : CoroutineScope, Sender {
    private val job = Job(ctx[Job])

    override val coroutineContext: CoroutineContext = ctx + job

    override fun send(element: Any?, c: Continuation<Any?>): Any? = channel.send(element, c)

    fun start(start: CoroutineStart, receiver: Any?, block: (Any?, Any?) -> Any?) {
        launch(start = start) {
            try {
                h6.run(block, receiver)
            } catch (e: Throwable) {
                channel.close(e, false)
                throw e
            }
            channel.close(null, false)
        }
        job.complete()
    }
}

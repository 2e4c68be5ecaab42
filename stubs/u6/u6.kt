// Stand-in for kotlinx.coroutines.flow.internal: channel flows, transformLatest and the subscription count.
package u6

import app.background.SharedSuspendLambda
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.transformLatest
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** A channel flow with [context], [capacity] and [onBufferOverflow]; collecting it runs body 17. */
abstract class ChannelFlow(
    @JvmField val context: CoroutineContext,
    @JvmField val capacity: Int,
    @JvmField val onBufferOverflow: BufferOverflow
) : t6.BridgedFlow {
    /** Collects this flow's values into [producer]. */
    abstract suspend fun collectTo(producer: s6.ProducerCoroutine)

    override fun collectWith(collector: FlowCollector<Any?>, c: Continuation<Any?>): Any? = suspend {
        coroutineScope { h6.run(SharedSuspendLambda(collector, this@ChannelFlow, null, 17), this) }
    }.startCoroutineUninterceptedOrReturn(c)
}

/** transformLatest */
class TransformLatestFlow(
    private val transform: suspend (FlowCollector<Any?>, Any?) -> Unit,
    private val flow: t6.BridgedFlow,
    context: CoroutineContext,
    capacity: Int,
    overflow: BufferOverflow
) : ChannelFlow(context, capacity, overflow) {
    override suspend fun collectTo(producer: s6.ProducerCoroutine) =
        flow.transformLatest { transform(this, it) }.collect { producer.channel.channel.send(it) }
}

/** The subscription count. */
class SubscriptionCount(flow: StateFlow<Int>) : t6.FlowAdapter(flow)

object Collectors {
    /** A collector that drops what it gets. */
    @JvmField
    val NOP: FlowCollector<Any?> = FlowCollector { }
}

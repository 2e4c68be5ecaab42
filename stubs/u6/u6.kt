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

/** A channel flow with context [h], capacity [i] and overflow [j]; collecting it runs body 17. */
abstract class e_2(@JvmField val h: CoroutineContext, @JvmField val i: Int, @JvmField val j: BufferOverflow) : t6.g_2 {
    /** Collects this flow's values into [producer]. */
    abstract suspend fun a(producer: s6.v_2)

    override fun b(collector: FlowCollector<Any?>, c: Continuation<Any?>): Any? = suspend {
        coroutineScope { h6.run(SharedSuspendLambda(collector, this@e_2, null, 17), this) }
    }.startCoroutineUninterceptedOrReturn(c)
}

/** transformLatest */
class j_2(
    private val transform: suspend (FlowCollector<Any?>, Any?) -> Unit,
    private val flow: t6.g_2,
    context: CoroutineContext,
    capacity: Int,
    overflow: BufferOverflow
) : e_2(context, capacity, overflow) {
    override suspend fun a(producer: s6.v_2) =
        flow.transformLatest { transform(this, it) }.collect { producer.k.a.send(it) }
}

/** The subscription count. */
class x_2(flow: StateFlow<Int>) : t6.FlowAdapter(flow)

object r_2 {
    /** A collector that drops what it gets. */
    @JvmField
    val h: FlowCollector<Any?> = FlowCollector { }
}

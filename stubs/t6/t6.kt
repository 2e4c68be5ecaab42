// Stand-in for kotlinx.coroutines.flow: Flow, a shared flow, sharing strategies and operators, handing on to kotlinx.
package t6

import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.first
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** A flow collected as `b(collector, c)`. */
interface g_2 : Flow<Any?> {
    fun b(collector: FlowCollector<Any?>, c: Continuation<Any?>): Any?

    override suspend fun collect(collector: FlowCollector<Any?>) {
        suspendCoroutineUninterceptedOrReturn<Any?> { b(collector, it) }
    }
}

/** A kotlinx flow as a [g_2]. */
open class FlowAdapter(private val flow: Flow<Any?>) : g_2 {
    override fun b(collector: FlowCollector<Any?>, c: Continuation<Any?>): Any? =
        suspend { flow.collect(collector) }.startCoroutineUninterceptedOrReturn(c)
}

/** A mutable shared flow replaying its last [replay] values; lock on itself to read its buffer state. */
class a0_2(replay: Int) : g_2, FlowCollector<Any?> {
    private val flow = MutableSharedFlow<Any?>(replay)
    private var emitted = 0L

    /** The emitters queued in emit. */
    @JvmField
    var s = 0

    override suspend fun emit(value: Any?) {
        synchronized(this) { s++ }
        try {
            flow.emit(value)
        } finally {
            synchronized(this) {
                s--
                emitted++
            }
        }
    }

    override fun b(collector: FlowCollector<Any?>, c: Continuation<Any?>): Any? =
        suspend { flow.collect(collector) }.startCoroutineUninterceptedOrReturn(c)

    /** The subscription count. */
    fun h(): u6.x_2 = u6.x_2(flow.subscriptionCount)

    /** The index of the oldest buffered value. */
    fun o(): Long = emitted - r

    /** The lowest index a collector still reads. */
    val q: Long get() = o()

    /** The buffer size. */
    val r: Int get() = flow.replayCache.size

    /** Moves the buffer: a replay index at the buffer's end empties the replay cache. */
    fun u(replayIndex: Long, minCollectorIndex: Long, bufferEnd: Long, queueEnd: Long) {
        if (replayIndex >= bufferEnd) flow.resetReplayCache()
    }
}

/** A sharing strategy: any but [e0_2]'s is while-subscribed with stop timeout [a] and replay expiry [b] (ms). */
open class h0_2(@JvmField val a: Long = 0, @JvmField val b: Long = Long.MAX_VALUE)

object e0_2 {
    /** Eagerly */
    @JvmField
    val a = h0_2()

    /** Lazily */
    @JvmField
    val b = h0_2()
}

/** The while-subscribed commands for a subscription count. */
class g0_2(private val started: h0_2, c: Continuation<Any?>?) : suspend (FlowCollector<Any?>, Any?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, count: Any?) {
        if (count as Int > 0) return collector.emit(SharingCommand.START)
        delay(started.a)
        if (started.b > 0) {
            collector.emit(SharingCommand.STOP)
            delay(started.b)
        }
        collector.emit(SharingCommand.STOP_AND_RESET_REPLAY_CACHE)
    }
}

/** dropWhile */
class k_2(flow: g_2, predicate: suspend (Any?) -> Boolean, mask: Int) : FlowAdapter(flow.dropWhile(predicate))

/** mapLatest's transform: emits [action]'s value. */
class p_2(private val action: (Any?, Any?) -> Any?, c: Continuation<Any?>?) : suspend (FlowCollector<Any?>, Any?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, value: Any?) = collector.emit(h6.run(action, value))
}

/** callbackFlow / channelFlow: [k] runs with the producer as receiver. */
class c_2(@JvmField val k: (Any?, Any?) -> Any?) : u6.e_2(EmptyCoroutineContext, Channel.BUFFERED, BufferOverflow.SUSPEND) {
    override suspend fun a(producer: s6.v_2) {
        h6.run(k, producer)
    }
}

object b0_2 {
    /** distinctUntilChanged */
    fun g(flow: g_2): g_2 = FlowAdapter(flow.distinctUntilChanged())

    /** buffer */
    fun d(flow: g_2, capacity: Int): g_2 = FlowAdapter(flow.buffer(capacity))

    /** first value matching [predicate] */
    fun j(flow: g_2, predicate: suspend (Any?) -> Boolean, c: Continuation<Any?>): Any? =
        suspend { flow.first(predicate) }.startCoroutineUninterceptedOrReturn(c)

    /** Emits all from [producer]'s channel, then cancels it when [consume]. */
    fun h(collector: FlowCollector<Any?>, producer: s6.v_2, consume: Boolean, c: Continuation<Any?>): Any? = suspend {
        try {
            for (x in producer.k.a) collector.emit(x)
        } finally {
            if (consume) producer.cancel()
        }
    }.startCoroutineUninterceptedOrReturn(c)
}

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
interface BridgedFlow : Flow<Any?> {
    fun collectWith(collector: FlowCollector<Any?>, c: Continuation<Any?>): Any?

    override suspend fun collect(collector: FlowCollector<Any?>) {
        suspendCoroutineUninterceptedOrReturn<Any?> { collectWith(collector, it) }
    }
}

/** A kotlinx flow as a [BridgedFlow]. */
open class FlowAdapter(private val flow: Flow<Any?>) : BridgedFlow {
    override fun collectWith(collector: FlowCollector<Any?>, c: Continuation<Any?>): Any? =
        suspend { flow.collect(collector) }.startCoroutineUninterceptedOrReturn(c)
}

/** A mutable shared flow replaying its last [replay] values; lock on itself to read its buffer state. */
class SharedFlowImpl(replay: Int) : BridgedFlow, FlowCollector<Any?> {
    private val flow = MutableSharedFlow<Any?>(replay)
    private var emitted = 0L

    /** The emitters queued in emit. */
    @JvmField
    var queueSize = 0

    override suspend fun emit(value: Any?) {
        synchronized(this) { queueSize++ }
        try {
            flow.emit(value)
        } finally {
            synchronized(this) {
                queueSize--
                emitted++
            }
        }
    }

    override fun collectWith(collector: FlowCollector<Any?>, c: Continuation<Any?>): Any? =
        suspend { flow.collect(collector) }.startCoroutineUninterceptedOrReturn(c)

    /** The subscription count. */
    fun subscriptionCount(): u6.SubscriptionCount = u6.SubscriptionCount(flow.subscriptionCount)

    /** The index of the oldest buffered value. */
    fun head(): Long = emitted - bufferSize

    /** The lowest index a collector still reads. */
    val minCollectorIndex: Long get() = head()

    /** The buffer size. */
    val bufferSize: Int get() = flow.replayCache.size

    /** Moves the buffer: a replay index at the buffer's end empties the replay cache. */
    fun updateBuffer(replayIndex: Long, minCollectorIndex: Long, bufferEnd: Long, queueEnd: Long) {
        if (replayIndex >= bufferEnd) flow.resetReplayCache()
    }
}

/** A sharing strategy: any but [SharingStrategies]'s is while-subscribed with [stopTimeout] and [replayExpiration] (ms). */
open class SharingStrategy(@JvmField val stopTimeout: Long = 0, @JvmField val replayExpiration: Long = Long.MAX_VALUE)

object SharingStrategies {
    /** Eagerly */
    @JvmField
    val Eagerly = SharingStrategy()

    /** Lazily */
    @JvmField
    val Lazily = SharingStrategy()
}

/** The while-subscribed commands for a subscription count. */
class WhileSubscribedCommands(private val started: SharingStrategy, c: Continuation<Any?>?) : suspend (FlowCollector<Any?>, Any?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, count: Any?) {
        if (count as Int > 0) return collector.emit(SharingCommand.START)
        delay(started.stopTimeout)
        if (started.replayExpiration > 0) {
            collector.emit(SharingCommand.STOP)
            delay(started.replayExpiration)
        }
        collector.emit(SharingCommand.STOP_AND_RESET_REPLAY_CACHE)
    }
}

/** dropWhile */
class DropWhileFlow(flow: BridgedFlow, predicate: suspend (Any?) -> Boolean, mask: Int) : FlowAdapter(flow.dropWhile(predicate))

/** mapLatest's transform: emits [action]'s value. */
class MapLatestTransform(private val action: (Any?, Any?) -> Any?, c: Continuation<Any?>?) : suspend (FlowCollector<Any?>, Any?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, value: Any?) = collector.emit(h6.run(action, value))
}

/** callbackFlow / channelFlow: [block] runs with the producer as receiver. */
class CallbackFlow(@JvmField val block: (Any?, Any?) -> Any?) : u6.ChannelFlow(EmptyCoroutineContext, Channel.BUFFERED, BufferOverflow.SUSPEND) {
    override suspend fun collectTo(producer: s6.ProducerCoroutine) {
        h6.run(block, producer)
    }
}

object FlowOperators {
    /** distinctUntilChanged */
    fun distinctUntilChanged(flow: BridgedFlow): BridgedFlow = FlowAdapter(flow.distinctUntilChanged())

    /** buffer */
    fun buffer(flow: BridgedFlow, capacity: Int): BridgedFlow = FlowAdapter(flow.buffer(capacity))

    /** first value matching [predicate] */
    fun first(flow: BridgedFlow, predicate: suspend (Any?) -> Boolean, c: Continuation<Any?>): Any? =
        suspend { flow.first(predicate) }.startCoroutineUninterceptedOrReturn(c)

    /** Emits all from [producer]'s channel, then cancels it when [consume]. */
    fun emitAll(collector: FlowCollector<Any?>, producer: s6.ProducerCoroutine, consume: Boolean, c: Continuation<Any?>): Any? = suspend {
        try {
            for (x in producer.channel.channel) collector.emit(x)
        } finally {
            if (consume) producer.cancel()
        }
    }.startCoroutineUninterceptedOrReturn(c)
}

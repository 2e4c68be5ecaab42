/*
 * Tests for coroutine-side SharedSuspendLambda bodies run through h6.run: storing a supplier's
 * result, completing a deferred or a completer from a block, sending to a channel, driving a
 * shared flow by SharingCommand and by sharing strategy, and channel-backed flows. Most blocks
 * call delay(1) first so the body really suspends before producing its value or failure.
 */
package app.background

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref

class CoroutineJobsTest {
    @Test
    fun supplierValueIsStoredInTheReference() = runBlocking {
        val ref = Ref.ObjectRef<Any?>()
        // The supplier is a raw continuation-passing function that starts the suspend lambda
        // directly and returns its value or the suspension marker.
        val supplier = c2.Supplier { c -> suspend { delay(1); "value" }.startCoroutineUninterceptedOrReturn(c) }
        h6.run(SharedSuspendLambda(ref, supplier, null, 1), this)
        assertEquals("value", ref.element)
    }

    @Test
    fun deferredIsCompletedOrFailedByTheBlock() = runBlocking {
        val done = q6.CompletableValue()
        // A block's value completes the deferred, and a thrown exception fails it with that same
        // instance.
        h6.run(SharedSuspendLambda(done, Block { delay(1); 42 }, null), this)
        assertEquals(42, done.deferred.await())
        val failed = q6.CompletableValue()
        val error = IOException("boom")
        h6.run(SharedSuspendLambda(failed, Block { delay(1); throw error }, null), this)
        assertSame(error, failed.deferred.getCompletionExceptionOrNull())
    }

    @Test
    fun sendReturnsTheChannelResult() = runBlocking {
        val channel = s6.ChannelHandle(Channel(1))
        // With capacity 1 the send does not wait, and success is reported as ChannelResult(Unit).
        assertEquals(s6.ChannelResult(Unit), h6.run(SharedSuspendLambda(channel, "x", null, 12), this))
        assertEquals("x", channel.channel.receive())
        val cause = IllegalStateException("closed")
        channel.close(cause, false)
        // After close with a cause, sending returns a ChannelResult wrapping Closed that carries
        // that cause.
        val closed = (h6.run(SharedSuspendLambda(channel, "y", null, 12), this) as s6.ChannelResult).value as s6.Closed
        assertEquals("closed", (closed.cause as IllegalStateException).message)
    }

    @Test
    fun sharingCommandsCollectStopAndResetTheReplayCache() = runBlocking {
        val shared = t6.SharedFlowImpl(2)
        val collect = SharedSuspendLambda(t6.FlowAdapter(flowOf(1, 2, 3)), shared, null, 15)
        val consumer = launch { shared.collect { } }
        yield()
        h6.run(collect, SharingCommand.START)
        // START collects 1, 2, 3 and the replay keeps the last two; STOP below leaves them, and
        // only STOP_AND_RESET_REPLAY_CACHE empties the buffer.
        assertEquals(listOf(2, 3), shared.take(2).toList())
        h6.run(collect, SharingCommand.STOP)
        assertEquals(2, shared.bufferSize)
        h6.run(collect, SharingCommand.STOP_AND_RESET_REPLAY_CACHE)
        assertEquals(0, shared.bufferSize)
        consumer.cancel()
    }

    @Test
    fun sharingStartsEagerlyLazilyAndWhileSubscribed() = runBlocking {
        val eager = t6.SharedFlowImpl(1)
        // Eagerly collects at once, so after the run the buffer already holds the last value, 2.
        h6.run(SharedSuspendLambda(t6.SharingStrategies.Eagerly, t6.FlowAdapter(flowOf(1, 2)), eager, null, 16), this)
        assertEquals(2, eager.first())

        var started = false
        var stopped = false
        val upstream = t6.FlowAdapter(flow {
            started = true
            try {
                emit(7)
                awaitCancellation()
            } finally {
                stopped = true
            }
        })
        val lazy = t6.SharedFlowImpl(1)
        // Launched in its own job so the test can subscribe while it runs; upstream must not start
        // until first() subscribes.
        val lazyJob = launch { h6.run(SharedSuspendLambda(t6.SharingStrategies.Lazily, upstream, lazy, null, 16), this) }
        delay(50)
        assertFalse(started)
        assertEquals(7, lazy.first())
        lazyJob.cancel()

        // Reset because the same upstream is reused.
        started = false
        stopped = false
        val whileSubscribed = t6.SharedFlowImpl(1)
        // SharingStrategy(0, 0) is expected to start upstream on the first subscriber and, once
        // first() returns, stop it and leave the buffer empty.
        val job = launch { h6.run(SharedSuspendLambda(t6.SharingStrategy(0, 0), upstream, whileSubscribed, null, 16), this) }
        delay(50)
        assertFalse(started)
        assertEquals(7, whileSubscribed.first())
        assertTrue(started)
        delay(50)
        assertTrue(stopped)
        assertEquals(0, whileSubscribed.bufferSize)
        job.cancel()
    }

    @Test
    fun channelFlowDeliversEveryValueThroughItsProducer() = runBlocking {
        val flow = t6.CallbackFlow(Block { producer -> for (v in 1..3) (producer as s6.ProducerCoroutine).channel.channel.send(v) })
        // The flow ends when the block returns, so toList gets every sent value in order.
        assertEquals(listOf(1, 2, 3), flow.toList())
    }

    @Test
    fun completerGetsTheValueTheCancellationOrTheFailure() = runBlocking {
        val set = h1.Completer()
        // A value sets the future, a CancellationException cancels it, and any other exception
        // fails it, so get() throws a wrapper whose cause is that same error.
        h6.run(SharedSuspendLambda(Block { delay(1); "v" }, set, null), this)
        assertEquals("v", set.future.get())
        val cancelled = h1.Completer()
        h6.run(SharedSuspendLambda(Block { delay(1); throw CancellationException("stop") }, cancelled, null), this)
        assertTrue(cancelled.future.isCancelled)
        val failed = h1.Completer()
        val error = IOException("boom")
        h6.run(SharedSuspendLambda(Block { delay(1); throw error }, failed, null), this)
        assertSame(error, runCatching { failed.future.get() }.exceptionOrNull()!!.cause)
        Unit
    }
}

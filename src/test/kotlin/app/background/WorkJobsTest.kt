/*
 * Robolectric tests run WorkerWrapper through SharedSuspendLambda body 0 and network constraint
 * tracking through body 4. Worker tests cover results, failures, cancellation and foreground info
 * for expedited work. Tracking tests call the shadow ConnectivityManager's callbacks by hand and
 * read the states from a channel. SharedNetworkCallback is one object for the whole process, so
 * each tracking test cancels its jobs and waits, letting the last unregister clear its requests
 * and state.
 */
package app.background

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.NetworkCapabilities.NET_CAPABILITY_NOT_METERED
import android.net.NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING
import android.net.NetworkCapabilities.NET_CAPABILITY_TEMPORARILY_NOT_METERED
import android.net.NetworkCapabilities.TRANSPORT_CELLULAR
import android.net.NetworkRequest
import android.os.Build
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.util.ReflectionHelpers
import java.io.IOException
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class WorkJobsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val manager = context.getSystemService(ConnectivityManager::class.java)!!
    private val network = ShadowNetwork.newInstance(1)
    /**
     * ConstraintsMet has a private constructor, so this single instance is what every met state
     * sent by the stubs equals.
     */
    private val met = d3.ConstraintsMet.INSTANCE
    /**
     * ConstraintsNotMet is a data class, so equality compares only reason, which must match the
     * STOP_REASON_CONSTRAINT_CONNECTIVITY the stubs send.
     */
    private val notMet = d3.ConstraintsNotMet(7)

    /**
     * startWork returns the future it was given and foregroundInfo wraps info in a finished
     * future, so each test fixes both in advance.
     */
    class Worker(private val result: ListenableFuture<Any?>, private val info: Any?) : z2.ListenableWorker() {
        override fun startWork() = result

        override fun foregroundInfo(): ListenableFuture<Any?> = Futures.immediateFuture(info)
    }

    private fun <T> belowSdk(sdk: Int, block: () -> T): T {
        val saved = Build.VERSION.SDK_INT
        // Sets SDK_INT one below sdk, so belowSdk(31) runs the block at 30 and belowSdk(30) at 29.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk - 1)
        try {
            return block()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", saved)
        }
    }

    /**
     * runBlocking returns what body 0 returns or rethrows its failure; the executor runs each task
     * at once on the calling thread.
     */
    private fun runWorker(worker: Worker, expedited: Boolean, updater: i3.ForegroundUpdater) = runBlocking {
        val wrapper = WorkerWrapper(h3.WorkSpec("Worker", expedited), context, b3.Holder(Executor { it.run() }))
        h6.run(SharedSuspendLambda(wrapper, worker, updater, null, 0), this)
    }

    /** Tracks [spec] through body 4; its states go to the returned channel. */
    private fun CoroutineScope.track(spec: h3.WorkSpec, cm: ConnectivityManager = manager, timeout: Long = 60_000): Pair<Channel<Any>, kotlinx.coroutines.Job> {
        // Unlimited capacity lets trySend from a callback succeed without suspending while the
        // channel is open.
        val states = Channel<Any>(Channel.UNLIMITED)
        // The 60 s default keeps the timeout from sending not met unless a test passes a short
        // one.
        val tracker = d3.WorkConstraintsTracker(d3.NetworkRequestConstraintController(cm, timeout))
        val job = launch { h6.run(SharedSuspendLambda(tracker, spec, d3.ConstraintsListener { _, state -> states.trySend(state) }, null, 4), this) }
        return states to job
    }

    private fun spec(type: z2.NetworkType) = h3.WorkSpec("Worker", false, z2.Constraints(type))

    /**
     * Waits at most 5 s, so a missing state fails the test instead of hanging it.
     */
    private suspend fun Channel<Any>.next() = withTimeout(5_000) { receive() }

    private fun capabilities(vararg capabilities: Int) = ShadowNetworkCapabilities.newInstance().also { caps ->
        for (capability in capabilities) shadowOf(caps).addCapability(capability)
    }

    @Test
    fun workerResultIsReturnedAndItsFailureRethrown() {
        // Throws if called, proving that work that is not expedited never reaches the updater.
        val noUpdate = i3.ForegroundUpdater { _, _ -> throw AssertionError("not expedited") }
        assertEquals("done", runWorker(Worker(Futures.immediateFuture("done"), null), false, noUpdate))
        val failure = runCatching {
            runWorker(Worker(Futures.immediateFailedFuture(IOException("broke")), null), false, noUpdate)
        }.exceptionOrNull()
        assertEquals("broke", (failure as IOException).message)
    }

    @Test
    fun cancelledWaitCancelsTheFutureAndStopsTheWorker() = runBlocking {
        val future = SettableFuture.create<Any?>()
        val worker = Worker(future, null)
        val wrapper = WorkerWrapper(h3.WorkSpec("Worker"), context, b3.Holder(null))
        val job = launch { h6.run(SharedSuspendLambda(wrapper, worker, i3.ForegroundUpdater { _, _ -> future }, null, 0), this) }
        // Lets the wrapper suspend on the unfinished future before the job is cancelled.
        delay(100)
        job.cancel()
        job.join()
        assertTrue(future.isCancelled && worker.stopped)
    }

    @Test
    fun expeditedWorkBelowSdk31HandsItsForegroundInfoToTheUpdater() = belowSdk(31) {
        val updates = ArrayList<Any>()
        val updater = i3.ForegroundUpdater { _, info -> updates.add(info); Futures.immediateFuture(null) }
        assertEquals("done", runWorker(Worker(Futures.immediateFuture("done"), "info"), true, updater))
        assertEquals(listOf<Any>("info"), updates)
        // With null info the pre-start step throws IllegalStateException before calling the
        // updater, so updates keeps one entry.
        val failure = runCatching { runWorker(Worker(Futures.immediateFuture("done"), null), true, updater) }
        assertTrue(failure.exceptionOrNull() is IllegalStateException)
        assertEquals(1, updates.size)
    }

    @Test
    fun workSpecStatesFollowTheNetwork() = runBlocking {
        val (states, job) = track(spec(z2.NetworkType.CONNECTED))
        // Gives tracking time to register the shared callback before the test looks it up.
        delay(100)
        val callback = shadowOf(manager).networkCallbacks.single()
        // These are exactly the request's own capabilities, so canBeSatisfiedBy holds; update
        // sends nothing until the blocked status is also known.
        callback.onCapabilitiesChanged(network, capabilities(*d3.SharedNetworkCallback.requests.values.single().capabilities))
        callback.onBlockedStatusChanged(network, false)
        assertEquals(met, states.next())
        callback.onBlockedStatusChanged(network, true)
        assertEquals(notMet, states.next())
        callback.onBlockedStatusChanged(network, false)
        assertEquals(met, states.next())
        // onLost clears the capabilities, and the test expects not met.
        callback.onLost(network)
        assertEquals(notMet, states.next())

        // A second tracker joins the registered callback and is expected to get not met from the
        // state already held.
        val (second, secondJob) = track(spec(z2.NetworkType.CONNECTED))
        delay(100)
        assertEquals(notMet, second.next())
        job.cancel()
        delay(100)
        assertEquals(1, shadowOf(manager).networkCallbacks.size)
        secondJob.cancel()
        delay(100)
        assertTrue(shadowOf(manager).networkCallbacks.isEmpty())
        // The last unregister resets the shared state, so later tests start with the capabilities
        // unknown.
        assertFalse(d3.SharedNetworkCallback.capabilitiesKnown)
    }

    @Test
    fun silentNetworkTimesOutAsNotMet() = runBlocking {
        // With no callback event, the 10 ms timeout sends not met.
        val (states, job) = track(spec(z2.NetworkType.CONNECTED), timeout = 10)
        assertEquals(notMet, states.next())
        job.cancel()
    }

    @Test
    fun eachNetworkTypeAsksForItsCapabilities() = runBlocking {
        val expected = mapOf(
            z2.NetworkType.UNMETERED to NET_CAPABILITY_NOT_METERED,
            z2.NetworkType.NOT_ROAMING to NET_CAPABILITY_NOT_ROAMING,
            z2.NetworkType.TEMPORARILY_UNMETERED to NET_CAPABILITY_TEMPORARILY_NOT_METERED
        )
        for ((type, capability) in expected) {
            val (_, job) = track(spec(type))
            delay(100)
            val request: NetworkRequest = d3.SharedNetworkCallback.requests.values.single()
            assertTrue(request.hasCapability(NET_CAPABILITY_INTERNET) && request.hasCapability(capability))
            job.cancel()
            // Waits for the unregister, so the next pass finds a single request.
            delay(100)
        }
        val (_, job) = track(spec(z2.NetworkType.METERED))
        delay(100)
        assertTrue(d3.SharedNetworkCallback.requests.values.single().hasTransport(TRANSPORT_CELLULAR))
        job.cancel()
        delay(100)

        val (states, notRequired) = track(spec(z2.NetworkType.NOT_REQUIRED))
        // Tracking with no network requirement ends by itself, sending no state and registering no
        // callback.
        notRequired.join()
        assertTrue(states.isEmpty && shadowOf(manager).networkCallbacks.isEmpty())
    }

    @Test
    fun belowSdk30EachRequestHasItsOwnCallback() = belowSdk(30) {
        runBlocking {
            val (states, job) = track(spec(z2.NetworkType.CONNECTED))
            delay(100)
            val callback = shadowOf(manager).networkCallbacks.single()
            // Below SDK 30 each tracker is expected to have its own callback: available gives met,
            // and lost gives not met.
            callback.onAvailable(network)
            assertEquals(met, states.next())
            callback.onLost(network)
            assertEquals(notMet, states.next())
            job.cancel()
            delay(100)
            assertTrue(shadowOf(manager).networkCallbacks.isEmpty())

            // Builds a manager on the real one's mService field whose registerNetworkCallback
            // always throws TooManyRequestsException.
            val full = object : ConnectivityManager(context, ReflectionHelpers.getField(manager, "mService")) {
                override fun registerNetworkCallback(request: NetworkRequest, callback: NetworkCallback) =
                    throw TooManyRequestsException()
            }
            val (rejected, rejectedJob) = track(spec(z2.NetworkType.CONNECTED), full)
            // A rejected registration is expected to come out as not met, not as an exception.
            assertEquals(notMet, rejected.next())
            rejectedJob.cancel()
        }
    }
}

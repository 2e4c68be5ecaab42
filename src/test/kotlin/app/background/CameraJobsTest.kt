/*
 * Robolectric tests for camera-side SharedSuspendLambda bodies, each built from the state it acts
 * on plus a trailing integer and run through h6.run, after which the test checks that state or the
 * returned value. The shadowed CameraManager gets a single camera, id "0", when the test object is
 * built.
 */
package app.background

import android.content.Context
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import java.io.IOException
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class CameraJobsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Registering camera "0" is what lets the presence query report ["0"] and lets opening "0"
     * succeed.
     */
    private val cameras = context.getSystemService(CameraManager::class.java)!!.also {
        shadowOf(it).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
    }

    /**
     * The new Job is a child of the test's job, so runBlocking would wait on it forever unless the
     * test cancels this scope, and cancelling it stops only what was launched in it.
     */
    private fun CoroutineScope.childScope() = CoroutineScope(coroutineContext + Job(coroutineContext[Job]))

    @Test
    fun presenceIgnoresWhileStoppedQueriesFirstAndPublishesLater() = runBlocking<Unit> {
        val source = i.PresenceSource(cameras)
        val firstRun = Ref.BooleanRef().apply { element = true }
        val body = SharedSuspendLambda(source, firstRun, null, 5)
        h6.run(body, listOf("9"))
        assertTrue(firstRun.element)
        assertEquals(emptyList<Any>(), source.ids)
        source.monitoring.set(true)
        // While monitoring was off the run changed nothing; the first run with it on queries the
        // camera manager instead of the given list, so ids become ["0"] rather than ["9"], and
        // later runs publish the list they are given.
        h6.run(body, listOf("9"))
        assertFalse(firstRun.element)
        assertEquals(listOf("0"), source.ids)
        h6.run(body, listOf("1", "2"))
        assertEquals(listOf("1", "2"), source.ids)
    }

    @Test
    fun parametersAreAppliedByPriority() = runBlocking<Unit> {
        val owner = n.ControlOwner()
        assertEquals(mapOf("a" to 1), h6.run(SharedSuspendLambda(owner, null, mapOf("a" to 1), d0.OptionPriority.ALWAYS_OVERRIDE, 6), this))
        val optional = mapOf("a" to 9, "b" to 2)
        // OPTIONAL values only fill missing keys: "a" keeps 1 from the ALWAYS_OVERRIDE run and
        // only "b" is added.
        assertEquals(mapOf("a" to 1, "b" to 2), h6.run(SharedSuspendLambda(owner, null, optional, d0.OptionPriority.OPTIONAL, 6), this))
    }

    @Test
    fun parametersOfATypeAreUpdated() = runBlocking<Unit> {
        val owner = n.ControlOwner()
        h6.run(SharedSuspendLambda(owner, null, n.RequestType.DEFAULT, mapOf("a" to 1, "b" to 2), 7), this)
        // Updating the same request type merges by key: "a" becomes 3 and "b" keeps 2.
        assertEquals(mapOf("a" to 3, "b" to 2), h6.run(SharedSuspendLambda(owner, null, n.RequestType.DEFAULT, mapOf("a" to 3), 7), this))
    }

    @Test
    fun resetFailsEveryPendingCaptureRequest() = runBlocking<Unit> {
        val requests = n.CaptureRequests()
        val pending = listOf(n.CaptureRequest("a"), n.CaptureRequest("b"))
        requests.queue.addAll(pending)
        h6.run(SharedSuspendLambda(requests, null, 8), this)
        assertTrue(requests.queue.isEmpty())
        // Every queued request must be failed with a CaptureException of code 3, and a second
        // reset on the empty queue must not throw.
        for (request in pending) assertEquals(3, (request.result.deferred.getCompletionExceptionOrNull() as x.CaptureException).code)
        h6.run(SharedSuspendLambda(requests, null, 8), this)
    }

    @Test
    fun shutdownAwaitsEachCameraThenClosesAll() = runBlocking<Unit> {
        val queueScope = childScope()
        val open = r.Camera("1")
        val manager = r.DeviceManager(queueScope, listOf(open))
        val backend = r.CameraBackend(manager)
        backend.cameras.add(r.Camera("0").apply { closed.complete(Unit) })
        // One camera is already closed and one failed to close; shutdown is still expected to
        // complete and to close camera "1" held by the device manager.
        backend.cameras.add(r.Camera("2").apply { closed.completeExceptionally(IOException("stuck")) })
        h6.run(SharedSuspendLambda(backend, null, 9), this)
        assertTrue(manager.shutdown.signal.completion.deferred.isCompleted && open.closed.deferred.isCompleted)
        queueScope.cancel()
    }

    @Test
    fun flowValuesReachTheReceiverWithTheCameraId() = runBlocking<Unit> {
        val flow = t6.CallbackFlow(Block { producer -> for (v in 1..2) (producer as s6.ProducerCoroutine).channel.channel.send(v) })
        val received = ArrayList<Pair<String, Any?>>()
        // Each value the flow sends arrives paired with the camera id "0" given to the body, in
        // send order.
        h6.run(SharedSuspendLambda(b3.Holder(flow), "0", r.CameraValueReceiver { id, value -> received.add(id to value) }, null, 10), this)
        assertEquals(listOf("0" to 1, "0" to 2), received)
    }

    @Test
    fun openingTellsTheCallbackOnlyOfCameraErrors() = runBlocking<Unit> {
        val handler = Handler(Looper.getMainLooper())
        suspend fun open(opener: l0.CameraOpener, id: String) =
            r.CameraStateCallback().also { h6.run(SharedSuspendLambda(r.OpenerHolder(opener), id, it, null, 11), this) }
        val opened = open(l0.CameraOpener(cameras, handler), "0")
        // Idling the main looper runs what was posted to the handler, after which the callback
        // should hold the opened device.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(opened.device)
        // A failure for unknown camera "9" must not reach the callback, while a
        // CameraAccessException from openCamera is recorded with its reason code.
        assertNull(open(l0.CameraOpener(cameras, handler), "9").lastError)
        val inUse = object : l0.CameraOpener(cameras, handler) {
            override fun openCamera(cameraId: String, callback: CameraDevice.StateCallback) =
                throw CameraAccessException(CameraAccessException.CAMERA_IN_USE)
        }
        assertEquals(CameraAccessException.CAMERA_IN_USE, open(inUse, "0").lastError!!.code.value)
    }

    @Test
    fun queueProcessesOneAtATimePrunesAndHandsBackTheRest() = runBlocking<Unit> {
        val processed = ArrayList<Any?>()
        val handedBack = ArrayList<Any?>()
        val gate = Channel<Unit>()
        val queueScope = childScope()
        // Pruning keeps only the newest two waiting items, and processing blocks on the rendezvous
        // gate until the test sends to it.
        val queue = a5.PruningProcessingQueue(queueScope, { while (it.size > 2) it.removeAt(0) }, { processed.add(it); gate.receive() }, { handedBack.addAll(it) })
        for (item in 1..4) queue.newItems.trySend(item)
        delay(100)
        // Item 1 is taken at once and blocks on the gate while 2, 3 and 4 wait.
        assertEquals(listOf<Any?>(1), processed)
        gate.send(Unit)
        delay(100)
        // After the gate opens 3 comes next, so 2 was pruned; 3 then blocks again.
        assertEquals(listOf<Any?>(1, 3), processed)
        queueScope.cancel()
        delay(100)
        // Cancelling the scope hands back the item still waiting, 4.
        assertEquals(listOf<Any?>(4), handedBack)
    }
}

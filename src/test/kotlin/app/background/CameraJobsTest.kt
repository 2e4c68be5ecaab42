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
    private val cameras = context.getSystemService(CameraManager::class.java)!!.also {
        shadowOf(it).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
    }

    private fun CoroutineScope.childScope() = CoroutineScope(coroutineContext + Job(coroutineContext[Job]))

    @Test
    fun presenceIgnoresWhileStoppedQueriesFirstAndPublishesLater() = runBlocking<Unit> {
        val source = i.h0_2(cameras)
        val firstRun = Ref.BooleanRef().apply { element = true }
        val body = SharedSuspendLambda(source, firstRun, null, 5)
        h6.run(body, listOf("9"))
        assertTrue(firstRun.element)
        assertEquals(emptyList<Any>(), source.ids)
        source.o.set(true)
        h6.run(body, listOf("9"))
        assertFalse(firstRun.element)
        assertEquals(listOf("0"), source.ids)
        h6.run(body, listOf("1", "2"))
        assertEquals(listOf("1", "2"), source.ids)
    }

    @Test
    fun parametersAreAppliedByPriority() = runBlocking<Unit> {
        val owner = n.c1_2()
        assertEquals(mapOf("a" to 1), h6.run(SharedSuspendLambda(owner, null, mapOf("a" to 1), d0.v0_2.ALWAYS_OVERRIDE, 6), this))
        val optional = mapOf("a" to 9, "b" to 2)
        assertEquals(mapOf("a" to 1, "b" to 2), h6.run(SharedSuspendLambda(owner, null, optional, d0.v0_2.OPTIONAL, 6), this))
    }

    @Test
    fun parametersOfATypeAreUpdated() = runBlocking<Unit> {
        val owner = n.c1_2()
        h6.run(SharedSuspendLambda(owner, null, n.b_2.DEFAULT, mapOf("a" to 1, "b" to 2), 7), this)
        assertEquals(mapOf("a" to 3, "b" to 2), h6.run(SharedSuspendLambda(owner, null, n.b_2.DEFAULT, mapOf("a" to 3), 7), this))
    }

    @Test
    fun resetFailsEveryPendingCaptureRequest() = runBlocking<Unit> {
        val requests = n.f2_2()
        val pending = listOf(n.b2_2("a"), n.b2_2("b"))
        requests.e.addAll(pending)
        h6.run(SharedSuspendLambda(requests, null, 8), this)
        assertTrue(requests.e.isEmpty())
        for (request in pending) assertEquals(3, (request.d.deferred.getCompletionExceptionOrNull() as x.x0_2).a)
        h6.run(SharedSuspendLambda(requests, null, 8), this)
    }

    @Test
    fun shutdownAwaitsEachCameraThenClosesAll() = runBlocking<Unit> {
        val queueScope = childScope()
        val open = r.i0_2("1")
        val manager = r.e3_2(queueScope, listOf(open))
        val backend = r.a0_2(manager)
        backend.g.add(r.i0_2("0").apply { a.complete(Unit) })
        backend.g.add(r.i0_2("2").apply { a.completeExceptionally(IOException("stuck")) })
        h6.run(SharedSuspendLambda(backend, null, 9), this)
        assertTrue(manager.a.a.o.deferred.isCompleted && open.a.deferred.isCompleted)
        queueScope.cancel()
    }

    @Test
    fun flowValuesReachTheReceiverWithTheCameraId() = runBlocking<Unit> {
        val flow = t6.CallbackFlow(Block { producer -> for (v in 1..2) (producer as s6.ProducerCoroutine).channel.channel.send(v) })
        val received = ArrayList<Pair<String, Any?>>()
        h6.run(SharedSuspendLambda(b3.Holder(flow), "0", r.d0_2 { id, value -> received.add(id to value) }, null, 10), this)
        assertEquals(listOf("0" to 1, "0" to 2), received)
    }

    @Test
    fun openingTellsTheCallbackOnlyOfCameraErrors() = runBlocking<Unit> {
        val handler = Handler(Looper.getMainLooper())
        suspend fun open(opener: l0.a_2, id: String) =
            r.j_2().also { h6.run(SharedSuspendLambda(r.v1_2(opener), id, it, null, 11), this) }
        val opened = open(l0.a_2(cameras, handler), "0")
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(opened.a)
        assertNull(open(l0.a_2(cameras, handler), "9").c)
        val inUse = object : l0.a_2(cameras, handler) {
            override fun m(cameraId: String, callback: CameraDevice.StateCallback) =
                throw CameraAccessException(CameraAccessException.CAMERA_IN_USE)
        }
        assertEquals(CameraAccessException.CAMERA_IN_USE, open(inUse, "0").c!!.b.a)
    }

    @Test
    fun queueProcessesOneAtATimePrunesAndHandsBackTheRest() = runBlocking<Unit> {
        val processed = ArrayList<Any?>()
        val handedBack = ArrayList<Any?>()
        val gate = Channel<Unit>()
        val queueScope = childScope()
        val queue = a5.d_2(queueScope, { while (it.size > 2) it.removeAt(0) }, { processed.add(it); gate.receive() }, { handedBack.addAll(it) })
        for (item in 1..4) queue.e.trySend(item)
        delay(100)
        assertEquals(listOf<Any?>(1), processed)
        gate.send(Unit)
        delay(100)
        assertEquals(listOf<Any?>(1, 3), processed)
        queueScope.cancel()
        delay(100)
        assertEquals(listOf<Any?>(4), handedBack)
    }
}

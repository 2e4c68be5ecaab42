// Stand-in for a camera pipeline's backend, device manager and camera open records, and two flow predicates.
package r

import android.hardware.camera2.CameraDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingCommand
import kotlin.coroutines.Continuation
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** Id 4: the command is not START. */
class a_2(arity: Int, c: Continuation<Any?>?, id: Int) : suspend (Any?) -> Boolean {
    override suspend fun invoke(command: Any?) = command != SharingCommand.START
}

/** Id 1: the count is above 0. */
class t1_2(arity: Int, c: Continuation<Any?>?, id: Int) : suspend (Any?) -> Boolean {
    override suspend fun invoke(count: Any?) = count as Int > 0
}

/** One camera: [a] completes when it has closed, or fails when closing failed. */
class i0_2(@JvmField val id: String) {
    @JvmField
    val a = q6.CompletableValue()

    /** Awaits this camera's closing: true once closed, false if closing failed. */
    fun c(c: Continuation<Any?>): Any? = suspend {
        try {
            a.deferred.await()
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            false
        }
    }.startCoroutineUninterceptedOrReturn(c)

    override fun toString() = "Camera($id)"
}

/** The shutdown signal [o], completed at shutdown. */
class ShutdownSignal {
    @JvmField
    val o = q6.CompletableValue()
}

class ShutdownHolder {
    @JvmField
    val a = ShutdownSignal()
}

/** A close-all request: [a] completes when the cameras are closed. */
class g3_2 {
    @JvmField
    val a = q6.DeferredValue()
}

/** The device manager: its queue [e] closes [cameras] for each close-all request. */
class e3_2(scope: CoroutineScope, private val cameras: List<i0_2>) {
    @JvmField
    val a = ShutdownHolder()

    @JvmField
    val e = a5.d_2(scope, {}, { request ->
        for (camera in cameras) camera.a.complete(Unit)
        (request as g3_2).a.complete(Unit)
    }, { rest -> for (request in rest) (request as g3_2).a.complete(Unit) })
}

/** The camera backend: device manager [d], lock [f] and the cameras [g] being closed. */
class a0_2(@JvmField val d: e3_2) {
    @JvmField
    val f = Any()

    @JvmField
    val g = ArrayList<i0_2>()
}

/** Receives each (camera id, value). */
fun interface d0_2 {
    fun a(cameraId: String, value: Any?)
}

/** Holds the camera opener [h]. */
class v1_2(@JvmField val h: Any?)

enum class i2_2 { CAMERA2_EXCEPTION }

/** A camera error: its kind [a], code [b] and cause [c]. */
class i_2(@JvmField val a: i2_2, @JvmField val b: q.i_2, @JvmField val c: Throwable?, mask: Int)

/** A camera state callback keeping the opened device [a] and the last error [c]. */
open class j_2 : CameraDevice.StateCallback() {
    @Volatile
    @JvmField
    var a: CameraDevice? = null

    @Volatile
    @JvmField
    var c: i_2? = null

    override fun onOpened(camera: CameraDevice) {
        a = camera
    }

    override fun onDisconnected(camera: CameraDevice) {
        camera.close()
        a = null
    }

    override fun onError(camera: CameraDevice, error: Int) = onDisconnected(camera)

    /** Records [error] for [device]. */
    fun b(device: CameraDevice?, error: i_2) {
        c = error
    }
}

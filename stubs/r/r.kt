// Stand-in for a camera pipeline's backend, device manager and camera open records, and two flow predicates.
package r

import android.hardware.camera2.CameraDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingCommand
import kotlin.coroutines.Continuation
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** Id 4: the command is not START. */
class IsNotStart(arity: Int, c: Continuation<Any?>?, id: Int) : suspend (Any?) -> Boolean {
    override suspend fun invoke(command: Any?) = command != SharingCommand.START
}

/** Id 1: the count is above 0. */
class HasSubscribers(arity: Int, c: Continuation<Any?>?, id: Int) : suspend (Any?) -> Boolean {
    override suspend fun invoke(count: Any?) = count as Int > 0
}

/** One camera: [closed] completes when it has closed, or fails when closing failed. */
class Camera(@JvmField val id: String) {
    @JvmField
    val closed = q6.CompletableValue()

    /** Awaits this camera's closing: true once closed, false if closing failed. */
    fun awaitClosed(c: Continuation<Any?>): Any? = suspend {
        try {
            closed.deferred.await()
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            false
        }
    }.startCoroutineUninterceptedOrReturn(c)

    override fun toString() = "Camera($id)"
}

/** The shutdown signal: [completion] is completed at shutdown. */
class ShutdownSignal {
    @JvmField
    val completion = q6.CompletableValue()
}

class ShutdownHolder {
    @JvmField
    val signal = ShutdownSignal()
}

/** A close-all request: [done] completes when the cameras are closed. */
class CloseAllRequest {
    @JvmField
    val done = q6.DeferredValue()
}

/** The device manager: its [queue] closes [cameras] for each close-all request. */
class DeviceManager(scope: CoroutineScope, private val cameras: List<Camera>) {
    @JvmField
    val shutdown = ShutdownHolder()

    @JvmField
    val queue = a5.PruningProcessingQueue(scope, {}, { request ->
        for (camera in cameras) camera.closed.complete(Unit)
        (request as CloseAllRequest).done.complete(Unit)
    }, { rest -> for (request in rest) (request as CloseAllRequest).done.complete(Unit) })
}

/** The camera backend: its [deviceManager], [lock] and the [cameras] being closed. */
class CameraBackend(@JvmField val deviceManager: DeviceManager) {
    @JvmField
    val lock = Any()

    @JvmField
    val cameras = ArrayList<Camera>()
}

/** Receives each (camera id, value). */
fun interface CameraValueReceiver {
    fun receive(cameraId: String, value: Any?)
}

/** Holds the camera [opener]. */
class OpenerHolder(@JvmField val opener: Any?)

enum class ErrorKind { CAMERA2_EXCEPTION }

/** A camera error: its [kind], [code] and [cause]. */
class CameraError(@JvmField val kind: ErrorKind, @JvmField val code: q.ErrorCode, @JvmField val cause: Throwable?, mask: Int)

/** A camera state callback keeping the opened [device] and the [lastError]. */
open class CameraStateCallback : CameraDevice.StateCallback() {
    @Volatile
    @JvmField
    var device: CameraDevice? = null

    @Volatile
    @JvmField
    var lastError: CameraError? = null

    override fun onOpened(camera: CameraDevice) {
        device = camera
    }

    override fun onDisconnected(camera: CameraDevice) {
        camera.close()
        device = null
    }

    override fun onError(camera: CameraDevice, error: Int) = onDisconnected(camera)

    /** Records [error] for [device]. */
    fun recordError(device: CameraDevice?, error: CameraError) {
        lastError = error
    }
}

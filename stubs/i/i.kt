// Stand-in for kotlinx.coroutines' awaitClose, a camera presence source and a select block.
package i

import android.hardware.camera2.CameraManager
import android.util.Log
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

object Producers {
    /** awaitClose: suspends until the producer's channel closes or the producer is cancelled, then runs [action]. */
    fun awaitClose(producer: s6.ProducerCoroutine, action: () -> Unit, c: Continuation<Any?>): Any? = suspend {
        try {
            suspendCancellableCoroutine { cont -> producer.channel.channel.invokeOnClose { cont.resume(Unit) } }
        } finally {
            action()
        }
    }.startCoroutineUninterceptedOrReturn(c)
}

/** Clears [current] when the running job ends. */
class ClearCurrentJob(private val current: Ref.ObjectRef<Any?>, c: Continuation<Any?>?, id: Int) : (Any?, Any?) -> Any? {
    override fun invoke(receiver: Any?, completion: Any?): Any? {
        current.element = null
        return Unit
    }
}

/** The source of the camera ids present, read from Android's CameraManager. */
class PresenceSource(private val manager: CameraManager) {
    /** Whether monitoring runs. */
    @JvmField
    val monitoring = AtomicBoolean(false)

    @Volatile
    var ids: List<*> = emptyList<Any>()
        private set

    @Volatile
    var error: Throwable? = null
        private set

    /** Publishes a camera-id set, or the error that kept it from being read. */
    fun publish(ids: List<*>, error: Throwable?) {
        this.ids = ids
        this.error = error
        Log.d("PipePresenceSrc", "Published camera set: $ids")
    }

    /** A fresh query of CameraManager's camera ids, published and returned as a future. */
    fun query(): ListenableFuture<Any?> = try {
        val fresh = manager.cameraIdList.toList()
        publish(fresh, null)
        Futures.immediateFuture(fresh)
    } catch (e: Exception) {
        publish(emptyList<Any>(), e)
        Futures.immediateFailedFuture(e)
    }
}

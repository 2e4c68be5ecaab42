// Stand-in for WorkManager's ListenableWorker, Logger, Constraints and NetworkType.
package z2

import android.net.NetworkRequest
import android.util.Log
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

/** A worker: [d] starts its work. */
abstract class v_2 {
    @Volatile
    var stopped = false
        private set

    /** Starts the work; the future holds its result. */
    abstract fun d(): ListenableFuture<Any?>

    /** The info to run in the foreground with, or null when the worker has none. */
    open fun foregroundInfo(): ListenableFuture<Any?> = Futures.immediateFuture(null)

    fun stop() {
        stopped = true
    }
}

object w_2 {
    fun e(): w_2 = this

    fun a(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun b(tag: String, msg: String, e: Throwable) {
        Log.e(tag, msg, e)
    }
}

enum class x_2 { NOT_REQUIRED, CONNECTED, UNMETERED, NOT_ROAMING, METERED, TEMPORARILY_UNMETERED }

/** Constraints: network type [a], or an explicit request. */
class e_2(@JvmField val a: x_2, private val request: NetworkRequest? = null) {
    fun a(): NetworkRequest? = request
}

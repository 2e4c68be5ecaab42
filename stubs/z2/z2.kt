// Stand-in for WorkManager's ListenableWorker, Logger, Constraints and NetworkType.
package z2

import android.net.NetworkRequest
import android.util.Log
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

/** A worker: [startWork] starts its work. */
abstract class ListenableWorker {
    @Volatile
    var stopped = false
        private set

    /** Starts the work; the future holds its result. */
    abstract fun startWork(): ListenableFuture<Any?>

    /** The info to run in the foreground with, or null when the worker has none. */
    open fun foregroundInfo(): ListenableFuture<Any?> = Futures.immediateFuture(null)

    fun stop() {
        stopped = true
    }
}

object Logger {
    fun get(): Logger = this

    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun error(tag: String, msg: String, e: Throwable) {
        Log.e(tag, msg, e)
    }
}

enum class NetworkType { NOT_REQUIRED, CONNECTED, UNMETERED, NOT_ROAMING, METERED, TEMPORARILY_UNMETERED }

/** Constraints: [requiredNetworkType], or an explicit request. */
class Constraints(@JvmField val requiredNetworkType: NetworkType, private val request: NetworkRequest? = null) {
    fun requiredNetworkRequest(): NetworkRequest? = request
}

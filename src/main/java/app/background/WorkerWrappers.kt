package app.background

import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.guava.await
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

object WorkerWrappers {
    @JvmField
    val TAG = "WorkerWrapper"

    /** Awaits the worker's [future]; its failure is rethrown, and a cancelled wait cancels it and stops the worker. */
    fun await(future: ListenableFuture<Any?>, worker: z2.ListenableWorker, c: Continuation<Any?>): Any? = suspend {
        try {
            future.await()
        } catch (e: CancellationException) {
            future.cancel(false)
            worker.stop()
            throw e
        }
    }.startCoroutineUninterceptedOrReturn(c)
}

package app.background

import kotlinx.coroutines.guava.await
import java.util.concurrent.CancellationException
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

object o0_2 {
    @JvmField
    val a = "WorkerWrapper"

    /** Awaits the worker's [future]; its failure is rethrown, and a cancelled wait cancels it and stops the worker. */
    fun a(future: h1.l_2, worker: z2.v_2, c: y5.c_2): Any? = suspend {
        try {
            future.await()
        } catch (e: CancellationException) {
            future.cancel(false)
            worker.stop()
            throw e
        }
    }.startCoroutineUninterceptedOrReturn(c)
}

// Stand-in for kotlinx.coroutines.channels: a channel, its results and a producer coroutine.
package s6

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

interface x_2 {
    /** send */
    fun e(x: Any?, c: Continuation<Any?>): Any?
}

/** A failed channel result. */
open class p_2

/** A closed channel result with the cause. */
class o_2(@JvmField val a: Throwable?) : p_2()

/** A channel result box. */
data class q_2(@JvmField val a: Any?)

class j_2(@JvmField val a: Channel<Any?>) : x_2 {
    override fun e(x: Any?, c: Continuation<Any?>): Any? = suspend { a.send(x) }.startCoroutineUninterceptedOrReturn(c)

    /** trySend: Unit, or a failed result. */
    fun h(x: Any?): Any {
        val result = a.trySend(x)
        return if (result.isSuccess) Unit else if (result.isClosed) o_2(result.exceptionOrNull()) else p_2()
    }

    fun s() = a.onReceive

    fun m(cause: Throwable?, cancel: Boolean): Boolean {
        if (!cancel) return a.close(cause)
        a.cancel(cause as? CancellationException ?: CancellationException(null, cause))
        return true
    }
}

/** A producer coroutine: a scope whose block sends into [k], which closes when the block ends. */
class v_2(ctx: CoroutineContext, @JvmField val k: j_2) : CoroutineScope, x_2 {
    private val job = Job(ctx[Job])

    override val coroutineContext: CoroutineContext = ctx + job

    override fun e(x: Any?, c: Continuation<Any?>): Any? = k.e(x, c)

    fun h0(start: CoroutineStart, receiver: Any?, block: (Any?, Any?) -> Any?) {
        launch(start = start) {
            try {
                h6.run(block, receiver)
            } catch (e: Throwable) {
                k.m(e, false)
                throw e
            }
            k.m(null, false)
        }
        job.complete()
    }
}

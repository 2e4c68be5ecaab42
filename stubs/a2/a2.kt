// Stand-in for merged suspend lambdas of the work, camera and flow libraries.
package a2

import android.app.job.JobParameters
import android.content.Context
import kotlinx.coroutines.delay
import kotlinx.coroutines.guava.await
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * Id 3 (controller, producer): after the controller's timeout, sends not met.
 * Id 18 (queue, item): the queue processes the item. Id 19 (flow): the flow's collect-into-producer.
 */
class MergedLambda(private val x: Any?, private val y: Any?, c: Continuation<Any?>?, private val id: Int) : (Any?, Any?) -> Any? {
    constructor(x: Any?, c: Continuation<Any?>?, id: Int) : this(x, null, c, id)

    override fun invoke(a: Any?, b: Any?): Any? = suspend {
        when (id) {
            3 -> {
                delay((x as d3.g_2).b)
                z2.w_2.e().a(d3.p_2.a, "NetworkRequestConstraintController timed out after ${x.b} ms, sending not met")
                (y as s6.ProducerCoroutine).channel.trySend(d3.b_2(JobParameters.STOP_REASON_CONSTRAINT_CONNECTIVITY))
            }
            18 -> (x as a5.d_2).process(y)
            else -> (x as u6.ChannelFlow).collectTo(a as s6.ProducerCoroutine)
        }
    }.startCoroutineUninterceptedOrReturn(b as Continuation<Any?>)
}

/** Id 1: the pre-start step of an expedited worker: hands its foreground info to the updater. */
class ForegroundStep(
    private val worker: z2.v_2,
    private val spec: h3.r_2,
    private val updater: i3.q_2,
    private val context: Context,
    c: Continuation<Any?>?,
    id: Int
) : (Any?, Any?) -> Any? {
    override fun invoke(a: Any?, b: Any?): Any? = suspend {
        val info = worker.foregroundInfo().await()
            ?: throw IllegalStateException("Worker was marked important (${spec.c}) but did not provide ForegroundInfo")
        z2.w_2.e().a(app.background.WorkerWrappers.TAG, "Updating notification for ${spec.c}")
        updater.a(context, info).await()
    }.startCoroutineUninterceptedOrReturn(b as Continuation<Any?>)
}

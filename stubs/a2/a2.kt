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
                delay((x as d3.NetworkRequestConstraintController).timeoutMillis)
                z2.Logger.get().debug(d3.NetworkConstraint.TAG, "NetworkRequestConstraintController timed out after ${x.timeoutMillis} ms, sending not met")
                (y as s6.ProducerCoroutine).channel.trySend(d3.ConstraintsNotMet(JobParameters.STOP_REASON_CONSTRAINT_CONNECTIVITY))
            }
            18 -> (x as a5.PruningProcessingQueue).process(y)
            else -> (x as u6.ChannelFlow).collectTo(a as s6.ProducerCoroutine)
        }
    }.startCoroutineUninterceptedOrReturn(b as Continuation<Any?>)
}

/** Id 1: the pre-start step of an expedited worker: hands its foreground info to the updater. */
class ForegroundStep(
    private val worker: z2.ListenableWorker,
    private val spec: h3.WorkSpec,
    private val updater: i3.ForegroundUpdater,
    private val context: Context,
    c: Continuation<Any?>?,
    id: Int
) : (Any?, Any?) -> Any? {
    override fun invoke(a: Any?, b: Any?): Any? = suspend {
        val info = worker.foregroundInfo().await()
            ?: throw IllegalStateException("Worker was marked important (${spec.workerClassName}) but did not provide ForegroundInfo")
        z2.Logger.get().debug(app.background.WorkerWrappers.TAG, "Updating notification for ${spec.workerClassName}")
        updater.setForegroundAsync(context, info).await()
    }.startCoroutineUninterceptedOrReturn(b as Continuation<Any?>)
}

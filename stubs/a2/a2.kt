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
class MergedLambda(private val first: Any?, private val second: Any?, c: Continuation<Any?>?, private val id: Int) : (Any?, Any?) -> Any? {
    constructor(first: Any?, c: Continuation<Any?>?, id: Int) : this(first, null, c, id)

    override fun invoke(receiver: Any?, completion: Any?): Any? = suspend {
        when (id) {
            3 -> {
                delay((first as d3.NetworkRequestConstraintController).timeoutMillis)
                z2.Logger.get().debug(
                    d3.NetworkConstraint.TAG,
                    "NetworkRequestConstraintController timed out after ${first.timeoutMillis} ms, sending not met"
                )
                (second as s6.ProducerCoroutine).channel.trySend(d3.ConstraintsNotMet(JobParameters.STOP_REASON_CONSTRAINT_CONNECTIVITY))
            }
            18 -> (first as a5.PruningProcessingQueue).process(second)
            else -> (first as u6.ChannelFlow).collectTo(receiver as s6.ProducerCoroutine)
        }
    }.startCoroutineUninterceptedOrReturn(completion as Continuation<Any?>)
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
    override fun invoke(receiver: Any?, completion: Any?): Any? = suspend {
        val info = worker.foregroundInfo().await()
            ?: throw IllegalStateException("Worker was marked important (${spec.workerClassName}) but did not provide ForegroundInfo")
        z2.Logger.get().debug(app.background.WorkerWrappers.TAG, "Updating notification for ${spec.workerClassName}")
        updater.setForegroundAsync(context, info).await()
    }.startCoroutineUninterceptedOrReturn(completion as Continuation<Any?>)
}

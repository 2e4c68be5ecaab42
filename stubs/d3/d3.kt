// Stand-in for WorkManager's network constraint tracking.
package d3

import android.app.job.JobParameters
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import app.background.SharedSuspendLambda
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector

/** Constraints met. */
class ConstraintsMet private constructor() {
    companion object {
        @JvmField
        val INSTANCE = ConstraintsMet()
    }
}

/** Constraints not met, with the stop reason. */
data class ConstraintsNotMet(@JvmField val reason: Int)

object NetworkConstraint {
    const val TAG = "NetworkConstraint"
}

/** The network constraint controller: its flow tracks a Constraints, sending not met after [timeoutMillis] ms without news. */
class NetworkRequestConstraintController(@JvmField val connManager: ConnectivityManager, @JvmField val timeoutMillis: Long = 1000) {
    fun track(constraints: z2.Constraints): t6.BridgedFlow = t6.CallbackFlow(SharedSuspendLambda(constraints, this, null, 3))
}

/** The constraints tracker. */
class WorkConstraintsTracker(@JvmField val controller: NetworkRequestConstraintController) {
    /** The constraint states of [spec]'s constraints. */
    fun track(spec: h3.WorkSpec): t6.BridgedFlow = controller.track(spec.constraints)
}

/** Told each constraint state of a work spec. */
fun interface ConstraintsListener {
    fun onConstraintsStateChanged(spec: h3.WorkSpec, state: Any)
}

/** Id 0 (listener, spec) hands each state with the spec to the listener; id 1 (camera id, receiver) hands each value with the id. */
class MergedCollector(private val id: Int, private val first: Any?, private val second: Any?) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) =
        if (id == 0) (first as ConstraintsListener).onConstraintsStateChanged(second as h3.WorkSpec, value!!)
        else (second as r.CameraValueReceiver).receive(first as String, value)
}

/** A listener that cancels the timeout [job] and sends each state into [producer]. */
class ControllerListener(id: Int, private val job: Job, private val producer: s6.ProducerCoroutine) {
    fun onConstraintState(state: Any) {
        job.cancel(null)
        producer.channel.trySend(state)
    }
}

/** Closes with [action]. */
class CloseAction(id: Int, private val action: () -> Unit) : () -> Unit {
    override fun invoke() = action()
}

/** A per-request callback: available or capable is met, lost is not met. */
class RequestNetworkCallback(private val listener: ControllerListener) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) = listener.onConstraintState(ConstraintsMet.INSTANCE)

    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) = listener.onConstraintState(ConstraintsMet.INSTANCE)

    override fun onLost(network: Network) = listener.onConstraintState(ConstraintsNotMet(JobParameters.STOP_REASON_CONSTRAINT_CONNECTIVITY))
}

/** The one default-network callback that every listener shares; guard its state with [lock]. */
object SharedNetworkCallback : ConnectivityManager.NetworkCallback() {
    @JvmField
    val callback = this

    @JvmField
    val lock = Any()

    @JvmField
    val requests = LinkedHashMap<ControllerListener, NetworkRequest>()

    @JvmField
    var capabilities: NetworkCapabilities? = null

    @JvmField
    var capabilitiesKnown = false

    @JvmField
    var blocked: Boolean? = null

    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) = update {
        this.capabilities = capabilities
        capabilitiesKnown = true
    }

    override fun onBlockedStatusChanged(network: Network, blocked: Boolean) = update { this.blocked = blocked }

    override fun onLost(network: Network) = update { capabilities = null }

    private fun update(change: () -> Unit) = synchronized(lock) {
        change()
        if (capabilitiesKnown && blocked != null) {
            for ((listener, request) in requests) {
                listener.onConstraintState(
                    if (blocked == false && request.canBeSatisfiedBy(capabilities)) ConstraintsMet.INSTANCE
                    else ConstraintsNotMet(JobParameters.STOP_REASON_CONSTRAINT_CONNECTIVITY)
                )
            }
        }
    }
}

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
class a_2 private constructor() {
    companion object {
        @JvmField
        val a = a_2()
    }
}

/** Constraints not met, with the stop reason. */
data class b_2(@JvmField val a: Int)

object p_2 {
    const val a = "NetworkConstraint"
}

/** The network constraint controller: its flow tracks a Constraints, sending not met after [b] ms without news. */
class g_2(@JvmField val a: ConnectivityManager, @JvmField val b: Long = 1000) {
    fun track(constraints: z2.e_2): t6.BridgedFlow = t6.CallbackFlow(SharedSuspendLambda(constraints, this, null, 3))
}

/** The constraints tracker. */
class n_2(@JvmField val a: g_2) {
    /** The constraint states of [spec]'s constraints. */
    fun c(spec: h3.r_2): t6.BridgedFlow = a.track(spec.constraints)
}

/** Told each constraint state of a work spec. */
fun interface i_2 {
    fun a(spec: h3.r_2, state: Any)
}

/** Id 0 (listener, spec) hands each state with the spec to the listener; id 1 (camera id, receiver) hands each value with the id. */
class o_2(private val id: Int, private val x: Any?, private val y: Any?) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) =
        if (id == 0) (x as i_2).a(y as h3.r_2, value!!) else (y as r.d0_2).a(x as String, value)
}

/** A listener that cancels the timeout [job] and sends each state into [producer]. */
class e_2(id: Int, private val job: Job, private val producer: s6.ProducerCoroutine) {
    fun h(state: Any) {
        job.cancel(null)
        producer.channel.trySend(state)
    }
}

/** Closes with [action]. */
class f_2(id: Int, private val action: () -> Unit) : () -> Unit {
    override fun invoke() = action()
}

/** A per-request callback: available or capable is met, lost is not met. */
class d_2(private val listener: e_2) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) = listener.h(a_2.a)

    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) = listener.h(a_2.a)

    override fun onLost(network: Network) = listener.h(b_2(JobParameters.STOP_REASON_CONSTRAINT_CONNECTIVITY))
}

/** The one default-network callback that every listener shares; guard its state with [b]. */
object k_2 : ConnectivityManager.NetworkCallback() {
    @JvmField
    val a = this

    @JvmField
    val b = Any()

    @JvmField
    val c = LinkedHashMap<e_2, NetworkRequest>()

    @JvmField
    var d: NetworkCapabilities? = null

    @JvmField
    var e = false

    @JvmField
    var f: Boolean? = null

    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) = update {
        d = capabilities
        e = true
    }

    override fun onBlockedStatusChanged(network: Network, blocked: Boolean) = update { f = blocked }

    override fun onLost(network: Network) = update { d = null }

    private fun update(change: () -> Unit) = synchronized(b) {
        change()
        if (e && f != null) {
            for ((listener, request) in c) {
                listener.h(if (f == false && request.canBeSatisfiedBy(d)) a_2.a else b_2(JobParameters.STOP_REASON_CONSTRAINT_CONNECTIVITY))
            }
        }
    }
}

// Stand-in for WorkManager's unregistering from the shared network callback.
package c1

import android.net.ConnectivityManager

/** Removes [listener]; the last one out unregisters the shared callback and forgets its state. */
class UnregisterSharedCallback(id: Int, private val listener: d3.ControllerListener, private val manager: ConnectivityManager) : () -> Unit {
    override fun invoke() {
        synchronized(d3.SharedNetworkCallback.lock) {
            d3.SharedNetworkCallback.requests.remove(listener)
            if (d3.SharedNetworkCallback.requests.isEmpty()) {
                z2.Logger.get().debug(d3.NetworkConstraint.TAG, "NetworkRequestConstraintController unregister shared callback")
                manager.unregisterNetworkCallback(d3.SharedNetworkCallback.callback)
                d3.SharedNetworkCallback.capabilities = null
                d3.SharedNetworkCallback.capabilitiesKnown = false
                d3.SharedNetworkCallback.blocked = null
            }
        }
    }
}

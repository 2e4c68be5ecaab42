// Stand-in for WorkManager's unregistering from the shared network callback.
package c1

import android.net.ConnectivityManager

/** Removes [listener]; the last one out unregisters the shared callback and forgets its state. */
class a_2(id: Int, private val listener: d3.e_2, private val manager: ConnectivityManager) : () -> Unit {
    override fun invoke() {
        synchronized(d3.k_2.b) {
            d3.k_2.c.remove(listener)
            if (d3.k_2.c.isEmpty()) {
                z2.w_2.e().a(d3.p_2.a, "NetworkRequestConstraintController unregister shared callback")
                manager.unregisterNetworkCallback(d3.k_2.a)
                d3.k_2.d = null
                d3.k_2.e = false
                d3.k_2.f = null
            }
        }
    }
}

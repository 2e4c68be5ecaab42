package app.background

import android.net.ConnectivityManager

/** Unregisters [callback] only if it was [registered]. */
class a0_2(
    private val registered: i6.k_2,
    private val manager: ConnectivityManager,
    private val callback: ConnectivityManager.NetworkCallback,
    id: Int
) : () -> Unit {
    override fun invoke() {
        if (registered.h) manager.unregisterNetworkCallback(callback)
    }
}

/*
 * Invoking it unregisters the network callback only when the shared boolean reference reads true,
 * so a callback that was never registered is not passed to the manager.
 */
package app.background

import android.net.ConnectivityManager
import kotlin.jvm.internal.Ref

/** Unregisters [callback] only if it was [registered]. */
class UnregisterNetworkCallback(
    private val registered: Ref.BooleanRef,
    private val manager: ConnectivityManager,
    private val callback: ConnectivityManager.NetworkCallback,
    id: Int
) : () -> Unit {
    override fun invoke() {
        if (registered.element) manager.unregisterNetworkCallback(callback)
    }
}

// Stand-in for a window info tracker.
package t2

import android.app.Activity
import app.background.SharedSuspendLambda
import java.util.function.Consumer

/** Tracks window layout through its [backend]. */
class WindowInfoTracker(@JvmField val backend: Any) {
    /** The window layout infos of [activity]. */
    fun windowLayoutInfo(activity: Activity): t6.BridgedFlow = t6.CallbackFlow(SharedSuspendLambda(this, activity, null, 14))
}

/** Unregisters [consumer] from [tracker]'s backend. */
class UnregisterConsumer(private val tracker: WindowInfoTracker, private val consumer: Consumer<Any?>) : () -> Unit {
    override fun invoke() = (tracker.backend as u2.WindowBackend).unregister(consumer)
}

// Stand-in for a window info tracker.
package t2

import android.app.Activity
import app.background.SharedSuspendLambda
import java.util.function.Consumer

/** Tracks window layout through its backend [i]. */
class b_2(@JvmField val i: Any) {
    /** The window layout infos of [activity]. */
    fun a(activity: Activity): t6.BridgedFlow = t6.CallbackFlow(SharedSuspendLambda(this, activity, null, 14))
}

/** Unregisters [consumer] from [tracker]'s backend. */
class i_2(private val tracker: b_2, private val consumer: Consumer<Any?>) : () -> Unit {
    override fun invoke() = (tracker.i as u2.a_2).unregister(consumer)
}

// Plain stand-in for the device's window-layout source: this machine has no folding feature, so
// every layout holds no display feature.
package u2

import android.app.Activity
import java.util.concurrent.Executor
import java.util.function.Consumer

class WindowBackend {
    /** The registered consumers and their activities. */
    @JvmField
    val consumers = HashMap<Consumer<Any?>, Activity>()

    /** Registers [consumer] for [activity] and reports its layout (its display features) at once. */
    fun register(activity: Activity, executor: Executor, consumer: Consumer<Any?>) {
        synchronized(consumers) { consumers[consumer] = activity }
        executor.execute { consumer.accept(emptyList<Any>()) }
    }

    fun unregister(consumer: Consumer<Any?>) {
        synchronized(consumers) { consumers.remove(consumer) }
    }
}

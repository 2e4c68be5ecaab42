// Stand-in for a camera pipeline's request control and capture request queue.
package n

import java.util.concurrent.ConcurrentLinkedQueue

/** A type of request parameters. */
enum class RequestType { DEFAULT }

/** Keeps the request parameters of each type; each change completes with all parameters in force. */
class RequestControl {
    private val parameters = HashMap<RequestType, Map<Any?, Any?>>()

    @Synchronized
    private fun apply(type: RequestType, values: Map<*, *>, keep: Boolean): q6.CompletableValue {
        val current = parameters[type].orEmpty()
        parameters[type] = if (keep) values + current else current + values
        return q6.CompletableValue().apply { complete(parameters.values.fold(emptyMap<Any?, Any?>()) { all, next -> all + next }) }
    }

    fun setParameters(values: Map<*, *>, priority: d0.OptionPriority): q6.CompletableValue =
        apply(RequestType.DEFAULT, values, priority == d0.OptionPriority.OPTIONAL)

    fun updateParameters(type: RequestType, values: Map<*, *>): q6.CompletableValue = apply(type, values, false)
}

class ControlOwner {
    @JvmField
    val control = RequestControl()

    companion object {
        fun requestControl(owner: ControlOwner): RequestControl = owner.control
    }
}

/** One capture request: [result] completes with its outcome. */
class CaptureRequest(@JvmField val request: Any?) {
    @JvmField
    val result = q6.CompletableValue()
}

/** The pending capture requests [queue], guarded by [mutex]. */
class CaptureRequests {
    @JvmField
    val mutex = z6.MutexImpl()

    @JvmField
    val queue = ConcurrentLinkedQueue<CaptureRequest>()
}

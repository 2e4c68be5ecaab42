// Stand-in for a camera pipeline's request control and capture request queue.
package n

import java.util.concurrent.ConcurrentLinkedQueue

/** A type of request parameters. */
enum class b_2 { DEFAULT }

/** Keeps the request parameters of each type; each change completes with all parameters in force. */
class RequestControl {
    private val parameters = HashMap<b_2, Map<Any?, Any?>>()

    @Synchronized
    private fun apply(type: b_2, values: Map<*, *>, keep: Boolean): q6.CompletableValue {
        val current = parameters[type].orEmpty()
        parameters[type] = if (keep) values + current else current + values
        return q6.CompletableValue().apply { complete(parameters.values.fold(emptyMap<Any?, Any?>()) { all, next -> all + next }) }
    }

    fun g(values: Map<*, *>, priority: d0.v0_2): q6.CompletableValue = apply(b_2.DEFAULT, values, priority == d0.v0_2.OPTIONAL)

    fun k(type: b_2, values: Map<*, *>): q6.CompletableValue = apply(type, values, false)
}

class c1_2 {
    @JvmField
    val a = RequestControl()

    companion object {
        fun m(owner: c1_2): RequestControl = owner.a
    }
}

/** One capture request: [d] completes with its outcome. */
class b2_2(@JvmField val a: Any?) {
    @JvmField
    val d = q6.CompletableValue()
}

/** The pending capture requests [e], guarded by [c]. */
class f2_2 {
    @JvmField
    val c = z6.MutexImpl()

    @JvmField
    val e = ConcurrentLinkedQueue<b2_2>()
}

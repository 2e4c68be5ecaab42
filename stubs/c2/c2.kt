// Stand-in for camera pipeline lambdas: a suspending supplier and the queue's new-item select block.
package c2

import kotlin.coroutines.Continuation

fun interface k_2 {
    /** Supplies a value, suspending on [c] if it must. */
    fun a(c: Continuation<Any?>): Any?
}

/** Adds a received item to [queue]'s pending list and prunes it. */
class v_2(private val queue: a5.d_2, c: Continuation<Any?>?) : (Any?, Any?) -> Any? {
    override fun invoke(a: Any?, b: Any?): Any? {
        queue.f.addLast(a)
        queue.prune(queue.f)
        return Unit
    }
}

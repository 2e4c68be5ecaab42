// Stand-in for camera pipeline lambdas: a suspending supplier and the queue's new-item select block.
package c2

import kotlin.coroutines.Continuation

fun interface Supplier {
    /** Supplies a value, suspending on [c] if it must. */
    fun get(c: Continuation<Any?>): Any?
}

/** Adds a received item to [queue]'s pending list and prunes it. */
class OnNewItem(private val queue: a5.PruningProcessingQueue, c: Continuation<Any?>?) : (Any?, Any?) -> Any? {
    override fun invoke(receiver: Any?, completion: Any?): Any? {
        queue.pending.addLast(receiver)
        queue.prune(queue.pending)
        return Unit
    }
}

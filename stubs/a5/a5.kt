// Stand-in for a camera pipeline's pruning processing queue.
package a5

import app.background.SharedSuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Processes items one at a time in [scope] (body 13): new items come through [e] into the pending
 * list [f], which [prune] trims; [process] handles one item; what is never processed goes to
 * [unprocessed] when the queue closes.
 */
class d_2(
    scope: CoroutineScope,
    @JvmField val prune: (MutableList<Any?>) -> Unit,
    private val step: suspend (Any?) -> Unit,
    private val unprocessed: (List<Any?>) -> Unit
) {
    @JvmField
    val e = s6.ChannelHandle(Channel(Channel.UNLIMITED))

    @JvmField
    val f = ArrayDeque<Any?>()

    init {
        scope.launch { h6.run(SharedSuspendLambda(this@d_2, null, 13), this) }
    }

    suspend fun process(item: Any?) = step(item)

    companion object {
        /** Closes [queue] and hands what was never processed to its owner. */
        fun a(queue: d_2, failure: Throwable?) {
            queue.e.close(failure, false)
            val rest = ArrayList<Any?>(queue.f)
            queue.f.clear()
            while (true) rest.add(queue.e.channel.tryReceive().getOrNull() ?: break)
            queue.unprocessed(rest)
        }
    }
}

// Stand-in for a camera pipeline's pruning processing queue.
package a5

import app.background.SharedSuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Processes items one at a time in [scope] (body 13): new items come through [newItems] into the
 * [pending] list, which [prune] trims; [process] handles one item; what is never processed goes to
 * [unprocessed] when the queue closes.
 */
class PruningProcessingQueue(
    scope: CoroutineScope,
    @JvmField val prune: (MutableList<Any?>) -> Unit,
    private val step: suspend (Any?) -> Unit,
    private val unprocessed: (List<Any?>) -> Unit
) {
    @JvmField
    val newItems = s6.ChannelHandle(Channel(Channel.UNLIMITED))

    @JvmField
    val pending = ArrayDeque<Any?>()

    init {
        scope.launch { h6.run(SharedSuspendLambda(this@PruningProcessingQueue, null, 13), this) }
    }

    suspend fun process(item: Any?) = step(item)

    companion object {
        /** Closes [queue] and hands what was never processed to its owner. */
        fun close(queue: PruningProcessingQueue, failure: Throwable?) {
            queue.newItems.close(failure, false)
            val rest = ArrayList<Any?>(queue.pending)
            queue.pending.clear()
            while (true) rest.add(queue.newItems.channel.tryReceive().getOrNull() ?: break)
            queue.unprocessed(rest)
        }
    }
}

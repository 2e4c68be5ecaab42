/*
 * Shares a three-tick upstream flow through SharedSuspendLambda body 16 with the Lazily strategy
 * and a SharedFlowImpl built with 1, collects it from two coroutines at once, prints both lists,
 * then cancels the sharing job.
 */
package app.background

import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/** Shares one upstream flow through body 16 (Lazily) and reads it with two collectors. */
fun main() = runBlocking {
    val upstream = t6.FlowAdapter(flow {
        for (tick in 1..3) {
            delay(100)
            emit("tick $tick")
        }
    })
    val shared = t6.SharedFlowImpl(1)
    val sharing = launch { h6.run(SharedSuspendLambda(t6.SharingStrategies.Lazily, upstream, shared, null, 16), this) }
    // take(3) ends each collection after three items, so toList can return.
    val first = async { shared.take(3).toList() }
    val second = async { shared.take(3).toList() }
    println("collector 1: ${first.await()}")
    println("collector 2: ${second.await()}")
    sharing.cancel()
}

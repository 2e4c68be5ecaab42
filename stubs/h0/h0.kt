// Stand-in for kotlinx.coroutines' Channel factory and java.util.concurrent.Executor.
package h0

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel

typealias h_2 = java.util.concurrent.Executor

object j_2 {
    fun a(capacity: Int, overflow: BufferOverflow, onUndelivered: Any?, mask: Int): s6.j_2 =
        s6.j_2(Channel(capacity, overflow))
}

// Stand-in for kotlinx.coroutines' Channel factory.
package h0

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel

object j_2 {
    fun a(capacity: Int, overflow: BufferOverflow, onUndelivered: Any?, mask: Int): s6.j_2 =
        s6.j_2(Channel(capacity, overflow))
}

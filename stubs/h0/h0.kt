// Stand-in for kotlinx.coroutines' Channel factory.
package h0

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel

/**
 * Ignores onUndelivered, which kotlinx.coroutines' Channel factory would call for undelivered
 * elements.
 */
object Channels {
    fun create(capacity: Int, overflow: BufferOverflow, onUndelivered: Any?, mask: Int): s6.ChannelHandle =
        s6.ChannelHandle(Channel(capacity, overflow))
}

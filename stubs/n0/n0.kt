// Stand-in for a consumer that sends what it gets into a producer.
package n0

import java.util.function.Consumer

class SendingConsumer(id: Int, private val producer: s6.ProducerCoroutine) : Consumer<Any?> {
    override fun accept(value: Any?) {
        producer.channel.trySend(value)
    }
}

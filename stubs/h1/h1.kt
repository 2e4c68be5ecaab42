// Stand-in for a future's completer, on a Guava SettableFuture.
package h1

import com.google.common.util.concurrent.SettableFuture

class Completer {
    @JvmField
    val future: SettableFuture<Any?> = SettableFuture.create()

    fun set(value: Any?): Boolean = future.set(value)

    fun setCancelled(): Boolean = future.cancel(false)

    fun setException(e: Throwable): Boolean = future.setException(e)
}

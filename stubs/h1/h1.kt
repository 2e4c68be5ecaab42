// Stand-in for a future's completer, on a Guava SettableFuture.
package h1

import com.google.common.util.concurrent.SettableFuture

class i_2 {
    @JvmField
    val a: SettableFuture<Any?> = SettableFuture.create()

    fun b(v: Any?): Boolean = a.set(v)

    fun c(): Boolean = a.cancel(false)

    fun d(e: Throwable): Boolean = a.setException(e)
}

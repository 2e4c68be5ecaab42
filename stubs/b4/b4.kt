// Stand-in for awaiting a ListenableFuture, handing on to kotlinx-coroutines-guava.
package b4

import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.guava.await
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

object FutureAwait {
    fun await(query: ListenableFuture<Any?>, c: Continuation<Any?>): Any? = suspend { query.await() }.startCoroutineUninterceptedOrReturn(c)
}

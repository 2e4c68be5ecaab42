// Stand-in for awaiting a ListenableFuture, handing on to kotlinx-coroutines-guava.
package b4

import kotlinx.coroutines.guava.await
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

object b_2 {
    fun b(query: q4.c_2, c: y5.c_2): Any? = suspend { query.await() }.startCoroutineUninterceptedOrReturn(c)
}

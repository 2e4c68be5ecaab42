// Stand-in for kotlin.coroutines: Continuation, CoroutineContext, EmptyCoroutineContext.
package y5

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

typealias c_2 = Continuation<Any?>
typealias g_2 = CoroutineContext

object h_2 {
    @JvmField
    val h: CoroutineContext = EmptyCoroutineContext
}

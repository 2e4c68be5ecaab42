// Stand-in for kotlinx.coroutines.sync's Mutex, handing on to it.
package z6

import kotlinx.coroutines.sync.Mutex
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

interface a_2 {
    /** unlock */
    fun a(owner: Any?)
}

class c_2 : a_2 {
    private val mutex = Mutex()

    override fun a(owner: Any?) = mutex.unlock(owner)

    /** lock */
    fun d(c: Continuation<Any?>): Any? = suspend { mutex.lock() }.startCoroutineUninterceptedOrReturn(c)
}

// Stand-in for kotlinx.coroutines.sync's Mutex, handing on to it.
package z6

import kotlinx.coroutines.sync.Mutex
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

interface MutexLock {
    /** unlock */
    fun unlock(owner: Any?)
}

class MutexImpl : MutexLock {
    private val mutex = Mutex()

    override fun unlock(owner: Any?) = mutex.unlock(owner)

    /** lock */
    fun lock(c: Continuation<Any?>): Any? = suspend { mutex.lock() }.startCoroutineUninterceptedOrReturn(c)
}

// Stand-in for the Kotlin runtime's two-argument function interface.
package h6

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** A suspend function of one argument, called with an explicit continuation as `f(arg, c)`. */
interface p_2 {
    fun f(a: Any?, b: Any?): Any?
}

/** Runs [block] with [receiver] from real suspend code. */
suspend fun run(block: p_2, receiver: Any?): Any? =
    suspendCoroutineUninterceptedOrReturn { c -> block.f(receiver, c) }

// Stand-in for the Kotlin runtime's bridge from suspend code to a function called with an explicit continuation.
package h6

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** Runs [block] with [receiver] from real suspend code. */
suspend fun run(block: (Any?, Any?) -> Any?, receiver: Any?): Any? =
    suspendCoroutineUninterceptedOrReturn { c -> block(receiver, c) }

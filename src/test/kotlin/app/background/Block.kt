/*
 * Wraps a one-argument suspend lambda as a two-argument SuspendLambda for tests; only invoke
 * works, while create and invokeSuspend throw UnsupportedOperationException.
 */
package app.background

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** A caller's block for bodies 2 and 18, which take a suspend lambda. */
class Block(private val body: suspend (Any?) -> Any?) : a6.SuspendLambda(2, null), (Any?, Any?) -> Any? {
    /**
     * Starts the body in the caller's frame and returns its value, or the suspension marker if it
     * suspends.
     */
    override fun invoke(receiver: Any?, completion: Any?): Any? = body.startCoroutineUninterceptedOrReturn(receiver, completion as Continuation<Any?>)

    override fun create(value: Any?, completion: Continuation<Any?>): Continuation<Any?> = throw UnsupportedOperationException()

    override fun invokeSuspend(result: Any?): Any? = throw UnsupportedOperationException()
}

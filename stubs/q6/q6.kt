// Stand-in for kotlinx.coroutines' deferred and builders, handing on to kotlinx.coroutines.
package q6

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.SelectClause1
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * Wraps kotlinx.coroutines' Deferred and its withContext, launch and async builders, running each
 * block through h6.run.
 */
interface Awaitable {
    /** The select clause that fires when this completes. */
    fun onAwait(): SelectClause1<Any?>
}

open class DeferredValue(@JvmField val deferred: Deferred<Any?> = CompletableDeferred()) : Awaitable {
    override fun onAwait(): SelectClause1<Any?> = deferred.onAwait

    fun complete(value: Any?): Boolean = (deferred as CompletableDeferred<Any?>).complete(value)

    fun await(c: Continuation<Any?>): Any? = suspend { deferred.await() }.startCoroutineUninterceptedOrReturn(c)

    fun isCancelled(): Boolean = deferred.isCancelled
}

class CompletableValue : DeferredValue() {
    fun completeExceptionally(e: Throwable): Boolean = (deferred as CompletableDeferred<Any?>).completeExceptionally(e)
}

object Builders {
    /** withContext(ctx) { block(scope) } */
    fun withContext(ctx: CoroutineContext, block: (Any?, Any?) -> Any?, c: Continuation<Any?>): Any? =
        suspend { withContext(ctx) { h6.run(block, this) } }.startCoroutineUninterceptedOrReturn(c)

    /** launch */
    fun launch(scope: CoroutineScope, ctx: CoroutineContext?, start: CoroutineStart?, block: (Any?, Any?) -> Any?, mask: Int): Job =
        scope.launch(ctx ?: EmptyCoroutineContext, start ?: CoroutineStart.DEFAULT) { h6.run(block, this) }

    /** async, as a child of [scope] */
    fun async(scope: CoroutineScope, ctx: CoroutineContext?, block: (Any?, Any?) -> Any?, mask: Int): DeferredValue =
        DeferredValue(scope.async(ctx ?: EmptyCoroutineContext) { h6.run(block, this) })
}

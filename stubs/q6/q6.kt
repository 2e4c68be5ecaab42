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

interface f0_2 {
    /** The select clause that fires when this completes. */
    fun r(): SelectClause1<Any?>
}

open class o1_2(@JvmField val j: Deferred<Any?> = CompletableDeferred()) : f0_2 {
    override fun r(): SelectClause1<Any?> = j.onAwait

    fun S(v: Any?): Boolean = (j as CompletableDeferred<Any?>).complete(v)

    fun q(c: Continuation<Any?>): Any? = suspend { j.await() }.startCoroutineUninterceptedOrReturn(c)

    fun O(): Boolean = j.isCancelled
}

class r_2 : o1_2() {
    fun f0(e: Throwable): Boolean = (j as CompletableDeferred<Any?>).completeExceptionally(e)
}

object c0_2 {
    /** withContext(ctx) { block(scope) } */
    fun D(ctx: CoroutineContext, block: (Any?, Any?) -> Any?, c: Continuation<Any?>): Any? =
        suspend { withContext(ctx) { h6.run(block, this) } }.startCoroutineUninterceptedOrReturn(c)

    /** launch */
    fun t(scope: CoroutineScope, ctx: CoroutineContext?, start: CoroutineStart?, block: (Any?, Any?) -> Any?, mask: Int): Job =
        scope.launch(ctx ?: EmptyCoroutineContext, start ?: CoroutineStart.DEFAULT) { h6.run(block, this) }

    /** async, as a child of [scope] */
    fun d(scope: CoroutineScope, ctx: CoroutineContext?, block: (Any?, Any?) -> Any?, mask: Int): o1_2 =
        o1_2(scope.async(ctx ?: EmptyCoroutineContext) { h6.run(block, this) })
}

// Stand-in for kotlinx.coroutines.selects' select builder, handing on to select.
package y6

import kotlinx.coroutines.selects.SelectClause1
import kotlinx.coroutines.selects.select
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** The state of a select once a clause is chosen. */
class Chosen(@JvmField val value: Any?)

class SelectBuilder(context: CoroutineContext?) {
    private val clauses = ArrayList<Pair<SelectClause1<Any?>, (Any?, Any?) -> Any?>>()

    @Volatile
    @JvmField
    var state: Any? = null

    /** Registers [block] to run with the clause's value. */
    fun register(clause: SelectClause1<Any?>, block: (Any?, Any?) -> Any?) {
        clauses.add(clause to block)
    }

    /** Finishes a select whose clause is already chosen. */
    fun completeChosen(c: Continuation<Any?>): Any? = (state as Chosen).value

    /** Suspends until one clause fires, and returns its block's value. */
    fun doSelect(c: Continuation<Any?>): Any? = suspend {
        select<Any?> {
            for ((clause, block) in clauses) clause { h6.run(block, it) }
        }.also { STATE.set(this, Chosen(it)) }
    }.startCoroutineUninterceptedOrReturn(c)

    companion object {
        @JvmField
        val STATE: AtomicReferenceFieldUpdater<SelectBuilder, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(SelectBuilder::class.java, Any::class.java, "state")
    }
}

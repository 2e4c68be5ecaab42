// Stand-in for the Kotlin runtime's suspend-lambda base class.
package a6

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/** A suspend lambda run as a continuation: [m] runs the body, [i] copies it for a new run. */
abstract class g_2(arity: Int, @JvmField val completion: Continuation<Any?>?) : Continuation<Any?> {
    @JvmField
    val i_3: CoroutineContext? = completion?.context

    override val context: CoroutineContext get() = i_3 ?: EmptyCoroutineContext

    abstract fun i(value: Any?, completion: Continuation<Any?>): Continuation<Any?>

    abstract fun m(result: Any?): Any?

    override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            val value = m(result.fold({ it }, { u5.g_2(it) }))
            if (value === COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        completion!!.resumeWith(outcome)
    }
}

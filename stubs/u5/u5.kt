// Stand-in for kotlin's Result failure box.
package u5

/** A failed result. */
class Failure(@JvmField val exception: Throwable)

object Results {
    /** The throwable of a failed result, or null. */
    fun exceptionOrNull(result: Any?): Throwable? = (result as? Failure)?.exception
}

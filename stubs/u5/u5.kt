// Stand-in for kotlin's Result failure box.
package u5

/** A failed result. */
class g_2(@JvmField val a: Throwable)

object h_2 {
    /** The throwable of a failed result, or null. */
    fun a(x: Any?): Throwable? = (x as? g_2)?.a
}

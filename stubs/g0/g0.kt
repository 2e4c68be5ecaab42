// Stand-in for kotlin's ResultKt.throwOnFailure.
package g0

object t_2 {
    fun w(x: Any?) {
        if (x is u5.g_2) throw x.a
    }
}

// Stand-in for kotlin's ResultKt.throwOnFailure.
package g0

object Results {
    fun throwOnFailure(x: Any?) {
        if (x is u5.Failure) throw x.exception
    }
}

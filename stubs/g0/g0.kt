// Stand-in for kotlin's ResultKt.throwOnFailure.
package g0

object Results {
    fun throwOnFailure(result: Any?) {
        if (result is u5.Failure) throw result.exception
    }
}

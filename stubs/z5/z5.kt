// Stand-in for kotlin.coroutines.intrinsics' suspended marker.
package z5

object a_2 {
    @JvmField
    val COROUTINE_SUSPENDED: Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
}

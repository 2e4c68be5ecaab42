// Stand-in for kotlin's NoWhenBranchMatchedException thrower.
package p5

object c1_2 {
    fun b(): Nothing = throw NoWhenBranchMatchedException()
}

package app.background

object x_2 {
    fun n(msg: String): Nothing = throw IllegalStateException(msg)
}

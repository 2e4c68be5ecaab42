// Stand-in for a camera pipeline's capture exception.
package x

class x0_2(@JvmField val a: Int, message: String?, cause: Throwable?) : Exception(message, cause)

// Stand-in for a camera pipeline's capture exception.
package x

class CaptureException(@JvmField val code: Int, message: String?, cause: Throwable?) : Exception(message, cause)

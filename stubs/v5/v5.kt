// Stand-in for kotlin.collections (joinToString, ArrayDeque) and the camera error code of an exception.
package v5

import android.hardware.camera2.CameraAccessException

typealias g_2 = ArrayDeque<Any?>

object j_2 {
    fun K(list: Iterable<*>, separator: CharSequence?, prefix: CharSequence?, postfix: CharSequence?, limit: Any?, mask: Int): String =
        list.joinToString()
}

object v_2 {
    /** The camera error code of [e]: its reason for a CameraAccessException, 0 for anything else. */
    fun r(e: Throwable): Int = (e as? CameraAccessException)?.reason ?: 0
}

// Stand-in for a camera pipeline's camera error code of an exception.
package v5

import android.hardware.camera2.CameraAccessException

object v_2 {
    /** The camera error code of [e]: its reason for a CameraAccessException, 0 for anything else. */
    fun r(e: Throwable): Int = (e as? CameraAccessException)?.reason ?: 0
}

// Stand-in for a camera pipeline's camera error code of an exception.
package v5

import android.hardware.camera2.CameraAccessException

object CameraErrors {
    /** The camera error code of [e]: its reason for a CameraAccessException, 0 for anything else. */
    fun codeOf(e: Throwable): Int = (e as? CameraAccessException)?.reason ?: 0
}

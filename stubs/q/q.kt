// Stand-in for a camera pipeline's error code box and camera id text.
package q

data class ErrorCode(@JvmField val value: Int)

object CameraIds {
    fun text(cameraId: String) = "CameraId($cameraId)"
}

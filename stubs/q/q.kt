// Stand-in for a camera pipeline's error code box and camera id text.
package q

data class i_2(@JvmField val a: Int)

object p_2 {
    fun b(cameraId: String) = "CameraId($cameraId)"
}

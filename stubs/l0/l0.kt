// Stand-in for a camera pipeline's opener, through Android's CameraManager.
package l0

import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Handler

open class CameraOpener(private val manager: CameraManager, private val handler: Handler?) {
    open fun openCamera(cameraId: String, callback: CameraDevice.StateCallback) = manager.openCamera(cameraId, callback, handler)
}

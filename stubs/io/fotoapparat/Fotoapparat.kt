// Stand-in for Fotoapparat 2.7.0 (io.fotoapparat:fotoapparat, not served): called members only. No camera is opened:
// the lenses on offer are those android.hardware.Camera reports, the preview stays black and a picture holds no photo.
package io.fotoapparat

import android.content.Context
import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.error.CameraErrorListener
import io.fotoapparat.exception.camera.CameraException
import io.fotoapparat.log.Logger
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.selector.LensPositionSelector
import io.fotoapparat.view.CameraView

class Fotoapparat internal constructor(
    private val view: CameraView?,
    private val lensPositionSelector: LensPositionSelector,
    private val configuration: CameraConfiguration,
    private val cameraErrorListener: CameraErrorListener?,
    private val logger: Logger?
) {
    private var started = false

    companion object {
        fun with(context: Context): FotoapparatBuilder = FotoapparatBuilder(context)
    }

    /** The lens positions of the cameras the device reports. */
    private fun availableLensPositions(): List<LensPosition> = (0 until Camera.getNumberOfCameras()).map { id ->
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(id, info)
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) LensPosition.Front else LensPosition.Back
    }

    fun isAvailable(selector: LensPositionSelector): Boolean = selector(availableLensPositions()) != null

    /** Fails through the error listener, on the main thread, when no camera matches the lens selector. */
    fun start() {
        logger?.log("start")
        if (lensPositionSelector(availableLensPositions()) == null) {
            val exception = CameraException("No camera matches the lens position selector")
            Handler(Looper.getMainLooper()).post { cameraErrorListener?.onError(exception) }
            return
        }
        started = true
    }

    fun stop() {
        logger?.log("stop")
        started = false
    }

    fun autoFocus(): Fotoapparat = this

    fun takePicture(): PhotoResult {
        logger?.log("takePicture")
        return PhotoResult()
    }
}

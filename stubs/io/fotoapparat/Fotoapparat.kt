// Stand-in for Fotoapparat 2.7.0 (io.fotoapparat:fotoapparat, not served): called members only. The camera is the
// stand-in device's (io.fotoapparat.hardware.StandInCamera): a back and a front lens that take plain generated pictures.
package io.fotoapparat

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.error.CameraErrorListener
import io.fotoapparat.exception.camera.CameraException
import io.fotoapparat.hardware.StandInCamera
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
    private var lens: LensPosition? = null

    companion object {
        fun with(context: Context): FotoapparatBuilder = FotoapparatBuilder(context)
    }

    fun isAvailable(selector: LensPositionSelector): Boolean = selector(StandInCamera.lensPositions) != null

    /** Opens the selected lens and shows what it sees in the view; fails through the error listener, on the main thread, when no lens matches. */
    fun start() {
        logger?.log("start")
        lens = lensPositionSelector(StandInCamera.lensPositions)
        val opened = lens
        if (opened == null) {
            val exception = CameraException("No camera matches the lens position selector")
            Handler(Looper.getMainLooper()).post { cameraErrorListener?.onError(exception) }
            return
        }
        view?.showPreview(StandInCamera.picture(opened, StandInCamera.pictureResolutions.first()))
    }

    fun stop() {
        logger?.log("stop")
        lens = null
    }

    fun autoFocus(): Fotoapparat = this

    /** A picture through the open lens at the resolution the configuration selects; while no lens is open, one that never comes. */
    fun takePicture(): PhotoResult {
        logger?.log("takePicture")
        val opened = lens ?: return PhotoResult(null)
        val resolution = configuration.pictureResolution(StandInCamera.pictureResolutions) ?: StandInCamera.pictureResolutions.first()
        return PhotoResult(StandInCamera.picture(opened, resolution))
    }
}

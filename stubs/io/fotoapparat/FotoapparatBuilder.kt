// Stand-in for Fotoapparat 2.7.0 (io.fotoapparat:fotoapparat, not served): called members only. The camera is the
// stand-in device's (io.fotoapparat.hardware.StandInCamera): a back and a front lens that take plain generated pictures.
package io.fotoapparat

import android.content.Context
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.error.CameraErrorListener
import io.fotoapparat.log.Logger
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.selector.LensPositionSelector
import io.fotoapparat.selector.ResolutionSelector
import io.fotoapparat.selector.back
import io.fotoapparat.selector.firstAvailable
import io.fotoapparat.selector.front
import io.fotoapparat.view.CameraView
import io.fotoapparat.view.FocusView

/**
 * Collects the settings that build() passes to Fotoapparat; scaleType is kept but never passed on,
 * so the preview always fills the view cropped, unlike Fotoapparat, where CenterInside fits the
 * whole preview inside the view.
 */
class FotoapparatBuilder internal constructor(private val context: Context) {
    var lensPositionSelector: LensPositionSelector = firstAvailable(back(), front())
    var configuration: CameraConfiguration = CameraConfiguration()
    var scaleType: ScaleType = ScaleType.CenterCrop
    var focusView: FocusView? = null
    var logger: Logger? = null
    private var view: CameraView? = null
    private var cameraErrorListener: CameraErrorListener? = null

    fun into(view: CameraView): FotoapparatBuilder = apply { this.view = view }

    fun scaleType(scaleType: ScaleType): FotoapparatBuilder = apply { this.scaleType = scaleType }

    fun photoResolution(selector: ResolutionSelector): FotoapparatBuilder =
        apply { configuration = configuration.copy(pictureResolution = selector) }

    fun lensPosition(selector: LensPositionSelector): FotoapparatBuilder = apply { lensPositionSelector = selector }

    fun cameraErrorCallback(callback: CameraErrorListener): FotoapparatBuilder = apply { cameraErrorListener = callback }

    fun logger(logger: Logger): FotoapparatBuilder = apply { this.logger = logger }

    fun build(): Fotoapparat = Fotoapparat(view, lensPositionSelector, configuration, cameraErrorListener, logger)
}

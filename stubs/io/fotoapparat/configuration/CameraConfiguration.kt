// Stand-in for Fotoapparat 2.7.0 (io.fotoapparat:fotoapparat, not served): called members only. The camera is the
// stand-in device's (io.fotoapparat.hardware.StandInCamera): a back and a front lens that take plain generated pictures.
package io.fotoapparat.configuration

import io.fotoapparat.selector.FocusModeSelector
import io.fotoapparat.selector.ResolutionSelector
import io.fotoapparat.selector.autoFocus
import io.fotoapparat.selector.continuousFocusPicture
import io.fotoapparat.selector.firstAvailable
import io.fotoapparat.selector.fixed

data class CameraConfiguration(
    val focusMode: FocusModeSelector = firstAvailable(continuousFocusPicture(), autoFocus(), fixed()),
    val pictureResolution: ResolutionSelector = { maxByOrNull { it.area } }
)

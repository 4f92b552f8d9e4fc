// Stand-in for Fotoapparat 2.7.0 (io.fotoapparat:fotoapparat, not served): called members only. No camera is opened:
// the lenses on offer are those android.hardware.Camera reports, the preview stays black and a picture holds no photo.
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

// Stand-in for Fotoapparat 2.7.0 (io.fotoapparat:fotoapparat, not served): called members only. No camera is opened:
// the lenses on offer are those android.hardware.Camera reports, the preview stays black and a picture holds no photo.
package io.fotoapparat.error

import io.fotoapparat.exception.camera.CameraException

fun interface CameraErrorListener {
    fun onError(e: CameraException)
}

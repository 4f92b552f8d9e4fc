// Stand-in for Fotoapparat 2.7.0 (io.fotoapparat:fotoapparat, not served): called members only. No camera is opened:
// the lenses on offer are those android.hardware.Camera reports, the preview stays black and a picture holds no photo.
package io.fotoapparat.result

import io.fotoapparat.result.transformer.ResolutionTransformer
import io.fotoapparat.result.transformer.originalResolution
import java.io.File

/** A picture from no camera: nothing is saved and no bitmap is decoded, so listeners get null. */
class PhotoResult internal constructor() {

    fun saveToFile(file: File): PendingResult<Unit> = PendingResult(null)

    fun toBitmap(sizeTransformer: ResolutionTransformer = originalResolution()): PendingResult<BitmapPhoto> = PendingResult(null)
}

// Stand-in for Fotoapparat 2.7.0 (io.fotoapparat:fotoapparat, not served): called members only. The camera is the
// stand-in device's (io.fotoapparat.hardware.StandInCamera): a back and a front lens that take plain generated pictures.
package io.fotoapparat.result

import android.graphics.Bitmap
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.result.transformer.ResolutionTransformer
import io.fotoapparat.result.transformer.originalResolution
import java.io.File
import java.io.FileOutputStream

/** A picture the camera took, upright (rotation 0); none (results that never come) while the camera is not started. */
class PhotoResult internal constructor(private val picture: Bitmap?) {

    /** Writes the picture as a JPEG; listeners hear of it (null on a write failure) on the main thread. */
    fun saveToFile(file: File): PendingResult<Unit> {
        if (picture == null) {
            return PendingResult(null, false)
        }
        val saved = try {
            FileOutputStream(file).use { picture.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            Unit
        } catch (e: java.io.IOException) {
            null
        }
        return PendingResult(saved)
    }

    fun toBitmap(sizeTransformer: ResolutionTransformer = originalResolution()): PendingResult<BitmapPhoto> {
        if (picture == null) {
            return PendingResult(null, false)
        }
        val size = sizeTransformer(Resolution(picture.width, picture.height))
        val bitmap = if (size.width == picture.width && size.height == picture.height) picture
        else Bitmap.createScaledBitmap(picture, size.width, size.height, true)
        return PendingResult(BitmapPhoto(bitmap, 0))
    }
}

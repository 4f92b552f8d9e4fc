// Stand-in for Fotoapparat 2.7.0 (io.fotoapparat:fotoapparat, not served): called members only. No camera is opened:
// the lenses on offer are those android.hardware.Camera reports, the preview stays black and a picture holds no photo.
package io.fotoapparat.result

import android.os.Handler
import android.os.Looper

/** A result that is already known; listeners get it on the main thread. */
open class PendingResult<T> internal constructor(private val value: T?) {

    fun whenDone(callback: WhenDoneListener<T>) {
        Handler(Looper.getMainLooper()).post { callback.whenDone(value) }
    }

    fun whenAvailable(callback: (T?) -> Unit) {
        whenDone(WhenDoneListener { callback(it) })
    }
}

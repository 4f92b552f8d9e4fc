// Stand-in for Fotoapparat 2.7.0 (io.fotoapparat:fotoapparat, not served): called members only. The camera is the
// stand-in device's (io.fotoapparat.hardware.StandInCamera): a back and a front lens that take plain generated pictures.
package io.fotoapparat.result

import android.os.Handler
import android.os.Looper

/** A result that is already known (listeners get it on the main thread), or one that never comes (done false). */
open class PendingResult<T> internal constructor(private val value: T?, private val done: Boolean = true) {

    fun whenDone(callback: WhenDoneListener<T>) {
        if (done) {
            Handler(Looper.getMainLooper()).post { callback.whenDone(value) }
        }
    }

    fun whenAvailable(callback: (T?) -> Unit) {
        whenDone(WhenDoneListener { callback(it) })
    }
}

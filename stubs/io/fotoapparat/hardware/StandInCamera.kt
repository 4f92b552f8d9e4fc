// Part of the stand-in for Fotoapparat 2.7.0 (io.fotoapparat:fotoapparat, not served): the device's camera
// itself, which this machine lacks. It has a back and a front lens and takes plain generated pictures of what
// each lens faces: the front lens faces the user holding the phone (a plain face: skin-toned oval, two open
// eyes, a mouth, before a grey-blue wall); the back lens faces what the host's setting camera.back names,
// "<ZXing barcode format>:<text>" for a printed code (e.g. CODE_128:1234567890), else a light card on a desk.
// The barcode scanner stand-in (me.dm7.barcodescanner) looks through the same back lens.
package io.fotoapparat.hardware

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.parameter.Resolution

object StandInCamera {
    /** The host's setting: what the back lens points at. */
    const val BACK_SUBJECT = "camera.back"

    @JvmStatic
    val lensPositions: List<LensPosition> = listOf(LensPosition.Back, LensPosition.Front)

    @JvmStatic
    val pictureResolutions: List<Resolution> = listOf(Resolution(640, 480), Resolution(1280, 960))

    /** A picture through the lens at the resolution, upright (rotation 0). */
    @JvmStatic
    fun picture(lens: LensPosition, resolution: Resolution): Bitmap {
        val w = resolution.width
        val h = resolution.height
        val pixels = if (lens == LensPosition.Front) face(w, h) else back(w, h, System.getProperty(BACK_SUBJECT))
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }

    private fun rgb(r: Int, g: Int, b: Int): Int = (0xff shl 24) or (r shl 16) or (g shl 8) or b

    private fun inEllipse(x: Int, y: Int, cx: Double, cy: Double, a: Double, b: Double): Boolean {
        val dx = (x - cx) / a
        val dy = (y - cy) / b
        return dx * dx + dy * dy <= 1.0
    }

    private fun face(w: Int, h: Int): IntArray {
        val pixels = IntArray(w * h)
        val cx = w / 2.0
        val a = w * 0.225
        val b = a * 1.3
        val cy = h / 2.0
        val eyeY = cy - 0.2 * b
        for (y in 0 until h) {
            for (x in 0 until w) {
                var c = rgb(110, 130, 150)
                if (inEllipse(x, y, cx, cy, a, b)) {
                    c = rgb(225, 175, 140)
                    for (side in intArrayOf(-1, 1)) {
                        val ex = cx + side * 0.38 * a
                        if (inEllipse(x, y, ex, eyeY, 0.2 * a, 0.11 * a)) {
                            c = if (inEllipse(x, y, ex, eyeY, 0.08 * a, 0.08 * a)) rgb(60, 40, 30) else rgb(245, 245, 245)
                        }
                    }
                    if (inEllipse(x, y, cx, cy + 0.5 * b, 0.35 * a, 0.07 * a)) {
                        c = rgb(150, 60, 60)
                    }
                }
                pixels[y * w + x] = c
            }
        }
        return pixels
    }

    private fun back(w: Int, h: Int, subject: String?): IntArray {
        val pixels = IntArray(w * h) { rgb(120, 110, 100) }
        val split = subject?.indexOf(':') ?: -1
        if (subject == null || split < 0) {
            // a light card (an ID) on the desk
            for (y in h / 4 until h * 3 / 4) for (x in w / 6 until w * 5 / 6) pixels[y * w + x] = rgb(235, 235, 225)
            return pixels
        }
        // a printed code in the middle of a white sheet that fills most of the picture
        for (y in h / 10 until h * 9 / 10) for (x in w / 20 until w * 19 / 20) pixels[y * w + x] = rgb(255, 255, 255)
        val format = BarcodeFormat.valueOf(subject.substring(0, split))
        val square = format == BarcodeFormat.QR_CODE || format == BarcodeFormat.DATA_MATRIX || format == BarcodeFormat.AZTEC
        val ch = if (square) h * 3 / 5 else h / 3
        val cw = if (square) ch else w * 3 / 5
        val matrix = MultiFormatWriter().encode(subject.substring(split + 1), format, cw, ch)
        val left = (w - matrix.width) / 2
        val top = (h - matrix.height) / 2
        for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
            if (left + x in 0 until w && top + y in 0 until h && matrix.get(x, y)) {
                pixels[(top + y) * w + left + x] = rgb(0, 0, 0)
            }
        }
        return pixels
    }
}

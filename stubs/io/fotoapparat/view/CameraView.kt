// Stand-in for Fotoapparat 2.7.0 (io.fotoapparat:fotoapparat, not served): called members only. The camera is the
// stand-in device's (io.fotoapparat.hardware.StandInCamera): a back and a front lens that take plain generated pictures.
package io.fotoapparat.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

/** The preview: black until the camera starts, then what the open lens sees. */
class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    init {
        setBackgroundColor(Color.BLACK)
    }

    /** Shows a frame as the camera's preview does: scaled to fill the view, cropped at the centre. */
    internal fun showPreview(frame: Bitmap) {
        val image = ImageView(context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        image.setImageBitmap(frame)
        removeAllViews()
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}

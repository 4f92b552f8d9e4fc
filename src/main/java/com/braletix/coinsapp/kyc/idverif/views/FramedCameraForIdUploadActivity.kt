/*
 * Back-camera screen that captures one ID photo into app-private storage and hands it to a preview
 * screen. onStart builds a new Fotoapparat instance each time, and onStop stops it. The capture
 * button shows a progress dialog and calls capturePhoto. capturePhoto saves the picture
 * asynchronously, stamps an EXIF orientation, then opens the preview for request code 1. When the
 * preview returns RESULT_OK, this activity also returns RESULT_OK and finishes. An orientation
 * listener is enabled on resume and disabled on pause and when a capture starts.
 */
package com.braletix.coinsapp.kyc.idverif.views

import android.app.ProgressDialog
import android.content.Intent
import android.media.ExifInterface
import android.os.Bundle
import android.view.MenuItem
import android.view.OrientationEventListener
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import asia.coins.mobile.R
import app.ui.BaseActivity
import app.kyc.idverif.listeners.IdUploadOrientationListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import wallet.util.WalletUtils
import io.fotoapparat.Fotoapparat
import io.fotoapparat.error.CameraErrorListener
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.selector.autoFocus
import io.fotoapparat.selector.back
import io.fotoapparat.selector.continuousFocusPicture
import io.fotoapparat.selector.firstAvailable
import io.fotoapparat.selector.fixed
import io.fotoapparat.view.CameraView
import io.fotoapparat.view.FocusView
import java.io.File
import java.util.ArrayList
import java.util.Collections

class FramedCameraForIdUploadActivity : BaseActivity() {
    lateinit var captureButton: ImageView
    /**
     * Rebuilt in every onStart and null before the first one; capturePhoto dereferences it with
     * !!, so capturePhoto must not run before onStart.
     */
    @JvmField var fotoapparat: Fotoapparat? = null
    lateinit var cameraView: CameraView
    lateinit var fileName: String
    lateinit var portraitOverlay: View
    lateinit var focusView: FocusView
    var orientationListener: OrientationEventListener? = null
    var progressDialog: ProgressDialog? = null
    /**
     * Gates fotoapparat.start() in onStart; onCreate resets it to false, and as a public JvmField
     * it can be set from other code.
     */
    @JvmField var startWhenReady = false

    fun capturePhoto() {
        // Orientation tracking stays off for the rest of this capture; only onResume switches it
        // back on.
        orientationListener?.disable()
        fotoapparat!!.autoFocus()
        val photoResult = fotoapparat!!.takePicture()
        // The photo goes to filesDir/photos/<fileName>; an existing file of that name is deleted
        // first, otherwise the photos directory is created.
        val rootDir = File(filesDir, "photos")
        val file = File(rootDir, fileName)
        if (file.exists()) {
            file.delete()
        } else {
            file.parentFile.mkdirs()
        }

        // Saving is asynchronous; whenDone fires after the file is written, and runOnUiThread
        // moves the follow-up to the main thread, where views and activity launches belong.
        photoResult.saveToFile(file).whenDone {
            runOnUiThread {
                try {
                    val fileExif = ExifInterface(file.absolutePath)
                    // A fixed EXIF orientation value is written however the device was held; a
                    // failure here is reported but does not stop the preview from opening.
                    val orientation = 6
                    fileExif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString())
                    fileExif.saveAttributes()
                } catch (e: Exception) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().setCustomKey("error_message", e.message)
                    WalletUtils.reportException(Exception("FramedCameraForIdUploadActivity.lockOrientation error"))
                }

                // Re-enables the button that the click handler disabled; the dialog is dismissed
                // only if it is still showing and the activity is not finishing.
                captureButton.isEnabled = true
                if (progressDialog?.isShowing == true && !isFinishing) {
                    progressDialog?.dismiss()
                }

                // The preview receives only the file name, and request code 1 is the code that
                // onActivityResult checks.
                val previewIntent = Intent(this@FramedCameraForIdUploadActivity, IdUploadPreviewActivity::class.java)
                previewIntent.putExtra("extra_file_name", fileName)
                startActivityForResult(previewIntent, 1)
            }
        }
    }

    @Override
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result leaves this screen open, with the capture button already re-enabled, so
        // another photo can be taken.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to come before setContentView, so the title choice is made
        // first; without a header title extra the screen goes full-screen with no title bar.
        if (intent.hasExtra("extra_header_title")) {
            setStyledTitle(intent.getStringExtra("extra_header_title"), false)
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        setContentView(R.layout.activity_framed_camera_for_id_upload)
        cameraView = findViewById(R.id.cameraView)!!
        focusView = findViewById(R.id.focusView)!!
        captureButton = findViewById(R.id.btnCapture)!!
        val headerTitle = findViewById<TextView>(R.id.headerTitle)
        portraitOverlay = findViewById<View>(R.id.portaitOverlay)!!
        startWhenReady = false

        // Without an extra_file_name extra the photo is saved as image.png, so a later capture
        // overwrites the earlier one.
        if (intent == null || !intent.hasExtra("extra_file_name")) {
            fileName = "image.png"
        } else {
            fileName = intent.getStringExtra("extra_file_name")!!
        }

        // event listeners
        captureButton.setOnClickListener { view ->
            captureButton.isEnabled = false
            // The button stays disabled until the save callback in capturePhoto re-enables it,
            // which blocks double taps; capture proceeds only when a back camera is available.
            progressDialog = ProgressDialog.show(this@FramedCameraForIdUploadActivity, null, "Processing...")
            if (fotoapparat?.isAvailable(back()) == true) {
                capturePhoto()
            }
        }

        // Created here but enabled only in onResume, and only if the device can detect
        // orientation.
        orientationListener = IdUploadOrientationListener(this, this, 2)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button closes the screen with a slide-out animation instead of the
        // default transition.
        when (item?.itemId) {
            android.R.id.home -> {
                finish()
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        orientationListener?.disable()
    }

    override fun onResume() {
        super.onResume()
        if (orientationListener != null && orientationListener!!.canDetectOrientation()) {
            orientationListener?.enable()
        }
    }

    override fun onStart() {
        super.onStart()

        // A fresh camera instance is configured on every start: back lens, center-crop preview and
        // photo size from selectResolution.
        val fotoapparatBuilder = Fotoapparat.with(this)
        fotoapparatBuilder.into(cameraView)
        fotoapparatBuilder.focusView = focusView
        fotoapparatBuilder.scaleType = ScaleType.CenterCrop
        fotoapparatBuilder.photoResolution(photoResolutionSelector)
        fotoapparatBuilder.lensPositionSelector = back()

        // Focus mode is the first one the camera supports among continuous picture focus, auto
        // focus and fixed.
        fotoapparatBuilder.configuration = fotoapparatBuilder.configuration.copy(focusMode = firstAvailable(
            continuousFocusPicture(),
            autoFocus(),
            fixed()
        ))


        // Any camera error is reported, shown as a camera_not_found toast, and ends the activity.
        fotoapparatBuilder.cameraErrorCallback(CameraErrorListener {
            WalletUtils.reportException(it)
            it.printStackTrace()
            Toast.makeText(this, getString(R.string.camera_not_found), Toast.LENGTH_LONG).show()
            finish()
        })
        // Library log lines are forwarded to the app's message reporting; method recording is
        // ignored.
        fotoapparatBuilder.logger = object : io.fotoapparat.log.Logger {
            override fun log(message: String) {
                WalletUtils.reportMessage("Fotoapparat: $message")
            }

            override fun recordMethod() {

            }
        }

        fotoapparat = fotoapparatBuilder.build()

        // The camera is started here only when startWhenReady is set; a missing back camera closes
        // the screen immediately.
        if (fotoapparat?.isAvailable(back()) == true) {
            if (startWhenReady) {
                fotoapparat?.start()
            }
        } else {
            Toast.makeText(this, getString(R.string.camera_not_found), Toast.LENGTH_LONG).show()
            finish()
        }
    }

    @Override
    override fun onStop() {
        super.onStop()
        // Stops the camera only if a back camera exists, which mirrors the availability check in
        // onStart.
        if (fotoapparat?.isAvailable(back()) == true) {
            fotoapparat?.stop()
        }
    }

    // selectors
    var photoResolutionSelector = this::selectResolution

    // Picks the smallest resolution at least 1024 wide, else the smallest available one
    private fun selectResolution(resolutions: Iterable<Resolution>?): Resolution? {
        // A null input yields no resolution.
        if (resolutions == null) {
            return null
        }

        // The iterable is copied into a list so it can be sorted by area, smallest first.
        val res = ArrayList<Resolution>()
        for (resolution in resolutions) {
            res.add(resolution)
        }
        Collections.sort(res, { first, second ->
            first.area.compareTo(second.area)
        })

        // Example: 640x480, 1280x720 and 1920x1080 sort by area as 307200, 921600 and 2073600, so
        // 1280x720 is the first at least 1024 wide and is chosen.
        var sizeLarger: Resolution? = null
        for (r in res) {
            if (r.width >= 1024) {
                sizeLarger = r
                break
            }
        }

        // If nothing reaches 1024 wide, as with only 800x600 and 640x480, the smallest by area,
        // 640x480, is used.
        if (sizeLarger == null && res.size > 0) {
            sizeLarger = res[0]
        }

        val sizeLargest: Resolution = res[res.size - 1]

        return sizeLarger
    }
}

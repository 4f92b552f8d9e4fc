package app.kyc.idverif.listeners;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.View;

import com.braletix.coinsapp.kyc.idverif.views.FramedCameraForIdUploadActivity;

import io.fotoapparat.selector.LensPositionSelectorsKt;

/**
 * Allows capture only inside the two sideways ranges. Any other known reading, such as 0, 150 or
 * 180, stops the camera, shows the portrait overlay and disables the capture button.
 */
public class IdUploadOrientationListener extends OrientationEventListener {

  public final FramedCameraForIdUploadActivity activity;

  public IdUploadOrientationListener(FramedCameraForIdUploadActivity activity, Context context, int rate) {
    super(context, rate);
    this.activity = activity;
  }

  @Override
  public void onOrientationChanged(int orientation) {

    // The camera runs and capture is allowed only while the device is held sideways.
    if ((orientation >= 230 && orientation <= 290) || (orientation >= 70 && orientation <= 130)) {

      // startWhenReady records that the camera is already running, so repeated readings inside the
      // range start it only once.
      if (!activity.startWhenReady) {

        activity.runOnUiThread(() -> {
          if (activity.fotoapparat != null) {
            if (activity.fotoapparat.isAvailable(LensPositionSelectorsKt.back())) {
              activity.fotoapparat.start();
            }
          }
        });

      }

      activity.startWhenReady = true;

      activity.portraitOverlay.setVisibility(View.GONE);

      activity.captureButton.setEnabled(true);

    } else if (orientation != ORIENTATION_UNKNOWN) {

      // Stops only a camera started from the sideways branch. ORIENTATION_UNKNOWN readings skip
      // both branches and leave everything as it is.
      if (activity.startWhenReady) {
        if (activity.fotoapparat != null) {
          if (activity.fotoapparat.isAvailable(LensPositionSelectorsKt.back())) {
            activity.fotoapparat.stop();
          }
        }
      }

      activity.startWhenReady = false;

      activity.portraitOverlay.setVisibility(View.VISIBLE);

      activity.captureButton.setEnabled(false);

    }

  }
}

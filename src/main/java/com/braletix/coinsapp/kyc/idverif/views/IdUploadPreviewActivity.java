/*
 * Shows a captured ID photo full-screen so the user can upload or retake it. onCreate finds the
 * file from an intent extra, decodes it, straightens it by its EXIF orientation and displays it.
 * The two buttons then end the activity with RESULT_OK or RESULT_CANCELED and no data. onResume
 * hides the status bar each time the screen comes back.
 */
package com.braletix.coinsapp.kyc.idverif.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import asia.coins.mobile.R;

import java.io.File;
import java.io.IOException;

public class IdUploadPreviewActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_id_upload_preview);

        // Used when the caller sends no extra_file_name; the file is always looked up under the
        // app's private photos directory.
        String fileName = "image.png";
        if (getIntent() != null && getIntent().hasExtra("extra_file_name")) {
            fileName = getIntent().getStringExtra("extra_file_name");
        }

        File imgDir = new File(getFilesDir(), "photos");
        File imgFile = new File(imgDir, fileName);

        final ImageView preview = findViewById(R.id.preview);
        // When the file is missing, the ImageView gets no image, but both buttons still work.
        if (imgFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

            try {
                // Undo the rotation stored in the EXIF orientation tag
                ExifInterface exifInterface = new ExifInterface(imgFile.getAbsolutePath());
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);
                float angle = 0;

                // The angle is negated later. ROTATE_90 gives 270, and postRotate(-270) turns the
                // image 90 degrees clockwise, so a 4000x3000 bitmap becomes 3000x4000. Flip,
                // normal and undefined tags keep angle 0.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        angle = 270;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        angle = 180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        angle = 90;
                        break;
                }

                Matrix matrix = new Matrix();
                matrix.postRotate(-angle);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);
            } catch (IOException e) {
                e.printStackTrace();
            }

            preview.setImageBitmap(bitmap);
        }

        final Button uploadButton = findViewById(R.id.uploadButton);
        uploadButton.setOnClickListener(v -> {
            // Only the result code tells the caller which button was pressed; this activity
            // neither deletes nor changes the photo file.
            setResult(RESULT_OK);
            finish();
        });

        final Button retakeButton = findViewById(R.id.retakeButton);
        retakeButton.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set in onResume rather than once, since the system may clear this flag while the
        // activity is away; any failure just leaves the status bar visible.
        try {
            // Hide the status bar
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        } catch (Exception ex) {

        }
    }
}

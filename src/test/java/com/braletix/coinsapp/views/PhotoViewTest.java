/*
 * Opens UploadSupportingDocumentActivity with the extras for the refresher flow and picks Take
 * Photo. It answers the camera request by writing a PNG to the URI the app put in EXTRA_OUTPUT.
 * Once the store's uploads table has a row, the test clicks the preview. It checks that the
 * PhotoViewActivity intent this starts carries a file URI, then builds that activity to see the
 * picture decoded at its width, and closes it. NATIVE graphics mode makes Bitmap, Canvas and PNG
 * compression really run, so the image written here can be decoded again.
 */
package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import app.verification.KycVerification;
import asia.coins.mobile.R;

import backend.StandInBackend;

import com.braletix.coinsapp.kyc.refresher.supportingdocument.UploadSupportingDocumentActivity;

import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The supporting-document step of the ID update (the intent IdVerifFlowNavigator builds): the photographed document
 * is uploaded, and a tap on its preview opens it full screen from its file:// address.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewTest extends StandInBackend {

    @Test
    public void uploadedDocumentOpensFullScreen() throws Exception {
        signIn("demo@wallet.example");
        // Granted up front so Take Photo goes straight to the camera instead of a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent step = new Intent(RuntimeEnvironment.getApplication(), UploadSupportingDocumentActivity.class);
        // A new, empty KycVerification is the verification handed to this step.
        step.putExtra("EXTRA_IDENTITY_VERIFICATION", new KycVerification());
        step.putExtra("EXTRA_IS_SHORT_FLOW", false);
        step.putExtra("EXTRA_IS_KYC_REFRESHER", true);
        UploadSupportingDocumentActivity upload = Robolectric.buildActivity(UploadSupportingDocumentActivity.class, step).setup().get();
        // The upload button raises a chooser dialog; its first item is Take Photo.
        upload.findViewById(R.id.upload).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // Take Photo

        // the camera app writes its picture where the app asked and answers OK
        ShadowActivity.IntentForResult camera = await(() -> {
            // Each poll takes one recorded start; any start that is not an image capture is
            // dropped, and polling goes on until the capture request appears.
            ShadowActivity.IntentForResult next = shadowOf(upload).getNextStartedActivityForResult();
            return next == null || MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction()) ? next : null;
        });
        // A 640×400 picture in one solid colour; its 640 width is checked again in the full-screen
        // viewer.
        Bitmap picture = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        new Canvas(picture).drawColor(0xFF33AA66);
        // The app chooses where the photo goes, so the output URI is read from its capture intent
        // and written through the content resolver, as a camera app would.
        try (OutputStream out = upload.getContentResolver().openOutputStream((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // PNG is lossless, so Bitmap.compress ignores the quality value.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with no data intent matches a camera that saved straight to EXTRA_OUTPUT.
        shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The lambda returns null while the uploads table is empty.
        assertNotNull("the document was not uploaded", await(() -> backend.store.table("uploads").isEmpty() ? null : true));
        View preview = upload.findViewById(R.id.uploadPreview);
        // The preview is polled until it has a click listener, and only then clicked.
        assertNotNull(await(() -> preview.hasOnClickListeners() ? true : null));
        preview.performClick();

        Intent full = await(() -> started(upload, PhotoViewActivity.class));
        assertEquals("file", ((Uri) full.getParcelableExtra("photo")).getScheme());
        PhotoViewActivity photo = Robolectric.buildActivity(PhotoViewActivity.class, full).setup().get();
        assertNotNull("no picture shown", photo.photoViewer.getDrawable());
        // An intrinsic width of 640 shows the written file was decoded at full size.
        assertEquals(640, photo.photoViewer.getDrawable().getIntrinsicWidth());
        assertFalse(photo.isFinishing());
        // Close finishes the activity, so isFinishing goes from false to true.
        photo.findViewById(R.id.close).performClick();
        assertTrue(photo.isFinishing());
    }
}

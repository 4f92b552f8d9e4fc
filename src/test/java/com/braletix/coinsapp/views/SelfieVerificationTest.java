/*
 * Runs selfie verification from the verification screen through the camera and preview screens to
 * the upload, under Robolectric with a paused main looper. Each screen is built from the intent
 * the one before it started, and the result is checked in the backend store, where the user's kyc
 * map must gain a selfie entry holding three pictures.
 */
package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import backend.StandInBackend;
import backend.Store;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Selfie, from Limits & Verifications: the front camera's pictures are taken, the face check passes on the preview, and the three selfies are uploaded for verification. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelfieVerificationTest extends StandInBackend {
    @Test
    public void capturedSelfiePassesFaceCheckAndIsUploaded() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        signIn(demo);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // Limits & Verifications: "Take a selfie"
        VerificationActivity verification = Robolectric.buildActivity(VerificationActivity.class).setup().get();
        // The button is clicked only once it shows and has a listener, because performClick on a
        // view without one does nothing.
        await(() -> verification.selfieButton.getVisibility() == View.VISIBLE && verification.selfieButton.hasOnClickListeners() ? true : null);
        verification.selfieButton.performClick();
        SelfieVerificationActivity camera = open(verification, SelfieVerificationActivity.class);
        assertTrue("the selfie screen closed", !camera.isFinishing());
        camera.captureButton.performClick();
        // Three 300 ms idles let 900 ms of delayed tasks run on the paused looper before the
        // preview intent is read.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        Intent preview = shadowOf(camera).getNextStartedActivity();
        assertNotNull("no preview after the capture", preview);
        assertEquals(SelfiePreviewActivity.class.getName(), preview.getComponent().getClassName());

        SelfiePreviewActivity check = Robolectric.buildActivity(SelfiePreviewActivity.class, preview).setup().get();
        await(() -> check.actionContainer.getVisibility() == View.VISIBLE ? true : null);
        // The face check has run on the preview by the time the actions show, and status "ok" is
        // its pass.
        assertEquals("ok", check.selfieValidator.status);
        assertEquals("Upload selfie", check.primaryButton.getText().toString());
        check.primaryButton.performClick();

        await(() -> check.isFinishing() ? true : null);
        // Finishing alone is not enough: the result code must be RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        Map<String, Object> selfie = demo.kyc.get("selfie");
        assertNotNull("no selfie verification on the server", selfie);
        // The three captured selfies are stored as one list under the selfie record.
        assertEquals(3, ((List<?>) selfie.get("selfies")).size());
    }
}

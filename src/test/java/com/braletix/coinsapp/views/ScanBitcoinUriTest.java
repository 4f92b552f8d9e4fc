/*
 * Drives a QR scan into a bitcoin send across three screens: the send screen starts the scanner,
 * the scanner gets a gallery pick whose image is a QR code drawn here, and the scanner's result
 * intent goes back to the send screen, which must start the send form with the URI's address and
 * amount. Robolectric only records started activities, so each screen is built from the intent the
 * one before it recorded. The main looper is paused, so posted work runs only while the test idles
 * it or waits through the inherited await.
 */
package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import app.mobile.core.account.AppSession;

import backend.StandInBackend;
import backend.Store;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Scan: an uploaded QR picture of a bitcoin: URI with an amount opens the bitcoin send screen with its address and amount. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanBitcoinUriTest extends StandInBackend {
    @Test
    public void scannedAmountFillsTheSendForm() throws InterruptedException, WriterException, IOException {
        // A user with a verified selfie (scanning asks for one first); the start screen loads the user's info.
        Store.User user = backend.store.findUser("demo@wallet.example");
        user.kyc.put("selfie", new HashMap<>(Map.of("id", backend.store.nextId(), "status", "approved")));
        signIn(user);
        AppSession.getInstance().loadUserInfo(RuntimeEnvironment.getApplication());
        // Granted on the shadow application, so any camera permission check in the scanner finds
        // it already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // The BTC card's Send opens the send screen; Scan QR Code opens the scanner.
        Intent sendIntent = new Intent(RuntimeEnvironment.getApplication(), WalletSendActivity.class)
                .putExtra("pin", AppSession.getInstance().pin).putExtra("currency", "BTC");
        WalletSendActivity send = Robolectric.buildActivity(WalletSendActivity.class, sendIntent).setup().get();
        send.scanQrCard.performClick();
        // With the looper paused, the click's posted tasks run only here, and idling 200 ms also
        // runs any task delayed up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent scan = shadowOf(send).getNextStartedActivity();
        assertEquals(ScanQrActivity.class.getName(), scan.getComponent().getClassName());

        // Upload QR image: the gallery hands back a picture of the code (made with ZXing's encoder).
        ScanQrActivity scanner = Robolectric.buildActivity(ScanQrActivity.class, scan).setup().get();
        scanner.uploadButton.performClick();
        // The picker intent is kept so that receiveResult below can deliver the image to the
        // request it belongs to.
        Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        String address = "1BoatSLRHtKNngkdXEeobR76b53LETtpyT";
        BitMatrix code = new QRCodeWriter().encode("bitcoin:" + address + "?amount=0.0015", BarcodeFormat.QR_CODE, 240, 240);
        Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 240 * 240; i++) {
            // Row-major walk: x is i % 240 and y is i / 240, so i = 241 paints pixel (1, 1); a set
            // module becomes black and the rest white.
            picture.setPixel(i % 240, i / 240, code.get(i % 240, i / 240) ? Color.BLACK : Color.WHITE);
        }
        // the picture kept in the device's media store, whose entry the gallery hands back
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "qr.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri picked = scanner.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Closing the stream through try-with-resources flushes the whole PNG before the scanner
        // reads it; the quality value 100 has no effect on lossless PNG.
        try (OutputStream out = scanner.getContentResolver().openOutputStream(picked)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The supplier yields null until the scanner is finishing, so the assertion fails if the
        // picked image never closed it.
        assertNotNull("the scanner did not close", await(() -> scanner.isFinishing() ? true : null));
        // The scanner's result intent is handed back as the result of the scan request recorded
        // above.
        shadowOf(send).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        Intent next = shadowOf(send).getNextStartedActivity();
        assertEquals(SendBitcoinActivity.class.getName(), next.getComponent().getClassName());

        SendBitcoinActivity form = Robolectric.buildActivity(SendBitcoinActivity.class, next).setup().get();
        assertEquals(address, form.addressInput.getText().toString());
        // The amount must come through as the exact string from the URI, with no reformatting such
        // as added trailing zeros.
        assertEquals("0.0015", form.amountInput.getText().toString());
    }
}

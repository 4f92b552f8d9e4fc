package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.mobile.core.account.AppSession;

import backend.StandInBackend;
import backend.Store;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Scan: a bitcoin: URI with an amount opens the bitcoin send screen with its address and amount. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ScanBitcoinUriTest extends StandInBackend {
    @Test
    public void scannedAmountFillsTheSendForm() throws InterruptedException {
        // A user with a verified selfie (scanning asks for one first); the start screen loads the user's info.
        Store.User user = backend.store.findUser("demo@wallet.example");
        user.kyc.put("selfie", new HashMap<>(Map.of("id", backend.store.nextId(), "status", "approved")));
        signIn(user);
        AppSession.getInstance().loadUserInfo(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // The BTC card's Send opens the send screen; Scan QR Code opens the scanner.
        Intent sendIntent = new Intent(RuntimeEnvironment.getApplication(), WalletSendActivity2.class)
                .putExtra("pin", AppSession.getInstance().pin).putExtra("currency", "BTC");
        WalletSendActivity2 send = Robolectric.buildActivity(WalletSendActivity2.class, sendIntent).setup().get();
        send.scanQrCard.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent scan = shadowOf(send).getNextStartedActivity();
        assertEquals(ScanQrActivity.class.getName(), scan.getComponent().getClassName());

        // The scanner reads the code and hands it back.
        String address = "1BoatSLRHtKNngkdXEeobR76b53LETtpyT";
        shadowOf(send).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("address", "bitcoin:" + address + "?amount=0.0015"));
        Intent next = shadowOf(send).getNextStartedActivity();
        assertEquals(SendBitcoinActivity.class.getName(), next.getComponent().getClassName());

        SendBitcoinActivity form = Robolectric.buildActivity(SendBitcoinActivity.class, next).setup().get();
        assertEquals(address, form.addressInput.getText().toString());
        assertEquals("0.0015", form.amountInput.getText().toString());
    }
}

/*
 * Drives a payment-request push end to end under Robolectric. Each test signs a user in,
 * broadcasts a GCM receive intent whose "default" extra holds the JSON event, waits for the
 * service start the broadcast records, then runs MessageReceivingService by hand and inspects the
 * NotificationManager. With the looper paused, the started-service intent is polled through await
 * instead of read at once. The checks cover the text with its formatted peso amount, the tap
 * intent's target screen and request id, and that a second push leaves the first notification in
 * place.
 */
package com.braletix.coinsapp.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import app.mobile.core.account.AppSession;
import backend.StandInBackend;

import com.braletix.coinsapp.views.PaymentRequestDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * Push: Google Play services broadcasts a GCM message to the app; the manifest's GcmReceiver hands it to
 * MessageReceivingService, which shows the notification whose tap opens the request.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MessageReceivingServiceTest extends StandInBackend {
    @Test
    public void paymentRequestPushShowsANotificationThatOpensTheRequest() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Each test saves a login before pushing, with signIn's result stored as the session
        // credential for the same address.
        AppSession.getInstance().saveLogin(app, signIn("friend@wallet.example"), "friend@wallet.example");

        // The action together with the app's own package as category is how GCM receive broadcasts
        // are addressed, so the manifest's receiver matches it.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("default", "{\"event\":\"payment_request.created\",\"meta\":{\"id\":\"1042\",\"name\":\"Dana Demo\","
                        + "\"amount\":\"250\",\"currency\":\"PHP\",\"facebook_id\":null}}"));
        // Robolectric only records a startService call rather than running the service, so the
        // shadow application is polled for that intent.
        Intent started = await(() -> shadowOf(app).getNextStartedService());
        assertNotNull("the message reached no service", started);
        // create() then startCommand(0, 1) runs the service's normal entry point, and the
        // assertions below read the manager with no further wait, so the notification is posted
        // during this call.
        Robolectric.buildService(MessageReceivingService.class, started).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The payload amount "250" comes out as 250.00 after the peso sign, so the number is
        // formatted to two decimals rather than echoed.
        assertEquals("Dana Demo requests \u20b1250.00", shadowOf(shown).getContentText().toString());
        // getSavedIntent unwraps the notification's PendingIntent, which is the intent a tap would
        // launch.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(PaymentRequestDetailsActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("1042", tap.getStringExtra("requestId"));
    }

    @Test
    public void requestBelowOnePesoShowsItsLeadingZero() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AppSession.getInstance().saveLogin(app, signIn("friend@wallet.example"), "friend@wallet.example");

        // "0.5" must render as 0.50, with the zero before the point kept and the decimals padded
        // to two places.
        push(app, "1042", "0.5");

        NotificationManager manager = (NotificationManager) app.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Dana Demo requests \u20b10.50", shadowOf(shown).getContentText().toString());
    }

    @Test
    public void tappingTheOlderOfTwoRequestNotificationsOpensThatRequest() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AppSession.getInstance().saveLogin(app, signIn("friend@wallet.example"), "friend@wallet.example");

        push(app, "1042", "250");
        // The service numbers notifications by the clock's millisecond, so two pushes are let one apart.
        Thread.sleep(2);
        push(app, "1043", "75");

        NotificationManager manager = (NotificationManager) app.getSystemService(NotificationManager.class);
        // The first push is found by its amount rather than by position. If both notifications had
        // shared an id, the second would have replaced the first and the loop would fall through
        // to the AssertionError.
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            if (shadowOf(shown).getContentText().toString().endsWith("\u20b1250.00")) {
                assertEquals("1042", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("requestId"));
                return;
            }
        }
        throw new AssertionError("the first request's notification is gone");
    }

    /**
     * Same broadcast-then-start sequence as the first test, with the request id and amount spliced
     * into the JSON; the sender name and PHP currency stay fixed.
     */
    private void push(Application app, String id, String amount) throws InterruptedException {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("default", "{\"event\":\"payment_request.created\",\"meta\":{\"id\":\"" + id + "\",\"name\":\"Dana Demo\","
                        + "\"amount\":\"" + amount + "\",\"currency\":\"PHP\",\"facebook_id\":null}}"));
        Intent started = await(() -> shadowOf(app).getNextStartedService());
        assertNotNull("the message reached no service", started);
        Robolectric.buildService(MessageReceivingService.class, started).create().startCommand(0, 1);
    }
}

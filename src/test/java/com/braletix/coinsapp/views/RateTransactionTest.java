/*
 * Seeds the store with an approved identity for demo and a released, unrated teller exchange on
 * the first teller offer, then signs in and opens home. A push broadcast for that exchange starts
 * MessageReceivingService. The notification it posts carries the intent that opens
 * CashInCategoriesActivity. There, the Find tellers nearby option leads to RateTransactionActivity
 * for the exchange. The test rates it, then reads back the feedback row, the exchange's
 * customer_feedback and the offer's feedback count from the store.
 */
package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import asia.coins.mobile.R;

import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.gcm.MessageReceivingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Rating a transaction: the teller releases demo's cash-in; its notification opens cash-in, whose tellers option
 * finds the released exchange not rated yet and offers the rating, which reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RateTransactionTest extends StandInBackend {
    @Test
    public void releasedTellerCashInIsRatedFromItsNotification() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        // An identity record with status approved, keyed by demo's id.
        demo.kyc.put("identity", new HashMap<>(Map.of("id", "identity-" + demo.id, "status", "approved", "created_at", Store.now())));
        // The exchange is tied to the first stored teller offer; this same map is read again at
        // the end for its feedback count.
        Map<String, Object> offer = backend.store.list("teller-offers", null).get(0);
        // ₱500 cashed in at friend's kiosk (1% fee), released by the teller and not rated yet
        Map<String, Object> exchange = new HashMap<>(Map.of("teller_offer", offer.get("id"), "status", "released", "base_amount", "500.00",
                "fee_amount", "0.00", "fee_percentage", "1.00", "computed_fee_percentage_amount", "5.00", "rate", "1.00",
                "cash_amount", "500.00", "digital_amount", "495.00", "cash_currency", "PHP"));
        // Map.of takes at most ten pairs, so the remaining fields are added in a second call.
        exchange.putAll(Map.of("digital_currency", "PBTC", "verification_code", "4821", "timezone", "Asia/Manila", "teller_feedback", "",
                "released_at", Store.now(), "expires_at", Store.now()));
        // Put on its own because Map.of rejects null values; the null customer_feedback is what
        // makes the exchange unrated.
        exchange.put("customer_feedback", null);
        // add returns the stored row, whose generated id ties the push and the feedback to this
        // exchange.
        String id = (String) backend.store.add("teller-exchanges", demo, exchange).get("id");
        signIn(demo);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until home has wallets before the push is sent.
        await(() -> home.walletsFragment.walletList.isEmpty() ? null : true);

        Application app = RuntimeEnvironment.getApplication();
        // The broadcast carries the app package as its category and, under the key default, a JSON
        // payload naming the event, the exchange id, the role and both names.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("default", "{\"event\":\"teller_exchange.released\",\"meta\":{\"id\":\"" + id + "\",\"role\":\"customer\","
                        + "\"teller_name\":\"Frankie Friend\",\"customer_name\":\"Dana Demo\"}}"));
        // Robolectric only records the startService call, so the service is built from the
        // recorded intent and its command is run by hand.
        Robolectric.buildService(MessageReceivingService.class, await(() -> shadowOf(app).getNextStartedService())).create().startCommand(0, 1);
        // The first posted notification is taken as the release notice.
        Notification released = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Frankie Friend has released your order", shadowOf(released).getContentText().toString());
        CashInCategoriesActivity cashIn = Robolectric.buildActivity(CashInCategoriesActivity.class,
                shadowOf(released.contentIntent).getSavedIntent()).setup().get();

        // Find tellers nearby, with the location the user allows
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Filled by findViewsWithText on each poll; the lambda returns null while no view shows
        // the text.
        List<View> tellers = new ArrayList<>();
        await(() -> {
            cashIn.getWindow().getDecorView().findViewsWithText((ArrayList<View>) tellers, "Find tellers nearby", View.FIND_VIEWS_WITH_TEXT);
            return tellers.isEmpty() ? null : true;
        });
        View option = tellers.get(0);
        // The match is the text view itself, so the loop climbs to the nearest ancestor with a
        // click listener, the row a user taps.
        while (!option.hasOnClickListeners()) {
            option = (View) option.getParent();
        }
        option.performClick();
        // Polls for the start of RateTransactionActivity, which the option opens for the released,
        // unrated exchange.
        Intent toRate = await(() -> started(cashIn, RateTransactionActivity.class));
        assertNotNull("no rating offered for the released exchange", toRate);

        RateTransactionActivity rate = Robolectric.buildActivity(RateTransactionActivity.class, toRate).setup().get();
        assertEquals("Frankie Friend", ((TextView) rate.findViewById(R.id.nameText)).getText().toString());
        // 495 is digital_amount: 500.00 cash less the 1% fee of 5.00, shown without decimals.
        assertEquals("495 PBTC successfully credited to your peso wallet", ((TextView) rate.findViewById(R.id.releaseText)).getText().toString());
        ((RatingBar) rate.findViewById(R.id.rateTransBar)).setRating(4);
        ((EditText) rate.findViewById(R.id.commentsText)).setText("Quick and friendly");
        // Sends the 4-star rating and the comment to the server.
        rate.findViewById(R.id.submitButton).performClick();

        // After a successful submit the screen moves on to AgentMapActivity.
        assertNotNull("rating not submitted", await(() -> started(rate, AgentMapActivity.class)));
        assertEquals("Rating submitted", ShadowToast.getTextOfLatestToast());
        Map<String, Object> feedback = backend.store.list("teller-exchange-feedbacks", demo).get(0);
        assertEquals(id, feedback.get("exchange"));
        // Read as a Number and compared as a double with zero tolerance, whatever numeric type the
        // store keeps.
        assertEquals(4.0, ((Number) feedback.get("rating")).doubleValue(), 0);
        assertEquals("Quick and friendly", feedback.get("comment"));
        // The comment is also written onto the exchange's customer_feedback.
        assertEquals("Quick and friendly", backend.store.get("teller-exchanges", id, demo).get("customer_feedback"));
        // offer is the stored map fetched at the start, so the count raised by this rating shows
        // on it.
        assertEquals(13, ((Number) offer.get("feedback_count")).intValue());
    }
}

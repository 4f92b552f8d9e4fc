/*
 * Plays a cash-in teller order from both sides on one test device by switching the logged-in user:
 * the customer orders from a teller's offer, the teller's push opens the order list where the
 * order is accepted, and the customer's push leads back to the accepted order. logIn rebuilds the
 * session singleton for each switch, push delivers a message broadcast, runs the messaging service
 * by hand and returns the notification's tap intent, and shown finds a view by its text. A second
 * test checks that a lone decimal point is not taken for an amount.
 */
package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.mobile.core.account.AppSession;

import asia.coins.mobile.R;
import backend.StandInBackend;
import backend.Store;

import com.braletix.asia.coinslibrary.teller.TellerExchange;
import com.braletix.asia.coinslibrary.teller.TellerOffer;
import com.braletix.asia.coinslibrary.teller.TellerOfferLoader;
import com.braletix.coinsapp.gcm.MessageReceivingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Teller: a verified user finds tellers from cash-in and orders PHP 1,000 at the friend's kiosk (1% fee: PHP 1,010 due in
 * cash; an empty amount gets the app's message) and sees the order waiting; the teller's push opens the teller's orders,
 * where the friend accepts it; the customer's push leads back to the order, now accepted.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TellerOrderTest extends StandInBackend {
    @After
    public void forgetSession() {
        // Clearing the shared singleton keeps one test's session, user and verification level out
        // of the next; logIn clears it the same way when switching users.
        AppSession.instance = null;
    }

    @Test
    public void customerOrdersCashInAndTellerAcceptsIt() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Store.User demo = backend.store.findUser("demo@wallet.example");
        demo.kyc.put("identity", new HashMap<>(Map.of("status", "approved"))); // tellers trade with verified users
        logIn(demo);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION); // as the user allows it
        CashInCategoriesActivity cashIn = Robolectric.buildActivity(CashInCategoriesActivity.class).setup().get();
        findTellers(cashIn);
        // The inherited started yields the recorded intent for that screen or null, so await keeps
        // polling until the map has been started; the map itself is only checked to open.
        assertNotNull("Find tellers nearby opened no map", await(() -> started(cashIn, AgentMapActivity.class)));

        // the map's agent panel hands on the offer that the server lists near the user
        TellerOffer kiosk = TellerOfferLoader.fetchPage(1, 14.583879, 121.056928).get(0);
        // The offer is fetched from the server near fixed coordinates and passed in the offer
        // extra, as the map's panel would, so the profile screen is built directly instead of
        // through the map.
        AgentProfileActivity profile = Robolectric.buildActivity(AgentProfileActivity.class,
                new Intent(app, AgentProfileActivity.class).putExtra("offer", kiosk)).setup().get();
        profile.findViewById(R.id.placeOrderButton).performClick();
        assertNotNull(await(() -> shown(profile, "Please enter an amount")));
        ((EditText) profile.findViewById(R.id.amountText)).setText("1000");
        // The 1% fee is added: 1000 + 10 = 1,010, shown with the peso sign, a thousands separator
        // and no decimals.
        assertEquals("\u20b1 1,010", ((TextView) profile.findViewById(R.id.creditText)).getText().toString());
        profile.findViewById(R.id.placeOrderButton).performClick();
        Intent order = await(() -> started(profile, CustomerOrderDetailActivity.class));
        assertNotNull("the order was not placed", order);
        TellerExchange placed = (TellerExchange) order.getSerializableExtra("exchange");
        assertEquals("customer_initiated", placed.status);
        assertEquals("1010.00", backend.store.get("teller-exchanges", placed.id, demo).get("cash_amount"));
        CustomerOrderDetailActivity waiting = Robolectric.buildActivity(CustomerOrderDetailActivity.class, order).setup().get();
        assertNotNull(shown(waiting, "Waiting for the teller to accept"));
        assertNotNull(shown(waiting, "Total Due: 1,010 PHP"));
        assertNotNull(shown(waiting, "1,000 PHP + 10 PHP teller fee"));

        // the teller's phone: the push opens the teller's orders, and the friend accepts the new one
        logIn(backend.store.findUser("friend@wallet.example"));
        // The teller's push carries the event name and the order id, with the customer's name that
        // the order list's row starts with.
        Intent tap = push("{\"event\":\"teller_exchange.customer_initiated\",\"meta\":{\"id\":\"" + placed.id + "\",\"customer_name\":\"Dana Demo\"}}");
        TellerOrderListActivity orders = Robolectric.buildActivity(TellerOrderListActivity.class, tap).setup().get();
        String row = await(() -> orders.labels.isEmpty() ? null : orders.labels.get(0));
        // Only the row's first line is compared: the customer, the cash due and the peso credit.
        assertEquals("Dana Demo - 1010.00 PHP for 1000.00 PBTC", row.split("\n")[0]);
        orders.orderList.performItemClick(orders.orderList.getChildAt(0), 0, 0);
        // The item click opens a dialog; its positive button accepts the order, and the status
        // change on the server is polled below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Accept
        assertEquals("teller_approved", await(() -> "teller_approved".equals(backend.store.get("teller-exchanges", placed.id, null).get("status"))
                ? "teller_approved" : null));

        // the customer's phone: the push leads to cash-in, whose tellers option now opens the accepted order
        logIn(demo);
        tap = push("{\"event\":\"teller_exchange.teller_approved\",\"meta\":{\"id\":\"" + placed.id + "\",\"teller_name\":\"Frankie Friend\"}}");
        // The customer's push opens cash-in, where the same tellers option now leads to the
        // accepted order rather than the map.
        CashInCategoriesActivity fromPush = Robolectric.buildActivity(CashInCategoriesActivity.class, tap).setup().get();
        findTellers(fromPush);
        Intent accepted = await(() -> started(fromPush, CustomerOrderDetailActivity.class));
        assertNotNull("the accepted order did not open", accepted);
        TellerExchange shown = (TellerExchange) accepted.getSerializableExtra("exchange");
        assertEquals("teller_approved", shown.status);
        assertEquals("Frankie Friend", shown.offer.name);
        CustomerOrderDetailActivity acceptedScreen = Robolectric.buildActivity(CustomerOrderDetailActivity.class, accepted).setup().get();
        // The accepted line uses only the first word of the teller's name.
        assertNotNull(shown(acceptedScreen, "Frankie accepted your request"));
    }

    @Test
    public void amountClearedThenALonePointAsksForAnAmount() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        logIn(backend.store.findUser("demo@wallet.example"));
        TellerOffer kiosk = TellerOfferLoader.fetchPage(1, 14.583879, 121.056928).get(0);
        AgentProfileActivity profile = Robolectric.buildActivity(AgentProfileActivity.class,
                new Intent(app, AgentProfileActivity.class).putExtra("offer", kiosk)).setup().get();
        EditText amount = profile.findViewById(R.id.amountText);
        amount.setText("5");
        amount.setText("");
        // Typing 5, clearing it, then typing a lone point leaves text that is not a number, which
        // must still count as no amount.
        amount.setText(".");
        profile.findViewById(R.id.placeOrderButton).performClick();
        assertNotNull("a lone point was taken for an amount", await(() -> shown(profile, "Please enter an amount")));
    }

    /** The user logs in on this phone; the home screen loads the profile (verification level). */
    private static void logIn(Store.User user) throws InterruptedException {
        AppSession.instance = null;
        // A new session is created after clearing the old one and saves the value signIn returns
        // with the user's e-mail, so the switch to another user starts fresh.
        AppSession.getInstance().saveLogin(RuntimeEnvironment.getApplication(), signIn(user), user.email);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen loads the profile; logging in is complete only once the stored e-mail
        // matches and the verification level is above zero.
        await(() -> user.email.equals(AppSession.getInstance().getStoredEmail(home)) && AppSession.getInstance().verificationLevel > 0 ? true : null);
    }

    /** Taps cash-in's "Find tellers nearby" option. */
    private static void findTellers(CashInCategoriesActivity cashIn) throws InterruptedException {
        View option = await(() -> shown(cashIn, "Find tellers nearby"));
        // The matched text view has no click listener itself, so the walk climbs to the ancestor
        // that does, such as the option's row.
        while (!option.hasOnClickListeners()) {
            option = (View) option.getParent();
        }
        option.performClick();
    }

    /** The view showing text on the screen, or null. */
    private static View shown(android.app.Activity screen, String text) {
        ArrayList<View> views = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches case-insensitively by containment, and the first match is
        // returned.
        return views.isEmpty() ? null : views.get(0);
    }

    /** Google Play services delivers a push; the notification shows and its tap intent is returned. */
    private static Intent push(String message) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Earlier notifications are cleared so that the first one read below belongs to this push.
        manager.cancelAll();
        // The broadcast mimics a cloud message: the RECEIVE action, the app's package as category
        // and the JSON in the default extra.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("default", message));
        Intent service = await(() -> shadowOf(app).getNextStartedService());
        // The broadcast leads to a started service that Robolectric only records, so the service
        // is created and given one start command here, with flags 0 and start id 1.
        Robolectric.buildService(MessageReceivingService.class, service).create().startCommand(0, 1);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        return shadowOf(shown.contentIntent).getSavedIntent();
    }
}

package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;

import app.account.CoinRegistry;
import asia.coins.mobile.R;
import backend.StandInBackend;
import backend.Store;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Beep card: from the home screen, All services' Beep card, Load card, a typed amount slid to pay from the peso wallet. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BeepTopUpTest extends StandInBackend {
    /** Whether the screen shows this text (e.g. a MessageBar). */
    private static Boolean shows(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !view.isShown());
        return found.isEmpty() ? null : true;
    }

    @Test
    public void aTypedTopUpIsPaidFromThePesoWallet() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        BeepTopUpActivity topUp = openTopUp(demo);
        assertEquals("Wallet balance: 5,000.00 PHP", topUp.walletBalanceText.getText().toString());
        topUp.customAmountInput.setText("5");
        slide(topUp.slideToPay);
        assertNotNull(await(() -> shows(topUp, "Minimum amount is 10 PHP")));
        assertTrue(backend.store.list("orders", demo).isEmpty());

        topUp.customAmountInput.setText("150");
        slide(topUp.slideToPay);
        typeTwoStepCode(topUp);
        Map<String, Object> order = await(() -> backend.store.list("orders", demo).isEmpty() ? null : backend.store.list("orders", demo).get(0));
        assertEquals("project_ps", order.get("payment_outlet"));
        assertEquals("150.00", order.get("currency_amount"));
        assertEquals(0, new BigDecimal("4850").compareTo(backend.store.account(demo, "PBTC").balance));
        // the screen goes on to wait for the payment to reach the card (afp/check)
        assertNotNull(await(() -> topUp.pendingPaymentView.isShown() ? true : null));
    }

    @Test
    public void aLoneDecimalPointAsksForAnAmount() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        BeepTopUpActivity topUp = openTopUp(demo);
        topUp.customAmountInput.setText("."); // the start of ".50"
        slide(topUp.slideToPay);
        assertNotNull(await(() -> shows(topUp, "Please choose an amount")));
        assertTrue(backend.store.list("orders", demo).isEmpty());
    }

    /** The top-up screen, opened as the user does: home, All services, the Beep tile, then Top up. */
    private static BeepTopUpActivity openTopUp(Store.User demo) throws InterruptedException {
        demo.kyc.put("selfie", new HashMap<>(Map.of("status", "approved"))); // else the tile first asks for a selfie
        signIn(demo);
        // a phone with NFC, which the Beep screens read the card with
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        CoinRegistry.getInstance().loadCoins(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> main.walletsFragment.walletList == null || main.walletsFragment.walletList.isEmpty() ? null : true);
        main.findViewById(R.id.allGridItem).performClick();
        AllServicesActivity services = open(main, AllServicesActivity.class);
        services.findViewById(R.id.beepGridItem).performClick();
        BeepActivity beep = open(services, BeepActivity.class);
        assertNotNull("the Beep outlet did not load", await(() -> beep.topUpButton.isEnabled() && beep.topUpButton.isShown() ? true : null));
        beep.topUpButton.performClick();
        return open(beep, BeepTopUpActivity.class);
    }
}

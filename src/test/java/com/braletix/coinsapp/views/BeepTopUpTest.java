package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;

import backend.StandInBackend;
import backend.Store;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Beep card: the Beep screen loads its outlet (project_ps), and a top-up of PHP 100 is paid from the peso wallet. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BeepTopUpTest extends StandInBackend {
    @Test
    public void theBeepOutletLoadsAndATopUpIsPaid() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        signIn(demo);
        // a phone with NFC, which the Beep screens read the card with
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        BeepActivity beep = Robolectric.buildActivity(BeepActivity.class).setup().get();
        assertNotNull("the Beep outlet did not load", await(() -> beep.topUpButton.isEnabled() ? true : null));

        BeepTopUpActivity topUp = Robolectric.buildActivity(BeepTopUpActivity.class).setup().get();
        View hundred = topUp.findViewById(asia.coins.mobile.R.id.amountView4);
        hundred.performClick();
        slide(topUp.slideToPay);

        Map<String, Object> order = await(() -> backend.store.list("orders", demo).isEmpty() ? null : backend.store.list("orders", demo).get(0));
        assertEquals("project_ps", order.get("payment_outlet"));
        assertEquals("100.00", order.get("currency_amount"));
        assertEquals(0, new BigDecimal("4900").compareTo(backend.store.account(demo, "PBTC").balance));
        // the screen goes on to wait for the payment to the card (afp/check)
        assertTrue(await(() -> topUp.pendingPaymentView.getVisibility() == View.VISIBLE ? true : null));
    }
}

package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import asia.coins.mobile.R;

import app.account.Wallet;
import app.ui.handlers.WalletsFragment;

import backend.StandInBackend;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The home screen: MainActivity opens for a signed-in user and shows the user's wallets from the server below the bar. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainActivityTest extends StandInBackend {
    @Test
    public void showsSignedInUsersWallets() throws InterruptedException {
        signIn("demo@wallet.example");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WalletsFragment wallets = activity.walletsFragment;
        await(() -> wallets.walletList == null || wallets.walletList.isEmpty() ? null : wallets.walletList);

        assertNotNull("no wallets shown", wallets.walletList);
        Wallet peso = null;
        Wallet btc = null;
        for (Wallet w : wallets.walletList) {
            peso = w.currency.equals("PBTC") ? w : peso;
            btc = w.currency.equals("BTC") ? w : btc;
        }
        assertNotNull("no peso wallet", peso);
        assertNotNull("no BTC wallet", btc);
        assertEquals(0, new BigDecimal("5000").compareTo(peso.balance));
        assertEquals(0, new BigDecimal("0.01").compareTo(btc.balance));
        assertTrue("nothing shows below the bar", activity.findViewById(R.id.main_container).getHeight() > 0);
    }
}

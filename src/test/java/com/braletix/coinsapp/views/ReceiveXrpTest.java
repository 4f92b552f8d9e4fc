package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import backend.StandInBackend;
import backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Receive XRP: the receive screen shows the XRP wallet's address, an XRP Ledger address. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ReceiveXrpTest extends StandInBackend {
    @Test
    public void theXrpWalletShowsAnXrpLedgerAddress() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        Store.Account xrp = backend.store.account(demo, "XRP");
        signIn(demo);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletReceiveActivity.class).putExtra("currency", "XRP");
        WalletReceiveActivity receive = Robolectric.buildActivity(WalletReceiveActivity.class, intent).setup().get();
        String address = await(() -> receive.walletAddress);
        assertEquals(xrp.address, address);
        // r, then 24 to 34 characters of the XRP Ledger's base58 alphabet
        assertTrue(address, address.matches("r[rpshnaf39wBUDNEGHJKLM4PQRST7VWXYZ2bcdeCg65jkm8oFqi1tuvAxyz]{24,34}"));
    }
}

package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import app.account.Wallet;
import app.ui.handlers.WalletsFragment;

import backend.Backend;

import com.braletix.coinsapp.MainApplication;
import com.segment.analytics.Analytics;
import com.segment.analytics.ConnectionFactory;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** The home screen: MainActivity opens for a signed-in user and shows the user's wallets from the server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainActivityTest {
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start(0);
        System.setProperty("coins.backend", backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void showsSignedInUsersWallets() throws InterruptedException {
        // Install-time permission, and a Segment client whose connections never leave the machine (the build has no write key).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        try {
            Analytics.setSingletonInstance(new Analytics.Builder(RuntimeEnvironment.getApplication(), "test")
                    .connectionFactory(new ConnectionFactory() {
                        @Override
                        protected HttpURLConnection openConnection(String url) throws IOException {
                            throw new IOException("offline: " + url);
                        }
                    }).build());
        } catch (IllegalStateException alreadySet) {
            // one client per process, set by an earlier test
        }
        ((MainApplication) RuntimeEnvironment.getApplication()).getClientFactory().networkModule.saveToken(
                backend.store.issueToken(backend.store.findUser("demo@wallet.example")));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WalletsFragment wallets = activity.walletsFragment;
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
                && (wallets.walletList == null || wallets.walletList.isEmpty()); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }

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
    }
}

/*
 * Exercises the wallet history screen end to end against the backend that the StandInBackend base
 * class provides. Each test seeds that backend's store, signs in and builds activities with
 * Robolectric. It then polls with await, whose lambdas return null while a condition still fails
 * and a value once it holds. The first test goes from a home-screen card's History button to the
 * opened tab, the second recreates the screen, and the third drives OrderLoader's paging directly.
 * The looper is paused, so posted main-thread work only runs when a test idles the main looper.
 */
package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.account.CoinRegistry;
import app.account.OrderLoader;
import app.account.Wallet;
import app.auth.HttpClient;
import app.mobile.core.account.AppSession;
import app.ui.handlers.TransactionHistoryFragment;
import app.ui.handlers.PesoBitcoinHistoryFragment;
import app.ui.handlers.WalletSlideFragment;
import app.ui.handlers.WalletsFragment;
import app.wallet.card.WalletAccountCard;
import app.wallet.card.PesoWalletCard;

import asia.coins.mobile.R;

import backend.StandInBackend;
import backend.Store;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

/** Wallet history: History on a card opens that wallet's tab, and the tab shows its transactions without a pull. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WalletHistoryActivityTest extends StandInBackend {
    @Test
    public void cardHistoryOpensItsOwnLoadedTab() throws InterruptedException {
        Store.User user = backend.store.findUser("demo@wallet.example");
        // The incoming 0.5 ETH entry gives the ETH tab at least one row, which the getCount() > 0
        // check further down depends on.
        backend.store.post(backend.store.account(user, "ETH"), new BigDecimal("0.5"), BigDecimal.ZERO, "incoming", Map.of("message", "From a friend"));
        signIn(user);
        CoinRegistry.getInstance().loadCoins(RuntimeEnvironment.getApplication());
        MainActivity home;
        // Holding the store's monitor while the home screen is created and the looper runs for 100
        // ms makes any backend code that also locks the store wait until this setup is done.
        synchronized (backend.store) {
            home = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        WalletsFragment wallets = home.walletsFragment;

        // Polls until the wallet list has loaded and the pager has built the ETH page with its
        // card. walletList is null before loading, and getFragmentAt gives null for a page the
        // adapter has not created, so either case returns null and await keeps trying.
        WalletAccountCard eth = await(() -> {
            for (int i = 0; wallets.walletList != null && i < wallets.walletList.size(); i++) {
                WalletSlideFragment page = (WalletSlideFragment) wallets.walletPagerAdapter.getFragmentAt(i);
                if (wallets.walletList.get(i).currency.equals("ETH") && page != null && page.walletCard != null) {
                    return (WalletAccountCard) page.walletCard;
                }
            }
            return null;
        });
        WalletHistoryActivity ethHistory = open(home, eth.historyButton);
        // The page title of the current item shows that History selected the tapped wallet's own
        // tab, not just the first one.
        assertEquals("ETH", ethHistory.pagerAdapter.getPageTitle(ethHistory.viewPager.getCurrentItem()));
        TransactionHistoryFragment ethTab = (TransactionHistoryFragment) ethHistory.pagerAdapter.fragments[ethHistory.viewPager.getCurrentItem()];
        // Nothing here pulls to refresh, so a non-empty adapter shows the tab loaded its history
        // when it opened.
        assertNotNull("ETH history not loaded", await(() -> ethTab.adapter.getCount() > 0 ? true : null));

        // Position 0 is taken to be the peso wallet; the cast throws ClassCastException if another
        // card sits there.
        PesoWalletCard peso = (PesoWalletCard) ((WalletSlideFragment) wallets.walletPagerAdapter.getFragmentAt(0)).walletCard;
        WalletHistoryActivity pesoHistory = open(home, peso.historyButton);
        assertEquals("PHP", pesoHistory.pagerAdapter.getPageTitle(pesoHistory.viewPager.getCurrentItem()));
        // The peso tab is read from slot 0, while the title check above reads the current item, so
        // together they show the peso tab is first and selected.
        PesoBitcoinHistoryFragment pesoTab = (PesoBitcoinHistoryFragment) pesoHistory.pagerAdapter.fragments[0];
        assertNotNull("peso history not loaded", await(() -> pesoTab.adapter.getCount() > 0 ? true : null));
    }

    /** Turning the device recreates the screen: the restored peso tab loads its history again. */
    @Test
    public void theTabLoadsAgainWhenTheScreenTurns() throws InterruptedException {
        signIn(backend.store.findUser("demo@wallet.example"));
        // Starts the history screen directly with a currency extra, without going through the home
        // screen.
        ActivityController<WalletHistoryActivity> screen = Robolectric.buildActivity(WalletHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WalletHistoryActivity.class).putExtra("currency", "PHP")).setup();
        PesoBitcoinHistoryFragment before = (PesoBitcoinHistoryFragment) screen.get().pagerAdapter.fragments[0];
        assertNotNull("peso history not loaded", await(() -> before.adapter.getCount() > 0 ? true : null));

        screen.recreate();
        // After recreate() the FragmentManager restores new fragment instances, so the old pager
        // slot is not reused. The restored tab is found by the tag FragmentPagerAdapter gives its
        // pages: view pager id, then position 0.
        PesoBitcoinHistoryFragment after = (PesoBitcoinHistoryFragment) screen.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
        assertNotNull("peso history not loaded after turning", await(() -> after.adapter.getCount() > 0 ? true : null));
    }

    /** Taps a card's History button and opens the screen it starts. */
    private static WalletHistoryActivity open(MainActivity home, android.view.View button) {
        button.performClick();
        // Lets delayed posts from the click run for 200 ms before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Robolectric records the intent instead of launching it. getNextStartedActivity takes it
        // off the queue, so a second call on the same home screen sees only the next start.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(WalletHistoryActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent gives the screen the same extras the card sent.
        return Robolectric.buildActivity(WalletHistoryActivity.class, intent).setup().get();
    }

    /** A claimed Western Union deposit (released) older than the first page of orders is listed once the history pages to it. */
    @Test
    public void aReleasedDepositOnALaterPageIsListed() throws Exception {
        Store.User user = backend.store.findUser("demo@wallet.example");
        // Both KYC checks are approved in the store before any buy order is placed for this user.
        user.kyc.put("identity", new HashMap<>(Map.of("id", backend.store.nextId(), "status", "approved")));
        user.kyc.put("selfie", new HashMap<>(Map.of("id", backend.store.nextId(), "status", "approved")));
        String token = signIn(user);
        String deposit = new JSONObject(HttpClient.postForm("https://api.walletservice.example/v1/buyorder",
                new ArrayList<NameValuePair>(List.of(new BasicNameValuePair("payment_method", "wu_deposit"), new BasicNameValuePair("currency_amount", "500"))), token))
                .getJSONObject("buy_order").getString("id");
        // The deposit is marked paid; the final check expects the loader to report it as released.
        HttpClient.putForm("https://api.walletservice.example/v1/buyorder/" + deposit, new ArrayList<NameValuePair>(List.of(new BasicNameValuePair("status", "paid"))), token);
        // Twenty newer orders are meant to push the deposit past the first page, so it appears
        // only after paging.
        for (int i = 0; i < 20; i++) {
            HttpClient.postForm("https://api.walletservice.example/v1/buyorder",
                    new ArrayList<NameValuePair>(List.of(new BasicNameValuePair("payment_method", "seven_eleven"), new BasicNameValuePair("currency_amount", "100"))), token);
        }

        // as the peso history does after the start restored the session: the first page, then more pages while the server has more
        AppSession.getInstance().getToken(RuntimeEnvironment.getApplication());
        OrderLoader history = new OrderLoader(new Wallet("PBTC"));
        assertTrue(history.loadOrders(null));
        // Each further page starts at the number of orders already held, for example offset 20
        // after a first page of 20. The loop ends once hasMore reports no more.
        while (history.hasMore()) {
            assertTrue(history.loadMoreOrders(history.orders.size(), null));
        }
        // buyOrders is keyed by order id, so the id returned when the deposit was created finds
        // it.
        assertEquals("released", history.buyOrders.get(deposit).getStatus());
        assertTrue("the released deposit is not listed", history.orders.contains(history.buyOrders.get(deposit)));
    }
}

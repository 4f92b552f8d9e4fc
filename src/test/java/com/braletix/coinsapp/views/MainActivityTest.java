/*
 * Builds MainActivity for the signed-in demo user and checks the wallets the WalletsFragment lists
 * and the balance text on each pager card. Both tests load the coin registry first. They then
 * create the activity while holding the backend store's lock and idle the main looper for 100 ms,
 * so the screen draws before the server answers. text reads the balance off the card at a position
 * and returns null until it is filled, which lets await poll it. findWallet picks a listed wallet
 * by currency. The first test changes a stored balance and resumes the activity to see it refresh;
 * the second sets a balance below one and restores it afterwards.
 */
package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.account.CoinRegistry;
import app.account.Wallet;
import app.ui.handlers.WalletSlideFragment;
import app.ui.handlers.WalletsFragment;
import app.wallet.card.WalletAccountCard;
import app.wallet.card.PesoWalletCard;

import asia.coins.mobile.R;

import backend.StandInBackend;
import backend.Store;

import java.math.BigDecimal;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

/** The home screen: MainActivity opens for a signed-in user and shows the user's wallets from the server below the bar. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainActivityTest extends StandInBackend {
    @Test
    public void showsSignedInUsersWallets() throws InterruptedException {
        Store.User user = backend.store.findUser("demo@wallet.example");
        signIn(user);

        // As after the start screen: the coins are loaded, and the server answers once the home screen has drawn.
        CoinRegistry.getInstance().loadCoins(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> controller;
        // Holding the store's monitor during build and idle keeps the backend from answering
        // during setup; idling 100 ms of the paused main looper lets the first layout and draw
        // run.
        synchronized (backend.store) {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Read after the lock is released, when the server can answer and the list can fill.
        WalletsFragment wallets = controller.get().walletsFragment;
        // The lambda returns null while the list is missing or empty, so await waits for the first
        // non-empty wallet list.
        await(() -> wallets.walletList == null || wallets.walletList.isEmpty() ? null : wallets.walletList);

        assertNotNull("no wallets shown", wallets.walletList);
        Wallet peso = null;
        Wallet btc = null;
        // One pass keeps the last wallet of each currency; a currency not listed leaves its
        // variable null and fails the checks below.
        for (Wallet w : wallets.walletList) {
            peso = w.currency.equals("PBTC") ? w : peso;
            btc = w.currency.equals("BTC") ? w : btc;
        }
        assertNotNull("no peso wallet", peso);
        assertNotNull("no BTC wallet", btc);
        // compareTo ignores scale, so a balance of 5000.00 still matches 5000, which equals would
        // reject.
        assertEquals(0, new BigDecimal("5000").compareTo(peso.balance));
        assertEquals(0, new BigDecimal("0.01").compareTo(btc.balance));
        // A positive height on main_container shows the content area below the bar was laid out,
        // not collapsed to zero.
        assertTrue("nothing shows below the bar", controller.get().findViewById(R.id.main_container).getHeight() > 0);

        // The cards that show carry the balances, and a balance changed on the server shows when the home screen is back.
        assertEquals("5,000.00", await(() -> text(wallets, 0)));
        // The BTC card's position is taken from its index in walletList, which assumes the pager
        // pages follow the list order.
        assertEquals("0.01", await(() -> text(wallets, wallets.walletList.indexOf(findWallet(wallets, "BTC")))));
        // Changing the stored account changes only what the server reports next; the screen shows
        // it once the app asks again.
        backend.store.account(user, "PBTC").balance = new BigDecimal("4750");
        // Pausing and resuming the activity is what makes the home screen fetch the wallets again.
        controller.pause().resume();
        // The lambda returns the text only once it reads 4,750.00, so await keeps waiting past the
        // old 5,000.00.
        assertEquals("4,750.00", await(() -> "4,750.00".equals(text(wallets, 0)) ? "4,750.00" : null));
    }

    /**
     * Linear search by currency code returning the first match, or null when none is listed;
     * indexOf then gives -1 for that null.
     */
    private static Wallet findWallet(WalletsFragment wallets, String currency) {
        for (Wallet w : wallets.walletList) {
            if (w.currency.equals(currency)) {
                return w;
            }
        }
        return null;
    }

    /** The balance text on the shown card at position, or null while it is empty. */
    private static String text(WalletsFragment wallets, int position) {
        // A page that has not been created comes back null, and is treated like a card with no
        // text yet.
        WalletSlideFragment page = (WalletSlideFragment) wallets.walletPagerAdapter.getFragmentAt(position);
        if (page == null || page.walletCard == null) {
            return null;
        }
        // The peso card and the other account cards keep the amount in differently named views, so
        // the card type picks the view; any card that is not a PesoWalletCard is cast to
        // WalletAccountCard.
        CharSequence text = page.walletCard instanceof PesoWalletCard ? ((PesoWalletCard) page.walletCard).currencyAmount.getText()
                : ((WalletAccountCard) page.walletCard).currencyAmountView.getText();
        // Empty text means the card is not filled yet; returning null lets await keep polling.
        return text.length() == 0 ? null : text.toString();
    }

    @Test
    public void aPesoBalanceBelowOneShowsItsLeadingZeroAndBothCardsShowTheirBalances() throws InterruptedException {
        Store.User user = backend.store.findUser("demo@wallet.example");
        // The store balance is shared, so it is saved here and put back in finally.
        BigDecimal before = backend.store.account(user, "PBTC").balance;
        // 0.50 is below one, so the card must keep its leading zero and show 0.50.
        backend.store.account(user, "PBTC").balance = new BigDecimal("0.50");
        try {
            signIn(user);
            CoinRegistry.getInstance().loadCoins(RuntimeEnvironment.getApplication());
            ActivityController<MainActivity> controller;
            // Same setup as the first test: build under the store lock, then idle 100 ms.
            synchronized (backend.store) {
                controller = Robolectric.buildActivity(MainActivity.class).setup();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            WalletsFragment wallets = controller.get().walletsFragment;
            await(() -> wallets.walletList == null || wallets.walletList.isEmpty() ? null : wallets.walletList);

            // Page 0 is the peso card.
            assertEquals("0.50", await(() -> text(wallets, 0)));
            // Computed once the list is loaded, so the lambdas below can capture a fixed position.
            int btc = wallets.walletList.indexOf(findWallet(wallets, "BTC"));
            assertEquals("0.01", await(() -> text(wallets, btc)));
            // the balance shows, as the user left it (shown is the default), and so does its peso value
            PesoWalletCard pesoCard = (PesoWalletCard) ((WalletSlideFragment) wallets.walletPagerAdapter.getFragmentAt(0)).walletCard;
            assertEquals("the peso balance is hidden", View.VISIBLE, pesoCard.amountContainer.getVisibility());
            WalletAccountCard card = (WalletAccountCard) ((WalletSlideFragment) wallets.walletPagerAdapter.getFragmentAt(btc)).walletCard;
            assertEquals("the BTC balance is hidden", View.VISIBLE, card.amountContainer.getVisibility());
            // The BTC card also shows its converted value, not only the coin amount.
            assertEquals(View.VISIBLE, card.currencyConversionView.getVisibility());
        } finally {
            // Restores the saved balance even when an assertion above fails.
            backend.store.account(user, "PBTC").balance = before;
        }
    }
}

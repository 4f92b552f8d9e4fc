/*
 * Seeds two outgoing entries for the demo user, 150 on the PBTC account and 0.001 on the BTC
 * account, then walks from the home wallet card into the history screen and opens the first entry
 * of each tab as a receipt. The main looper is paused, so each step that posts work is followed by
 * an idle or an await poll. The details helper is shared by both tabs: it waits for that tab's
 * list to fill, clicks row 0 and builds the detail activity from the intent the click started.
 */
package com.braletix.coinsapp.transactiondetail.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import asia.coins.mobile.R;

import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.views.MainActivity;
import com.braletix.coinsapp.views.WalletHistoryActivity;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * Transaction details: the home wallet card's History lists a peso transfer and a bitcoin send; tapping one opens its
 * receipt with reference and rows, the bitcoin amounts to the coin's decimals.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TransactionDetailTest extends StandInBackend {
    @Test
    public void historyEntryOpensItsDetails() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        backend.store.post(backend.store.account(demo, "PBTC"), new BigDecimal("-150"), BigDecimal.ZERO, "outgoing",
                Map.of("target_address", "friend@wallet.example", "message", "lunch"));
        // The receipt later shows a running balance of 0.009 BTC, so the BTC account held 0.01
        // before this post: 0.01 − 0.001 = 0.009.
        backend.store.post(backend.store.account(demo, "BTC"), new BigDecimal("-0.001"), BigDecimal.ZERO, "outgoing",
                Map.of("target_address", "1BoatSLRHtKNngkdXEeobR76b53LETtpyT"));
        // Signing in before the home screen is built makes it load this user's wallets and the two
        // entries just posted.
        signIn(demo);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Await keeps polling while the lambda returns null, so the History button is only looked
        // up once the wallet list has cards.
        View historyButton = await(() -> home.walletsFragment.walletList.isEmpty() ? null : home.findViewById(R.id.historyButton));
        historyButton.performClick();
        // With a paused looper, idleFor advances the clock by 100 ms so that delayed posts from
        // the click run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the PIN screen that a cold start puts on top is passed over
        Intent history = await(() -> {
            // Each call pops one started intent, so any intent that is not the history screen is
            // discarded and the next poll reads the one after it.
            Intent i = shadowOf(home).getNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(WalletHistoryActivity.class.getName()) ? i : null;
        });
        assertNotNull("the card's History opened nothing", history);
        WalletHistoryActivity activity = Robolectric.buildActivity(WalletHistoryActivity.class, history).setup().get();
        // the open page loads when it is selected: BTC, then back to PHP
        activity.tabs.getTabAt(1).select();
        activity.tabs.getTabAt(0).select();
        // Tab 0 is the peso page, so its first entry is the 150 transfer, shown as "Sent ₱150.00
        // to" with two decimals.
        TransactionDetailActivity details = details(activity, 0);
        TextView title = details.findViewById(R.id.billHeader);
        assertTrue(title.getText().toString(), title.getText().toString().startsWith("Sent \u20b1150.00 to"));
        ViewGroup claiming = details.findViewById(R.id.claimingDetails);
        TextView reference = claiming.findViewById(R.id.orderNumberText);
        // isShown is true only if the view and all its ancestors are visible, so this also
        // requires the claiming section to be shown.
        assertTrue(reference.isShown() && reference.getText().toString().startsWith("#"));

        details.findViewById(R.id.detailsLink).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup fields = details.findViewById(R.id.fieldContainer);
        assertTrue(fields.isShown());
        View amountRow = fields.getChildAt(1);
        assertEquals("Amount Transferred", ((TextView) amountRow.findViewById(R.id.fieldLabel)).getText().toString());
        // A row whose top is at or below the previous row's bottom shows that the container stacks
        // its rows rather than placing them all at the same position.
        assertTrue("rows drawn over each other", amountRow.getTop() >= fields.getChildAt(0).getBottom());

        // the bitcoin page: the coin's amount and running balance keep its decimals
        activity.tabs.getTabAt(1).select();
        // Tab 1 was selected on the line above, so its page loads here before its list is polled.
        TransactionDetailActivity btc = details(activity, 1);
        TextView btcTitle = btc.findViewById(R.id.billHeader);
        assertTrue(btcTitle.getText().toString(), btcTitle.getText().toString().startsWith("Sent 0.001 BTC to"));
        btc.findViewById(R.id.detailsLink).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup btcFields = btc.findViewById(R.id.fieldContainer);
        assertEquals("0.001 BTC", ((TextView) btcFields.getChildAt(1).findViewById(R.id.fieldValue)).getText().toString());
        // Child 2 is the balance after the send, 0.01 − 0.001, printed with the coin's three
        // significant decimals rather than rounded to two.
        assertEquals("0.009 BTC", ((TextView) btcFields.getChildAt(2).findViewById(R.id.fieldValue)).getText().toString());
    }

    /** Taps the first entry of the history tab and opens its details. */
    private static TransactionDetailActivity details(WalletHistoryActivity history, int tab) throws InterruptedException {
        // The lambda returns null while the tab's fragment has no view yet or its list is empty,
        // so the wait covers both page creation and data loading.
        ListView list = await(() -> {
            View page = history.pagerAdapter.fragments[tab].getView();
            ListView l = page == null ? null : page.findViewById(R.id.transactionList);
            return l != null && l.getCount() > 0 ? l : null;
        });
        assertNotNull("no history shown", list);
        shadowOf(list).performItemClick(0);
        // The intent is read right after the click without waiting, so the item click must start
        // the detail activity synchronously.
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(TransactionDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TransactionDetailActivity.class, next).setup().get();
    }
}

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

/** Transaction details: the home wallet card's History lists a peso transfer; tapping it opens its receipt with reference and rows. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TransactionDetailTest extends StandInBackend {
    @Test
    public void historyEntryOpensItsDetails() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        backend.store.post(backend.store.account(demo, "PBTC"), new BigDecimal("-150"), BigDecimal.ZERO, "outgoing",
                Map.of("target_address", "friend@wallet.example", "message", "lunch"));
        signIn(demo);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View historyButton = await(() -> home.walletsFragment.walletList.isEmpty() ? null : home.findViewById(R.id.historyButton));
        historyButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the PIN screen that a cold start puts on top is passed over
        Intent history = await(() -> {
            Intent i = shadowOf(home).getNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(WalletHistoryActivity.class.getName()) ? i : null;
        });
        assertNotNull("the card's History opened nothing", history);
        WalletHistoryActivity activity = Robolectric.buildActivity(WalletHistoryActivity.class, history).setup().get();
        // the open page loads when it is selected: BTC, then back to PHP
        activity.tabs.getTabAt(1).select();
        activity.tabs.getTabAt(0).select();
        ListView list = await(() -> {
            ListView l = activity.findViewById(R.id.transactionList);
            return l != null && l.getCount() > 0 ? l : null;
        });
        assertNotNull("no history shown", list);
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransactionDetailActivity.class.getName(), next.getComponent().getClassName());

        TransactionDetailActivity details = Robolectric.buildActivity(TransactionDetailActivity.class, next).setup().get();
        TextView title = details.findViewById(R.id.billHeader);
        assertTrue(title.getText().toString(), title.getText().toString().startsWith("Sent \u20b1150.00 to"));
        ViewGroup claiming = details.findViewById(R.id.claimingDetails);
        TextView reference = claiming.findViewById(R.id.orderNumberText);
        assertTrue(reference.isShown() && reference.getText().toString().startsWith("#"));

        details.findViewById(R.id.detailsLink).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup fields = details.findViewById(R.id.fieldContainer);
        assertTrue(fields.isShown());
        View amountRow = fields.getChildAt(1);
        assertEquals("Amount Transferred", ((TextView) amountRow.findViewById(R.id.fieldLabel)).getText().toString());
        assertTrue("rows drawn over each other", amountRow.getTop() >= fields.getChildAt(0).getBottom());
    }
}

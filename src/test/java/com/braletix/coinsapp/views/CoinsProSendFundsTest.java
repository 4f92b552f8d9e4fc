/*
 * Covers the Coins Pro path for a user whose permissions include cx_service. The main test signs
 * the demo user in with an approved selfie and goes from the home screen through All services to
 * Coins Pro. There it reads the currency rows the server offers, picks the peso, and sees that an
 * amount below the minimum is refused before any details screen opens. It then confirms a 1,000
 * order with a slide and a two-step code, and checks both the order stored in backend.store and
 * the wallet balance left. The second test grants cx_service to a new user and revokes it on the
 * server, then shows that the next loadUserInfo call clears the session's Pro flag.
 */
package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.mobile.core.account.AppSession;

import asia.coins.mobile.R;
import backend.StandInBackend;
import backend.Store;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * Pro account: a user allowed to send funds to the exchange (cx_service) opens Coins Pro from All services, picks the
 * peso from the currencies the server offers, and PHP 1,000 goes from the peso wallet to the Pro account; an amount
 * below the outlet's minimum shows the app's message first.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CoinsProSendFundsTest extends StandInBackend {
    @Test
    public void sendsPesosToTheProAccount() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        demo.kyc.put("selfie", new HashMap<>(Map.of("status", "approved"))); // a verified selfie: no selfie prompt
        signIn(demo);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting until the session reports the selfie as verified keeps the All services taps
        // from running before that status has loaded.
        await(() -> AppSession.getInstance().isSelfieVerified(home) ? true : null);
        home.findViewById(R.id.allGridItem).performClick();
        AllServicesActivity services = open(home, AllServicesActivity.class);
        services.findViewById(R.id.coinsProGridItem).performClick();
        CoinsProActivity pro = open(services, CoinsProActivity.class);
        // Send funds is visible only for a user with Pro access, so its absence fails the test
        // here.
        assertTrue("no Send funds for a Pro user", pro.sendFundsButton.isShown());
        pro.sendFundsButton.performClick();

        CoinsProSendFundsActivity currencies = open(pro, CoinsProSendFundsActivity.class);
        RecyclerView list = currencies.recyclerView;
        List<String> rows = await(() -> {
            List<String> shown = new ArrayList<>();
            // The loop starts at index 1, so child 0 is left out of the names compared; index 1 is
            // the first currency row, PHP.
            for (int i = 1; i < list.getChildCount(); i++) {
                shown.add(((TextView) list.getChildAt(i).findViewById(R.id.currency)).getText().toString());
            }
            // Returning null while no rows are bound keeps the wait going until the server's
            // currencies are listed.
            return shown.isEmpty() ? null : shown;
        });
        // The order matters: index 1 of the list, tapped below, is the peso row.
        assertEquals(List.of("PHP (Peso)", "BTC (Bitcoin)", "ETH (Ethereum)"), rows);
        list.getChildAt(1).findViewById(R.id.container).performClick();

        CashOutAmountActivity amount = open(currencies, CashOutAmountActivity.class);
        EditText amountText = amount.findViewById(R.id.amountText);
        await(() -> amount.viewModel.getSelectedWalletLiveData().getValue()); // the wallet balance shows
        amountText.setText("50");
        amount.findViewById(R.id.nextButton).performClick();
        TextView error = amount.findViewById(R.id.fieldAmountError);
        // 50 is below the outlet's minimum, and the error must name that minimum, ₱100.00.
        assertTrue(await(() -> error.isShown() ? error.getText().toString() : null).contains("\u20b1100.00"));
        // started returning null shows that the refused amount opened no details screen.
        assertEquals(null, started(amount, CashOutDetailsActivity.class));

        amountText.setText("1000");
        amount.findViewById(R.id.nextButton).performClick();
        CashOutDetailsActivity details = open(amount, CashOutDetailsActivity.class);
        // The confirm control is a SeekBar, and sliding it sends the order, which then asks for
        // the two-step code.
        slide((SeekBar) details.findViewById(R.id.slideToConfirm));
        typeTwoStepCode(details);

        Map<String, Object> order = await(() -> backend.store.list("orders", demo).isEmpty() ? null : backend.store.list("orders", demo).get(0));
        assertNotNull("no order reached the server", order);
        // The order must go to the exchange's peso outlet, not to a bills payment outlet.
        assertEquals("bills_payment_exchange_php", order.get("payment_outlet"));
        assertEquals("1000.00", order.get("currency_amount"));
        // The PBTC account is the peso wallet charged here; it holds 5,000 before the order, so
        // sending 1,000 must leave exactly 4,000, and compareTo ignores scale so 4000 matches
        // 4000.00.
        assertEquals(0, new BigDecimal("4000").compareTo(backend.store.account(demo, "PBTC").balance));
    }

    @Test
    public void proAccessEndsOnceTheServerRevokesIt() throws InterruptedException {
        // A new user starts without cx_service, so the permission is added before sign-in for the
        // session to see it.
        Store.User pro = backend.store.createUser("pro@wallet.example", "pro12345", "PH");
        pro.permissions.add("cx_service");
        signIn(pro);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait ends once the session has loaded the permission and reports the user as
        // Pro-whitelisted.
        assertNotNull(await(() -> AppSession.getInstance().isProWhitelisted(home) ? true : null));

        pro.permissions.remove("cx_service"); // staff take the Pro permission away
        // loadUserInfo rereads the user from the server and must succeed; the session's Pro flag
        // reflects the permissions as they are now.
        assertTrue(AppSession.getInstance().loadUserInfo(home)); // the next session check
        assertEquals(false, AppSession.getInstance().isProWhitelisted(home));
    }
}

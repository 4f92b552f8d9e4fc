package com.braletix.coinsapp.services.pelbetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.Order;
import app.coins.pelbetec.featured.FeaturedGame;
import app.mobile.core.account.AppSession;

import asia.coins.mobile.R;
import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.services.cashout.view.details.CashOutActivity;
import com.braletix.coinsapp.services.cashout.view.details.pelbetec.CashOutPelbeTecViewUiImpl;
import com.braletix.coinsapp.services.pelbetec.view.denomination.SelectDenominationActivity;
import com.braletix.coinsapp.services.pelbetec.view.listing.PelbeTecListingActivity;
import com.braletix.coinsapp.services.pelbetec.view.listing.search.PelbeTecSearchViewUiImpl;
import com.braletix.coinsapp.views.AllServicesActivity;
import com.braletix.coinsapp.views.MainActivity;
import pelbetec.search.PelbeTecSearchView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * Game credits: All services' Steam lists its amounts; PHP 500 of Steam credits is paid from the peso wallet and its
 * PIN sent to the number typed (a number one digit short keeps Next off and shows the app's message).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GameCreditsTest extends StandInBackend {
    @Test
    public void steamCreditsArePaidFromThePesoWallet() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        // openSteamAmounts waits on AppSession.isSelfieVerified, so without this approval in the
        // store its wait would never succeed.
        demo.kyc.put("selfie", new HashMap<>(Map.of("status", "approved"))); // a verified selfie: no selfie prompt
        SelectDenominationActivity amounts = openSteamAmounts(demo);
        RecyclerView list = amounts.findViewById(R.id.recyclerView);
        // Rows are matched by their name text rather than by position, so the order of the amounts
        // does not matter, and the lambda returns null until a bound row reads exactly "PHP 500".
        View fiveHundred = await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if ("PHP 500".contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText())) {
                    return list.getChildAt(i);
                }
            }
            return null;
        });
        assertNotNull("Steam lists no PHP 500", fiveHundred);
        fiveHundred.performClick();

        CashOutActivity pay = open(amounts, CashOutActivity.class);
        CashOutPelbeTecViewUiImpl screen = (CashOutPelbeTecViewUiImpl) pay.cashOutView;
        // Ten digits, one short of the eleven-digit local form typed next, so the error shows and
        // Next stays disabled.
        screen.phoneNumberInput.setText("0917123456");
        assertEquals("Invalid phone number", await(() -> screen.phoneNumberError.isShown() ? screen.phoneNumberError.getText().toString() : null));
        assertFalse(screen.nextButton.isEnabled());
        // Eleven digits; the order below expects "+639171234567", the leading 0 replaced by +63.
        screen.phoneNumberInput.setText("09171234567");
        assertTrue(await(() -> screen.nextButton.isEnabled() ? true : null));
        screen.nextButton.performClick();
        // Three lines are expected: product name, denomination, then the peso price.
        assertEquals("Steam Wallet 500\nPHP 500\n\u20b1500", screen.productDetail.getText().toString()); // the product, not "null"
        slide(screen.slideToPay);
        typeTwoStepCode(pay);

        // The lambda returns null while the user's order list is empty, and the first order is
        // taken once one arrives.
        Map<String, Object> order = await(() -> backend.store.list("orders", demo).isEmpty() ? null : backend.store.list("orders", demo).get(0));
        assertNotNull("no order reached the server", order);
        assertEquals("gaming_pin_steam_wallet_v2", order.get("payment_outlet"));
        assertEquals("500.00", order.get("currency_amount"));
        assertEquals("+639171234567", ((Map<?, ?>) order.get("fields")).get("gaming_pin_mobile_number"));
        // compareTo ignores scale, so a balance stored as 4500.00 still equals 4500, where
        // BigDecimal.equals would not.
        assertEquals(0, new BigDecimal("4500").compareTo(backend.store.account(demo, "PBTC").balance));
        // the order goes back to All services, which opens its receipt
        Order paid = (Order) await(() -> shadowOf(pay).getResultIntent()).getSerializableExtra("sellorder");
        // The Order serialized under "sellorder" must carry the id the server stored, tying the
        // result to that order.
        assertEquals(order.get("id"), paid.orderId);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }

    @Test
    public void aSmallBitcoinBalanceShowsAsAPlainDecimal() throws InterruptedException {
        Store.User friend = backend.store.findUser("friend@wallet.example");
        friend.kyc.put("selfie", new HashMap<>(Map.of("status", "approved")));
        // One satoshi, 0.00000001, is the value BigDecimal.toString prints as "1E-8", since its
        // adjusted exponent of -8 is below -6.
        backend.store.post(backend.store.account(friend, "BTC"), new BigDecimal("0.00000001"), BigDecimal.ZERO, "incoming", new HashMap<>());
        SelectDenominationActivity amounts = openSteamAmounts(friend);
        RecyclerView list = amounts.findViewById(R.id.recyclerView);
        await(() -> list.getChildCount() > 0 ? true : null);
        // The first amount is enough here, since only the BTC balance display is checked.
        list.getChildAt(0).performClick();

        CashOutPelbeTecViewUiImpl screen = (CashOutPelbeTecViewUiImpl) open(amounts, CashOutActivity.class).cashOutView;
        // balanceText stays null until the balance is loaded, so the lambda returns null until
        // then.
        String shown = await(() -> screen.btcWalletBalance.balanceText == null ? null : screen.btcWalletBalance.balanceText.toString());
        // The BTC figure is the second line of the balance text.
        assertEquals("BTC 0.00000001", shown.split("\n")[1]); // not "BTC 1E-8"
    }

    /** The Steam amounts, opened as the user does: home, All services, then the Steam tile. */
    private static SelectDenominationActivity openSteamAmounts(Store.User user) throws InterruptedException {
        signIn(user);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home is not used until the session reports the selfie verified, which needs the approval
        // the callers put in the user's KYC.
        await(() -> AppSession.getInstance().isSelfieVerified(home) ? true : null);
        home.findViewById(R.id.allGridItem).performClick();
        AllServicesActivity services = open(home, AllServicesActivity.class);
        services.findViewById(R.id.useCoinsForSteam).performClick();
        return open(services, SelectDenominationActivity.class);
    }

    @Test
    public void aGameSearchReachesTheScreenOnTheMainThread() throws InterruptedException {
        signIn(backend.store.findUser("demo@wallet.example"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.allGridItem).performClick();
        AllServicesActivity services = open(home, AllServicesActivity.class);
        services.findViewById(R.id.pelbeTecGridItem).performClick();
        PelbeTecSearchViewUiImpl search = open(services, PelbeTecListingActivity.class).searchView;
        // A one-element array lets the anonymous listener record a value, since a local captured
        // by it must be effectively final; it stays null until onQueryChanged runs.
        Thread[] heard = new Thread[1];
        search.addListener(new PelbeTecSearchView.PelbeTecSearchViewCallback() {
            @Override public void onLoadingChanged(boolean isLoading) { }
            @Override public void onResultSelected(FeaturedGame game) { }
            @Override public void onQueryChanged(String query) { heard[0] = Thread.currentThread(); }
        });
        search.searchInput.setText("steam"); // the query goes out once typing pauses, on the thread the views live on
        // The thread that ran onQueryChanged must be the main looper's thread, and the lambda
        // keeps returning null until the callback has run.
        assertEquals(Looper.getMainLooper().getThread(), await(() -> heard[0]));
    }
}

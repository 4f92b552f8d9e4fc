/*
 * Drives the buy-load flow through real activities under Robolectric with a paused main looper,
 * and checks results in the backend's store as well as on screen. Each test signs a user in and
 * marks the selfie approved. It then waits for the session to see the approval before tapping the
 * home tile, and follows each started screen with open while polling with await. The first test
 * pays an order and reads it back; the second recreates the number screen after a favorite is used
 * and checks that the old instance can be collected.
 */
package app.jaldetia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;

import app.mobile.core.account.AppSession;

import asia.coins.mobile.R;
import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.transactiondetail.view.TransactionDetailActivity;
import com.braletix.coinsapp.views.JaldeTiaActivity;
import com.braletix.coinsapp.views.JaldeTiaChooseAmountActivity;
import com.braletix.coinsapp.views.JaldeTiaPayActivity;
import com.braletix.coinsapp.views.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Buy load from the home tile: the number's network is found, an amount is picked and paid from the peso wallet; a
 * favorite tapped before the screen turns keeps no old screen alive.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BuyLoadTest extends StandInBackend {
    @Test
    public void numberFindsItsNetworkAndLoadOrderIsPaid() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        signIn(demo);
        demo.kyc.put("selfie", new HashMap<>(Map.of("status", "approved"))); // no selfie prompt before Buy load
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The lambda yields null until the session reports the selfie verified, so await keeps
        // polling; tapping the tile earlier could meet the selfie prompt instead of the buy
        // screen.
        await(() -> AppSession.getInstance().isSelfieVerified(home) ? true : null);
        home.findViewById(R.id.jaldeTiaGridItem).performClick();
        JaldeTiaActivity buy = open(home, JaldeTiaActivity.class);

        // a number of no network is reported; a Smart number opens its amounts under the Smart logo
        buy.numberInput.setText("09001234567");
        buy.nextButton.performClick();
        assertNotNull("no message for a number of no network", await(() -> text(buy, "unable to load this number")));
        buy.numberInput.setText("09181234567");
        buy.nextButton.performClick();
        JaldeTiaChooseAmountActivity amount = open(buy, JaldeTiaChooseAmountActivity.class);
        // No network is picked on the screen, so the outlet id here follows from the typed number
        // alone.
        assertEquals("load-smart", amount.outlet.id);
        assertNotNull("the amount screen shows no network logo", amount.telcoIcon.getDrawable());

        tap(amount, "100");
        JaldeTiaPayActivity pay = open(amount, JaldeTiaPayActivity.class);
        slide(pay.slideToUnlock);
        typeTwoStepCode(pay);
        open(pay, TransactionDetailActivity.class);

        // The order is looked up by the id the pay screen holds, so the assertions below check
        // what reached the backend, not what the screen shows.
        Map<String, Object> sent = backend.store.get("orders", pay.sellOrder.orderId, demo);
        assertEquals("load-smart", sent.get("payment_outlet"));
        // The number typed as 09181234567 is sent with its leading 0 replaced by +63.
        assertEquals("+639181234567", sent.get("phone_number_load"));
        // This user's peso wallet opens at 5000, so paying the 100 load leaves 4900; compareTo
        // ignores BigDecimal scale, so 4900 and 4900.00 both match.
        assertEquals(0, new BigDecimal("4900").compareTo(backend.store.account(demo, "PBTC").balance));
    }

    @Test
    public void aFavoriteTappedBeforeTurningKeepsNoOldScreen() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        signIn(demo);
        demo.kyc.put("selfie", new HashMap<>(Map.of("status", "approved")));
        backend.store.add("favorite-sell-orders", demo, Map.of("payment_outlet", backend.store.outlet("load-smart"), "label", "Mom",
                "amount", "100.00", "currency", "PHP", "fields", List.of(Map.of("name", "phone_number_load", "value", "+639181234567"))));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> AppSession.getInstance().isSelfieVerified(home) ? true : null);
        home.findViewById(R.id.jaldeTiaGridItem).performClick();
        // Building the screen from the intent home started, through an ActivityController, is what
        // lets the test recreate it later.
        ActivityController<JaldeTiaActivity> buy = Robolectric.buildActivity(JaldeTiaActivity.class, await(() -> started(home, JaldeTiaActivity.class))).setup();
        assertNotNull(await(() -> buy.get().favoritesContainer.getChildCount() > 0 ? true : null));
        buy.get().favoritesContainer.getChildAt(0).performClick();
        // The favorite's dialog is found by its fragment tag once shown, and its action button is
        // what starts the amount screen checked next.
        await(() -> (DialogFragment) buy.get().getSupportFragmentManager().findFragmentByTag("buy-load-favorite"))
                .getDialog().findViewById(R.id.action).performClick();
        assertNotNull(await(() -> started(buy.get(), JaldeTiaChooseAmountActivity.class)));

        // Only a weak reference is kept, so the test itself does not hold the old instance alive.
        WeakReference<Activity> old = new WeakReference<>(buy.get());
        buy.recreate(); // turned
        // After recreate, the test environment's records of started screens and shown dialogs are
        // cleared, so only the app's own references could still reach the old instance.
        shadowOf(buy.get()).clearNextStartedActivities(); // the host's own records of started screens and dialogs
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
        // At most 20 collections, each followed by an await whose condition already holds; the
        // loop ends early as soon as the reference has cleared.
        for (int i = 0; i < 20 && old.get() != null; i++) {
            System.gc();
            await(() -> true);
        }
        assertNull("the turned-away screen is still held", old.get());
    }
}

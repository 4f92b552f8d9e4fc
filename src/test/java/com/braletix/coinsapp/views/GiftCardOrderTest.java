/*
 * Orders gift cards from the Gift shop, reached through All services on the home screen. The pick
 * helper taps the first merchant, answers its PIN prompt and opens the denomination named;
 * openDetails stops once the merchant's details are open. The pay helper slides to pay, types the
 * two-step code and closes the sent dialog. The first test buys 2 of ₱500 and 3 of ₱1000 and
 * checks the stored orders and the wallet left. The second opens the same merchant twice and
 * checks that its denominations are not listed twice. Both set the session PIN to 2580 before the
 * prompt that asks for it.
 */
package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.account.CoinRegistry;
import app.mobile.core.account.AppSession;
import asia.coins.mobile.R;
import backend.StandInBackend;
import backend.Store;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Gift cards: from the home screen, All services' Gift shop lists the merchants; a merchant's details list its
 * denominations from the server, and two orders of a quantity are paid from the peso wallet.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GiftCardOrderTest extends StandInBackend {
    /** Whether the screen shows this text (e.g. an AppMsg bar). */
    private static Boolean shows(android.app.Activity screen, String text) {
        // Views are matched by the text they show, anywhere in the screen's window.
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Views that are attached but hidden are dropped, so only a message the user can see
        // counts.
        found.removeIf(view -> !view.isShown());
        // It returns null, not false, when nothing matches, so a wait on it keeps polling until
        // the message appears.
        return found.isEmpty() ? null : true;
    }

    /** Taps the first merchant, enters the PIN it asks for, and taps the denomination row that reads name. */
    private static GiftCardOrderActivity pick(GiftCardListActivity list, String name) throws InterruptedException {
        // The merchants are in the giftCardGrid, which fills once the server's list arrives.
        AdapterView<?> grid = list.findViewById(R.id.giftCardGrid);
        await(() -> grid.getChildCount() > 0 ? true : null);
        // The first merchant is tapped as the adapter would see a tap at position 0.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The PIN prompt is an AppCompat AlertDialog, taken as soon as one is the latest dialog.
        AlertDialog pin = await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        ArrayList<View> fields = new ArrayList<>();
        // The dialog's focusable views are collected so its text field can be found without
        // knowing its id.
        pin.getWindow().getDecorView().addFocusables(fields, View.FOCUS_DOWN);
        // Only the EditText views are kept; the first one takes the PIN.
        fields.removeIf(view -> !(view instanceof EditText));
        ((EditText) fields.get(0)).setText("2580");
        // The positive button submits the PIN, and only a correct PIN opens the merchant's
        // details.
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        GiftCardDetailsActivity details = open(list, GiftCardDetailsActivity.class);
        ViewGroup rows = details.findViewById(R.id.denominationHolder);
        // The denomination rows come from the server, so the search repeats until a row whose
        // denomNameText equals the name is found.
        View row = await(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (((TextView) rows.getChildAt(i).findViewById(R.id.denomNameText)).getText().toString().equals(name)) {
                    return rows.getChildAt(i);
                }
            }
            return null;
        });
        assertNotNull("no " + name + " denomination listed", row);
        // Tapping the row opens the order form for that denomination.
        row.performClick();
        return open(details, GiftCardOrderActivity.class);
    }

    /** Slides to pay and types the two-step code sent; the order screen says it was sent, and OK closes it. */
    private static void pay(GiftCardOrderActivity form, String recipient) throws InterruptedException {
        // Paying needs the slide and then the two-step code sent for the order.
        slide(form.slideToPay);
        typeTwoStepCode(form);
        // The sent dialog is the showing AlertDialog whose positive button reads OK, which tells
        // it apart from the PIN prompt.
        Dialog sent = await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().equals("OK")
                ? ShadowDialog.getLatestDialog() : null);
        assertNotNull("no order sent", sent);
        // The message must name the recipient typed on the form.
        assertEquals("Your gift card order for " + recipient + " was sent.", ((TextView) sent.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) sent).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Tapping OK has to close the order form; the wait ends when it is finishing.
        assertNotNull(await(() -> form.isFinishing() ? true : null));
    }

    @Test
    public void twoOrdersOfAMerchantsCardsAreChargedByTheirQuantity() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        signIn(demo);
        // Setting the session PIN to 2580 makes it match what the merchant's PIN prompt receives.
        AppSession.getInstance().setPin("2580", RuntimeEnvironment.getApplication()); // chosen at sign-up
        // Coins are loaded before the home screen so its wallets can be shown.
        CoinRegistry.getInstance().loadCoins(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty or missing wallet list keeps the wait going until the wallets appear.
        await(() -> main.walletsFragment.walletList == null || main.walletsFragment.walletList.isEmpty() ? null : true);
        main.findViewById(R.id.allGridItem).performClick();
        AllServicesActivity services = open(main, AllServicesActivity.class);
        services.findViewById(R.id.shopGridItem).performClick();
        GiftCardListActivity list = open(services, GiftCardListActivity.class);

        GiftCardOrderActivity first = pick(list, "\u20b1500");
        // The form shows the peso balance before any order: 5,000.
        assertEquals("Balance: \u20b1 5,000", first.balanceText.getText().toString());
        first.quantityText.setText("2");
        // The amount is the quantity times the denomination: 2 × ₱500 = ₱1,000.00.
        assertEquals("\u20b1 1,000.00", first.amountText.getText().toString());
        first.nameText.setText("Maria Santos");
        slide(first.slideToPay); // no e-mail or phone yet
        // With a name but neither a phone nor an e-mail, the slide shows a message and no order is
        // sent.
        assertTrue(await(() -> shows(first, "Please enter either a phone number or an email address")));
        first.emailText.setText("maria@mail.example");
        pay(first, "Maria Santos");
        // get(0) is the newest order; after the second order below, get(0) holds that one.
        Map<String, Object> two = backend.store.list("orders", demo).get(0);
        assertEquals("1000.00", two.get("currency_amount"));
        Map<?, ?> fields = (Map<?, ?>) two.get("fields");
        assertEquals("2", fields.get("item_quantity"));
        // item_id names the merchant's ₱500 denomination, the row picked above.
        assertEquals("jollibee_500", fields.get("item_id"));
        assertEquals("Maria Santos", fields.get("recipient_full_name"));
        assertEquals("maria@mail.example", fields.get("recipient_email"));

        // The list screen is still open after the first form closed, so the second order starts
        // from it.
        GiftCardOrderActivity second = pick(list, "\u20b11000");
        second.quantityText.setText("3");
        second.nameText.setText("Jose Reyes");
        second.emailText.setText("jose@mail.example");
        pay(second, "Jose Reyes");
        Map<String, Object> three = backend.store.list("orders", demo).get(0);
        // 3 × ₱1000 gives 3000.00.
        assertEquals("3000.00", three.get("currency_amount"));
        assertEquals("jollibee_1000", ((Map<?, ?>) three.get("fields")).get("item_id"));
        // PHP 5,000 less 1,000 and 3,000
        assertEquals(0, new BigDecimal("1000").compareTo(backend.store.account(demo, "PBTC").balance));
    }

    @Test
    public void reopeningAMerchantListsEachDenominationOnce() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        signIn(demo);
        AppSession.getInstance().setPin("2580", RuntimeEnvironment.getApplication());
        CoinRegistry.getInstance().loadCoins(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> main.walletsFragment.walletList == null || main.walletsFragment.walletList.isEmpty() ? null : true);
        main.findViewById(R.id.allGridItem).performClick();
        AllServicesActivity services = open(main, AllServicesActivity.class);
        services.findViewById(R.id.shopGridItem).performClick();
        GiftCardListActivity list = open(services, GiftCardListActivity.class);

        // The first visit loads the merchant's denominations once; that screen is then finished
        // and the merchant opened again.
        GiftCardDetailsActivity first = openDetails(list);
        await(() -> ((ViewGroup) first.findViewById(R.id.denominationHolder)).getChildCount() > 0 ? true : null);
        first.finish();
        GiftCardDetailsActivity details = openDetails(list);
        // The second details screen must also have loaded its rows before they are counted.
        await(() -> ((ViewGroup) details.findViewById(R.id.denominationHolder)).getChildCount() > 0 ? true : null);
        ViewGroup rows = details.findViewById(R.id.denominationHolder);
        int named = 0;
        // Every row is checked, and only rows named ₱500 are counted.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.denomNameText)).getText().toString().equals("\u20b1500")) {
                named++;
            }
        }
        // Exactly one ₱500 row means reopening the merchant did not list its denominations twice.
        assertEquals(1, named);
    }

    /** Taps the first merchant and enters the PIN it asks for; its details open. */
    private static GiftCardDetailsActivity openDetails(GiftCardListActivity list) throws InterruptedException {
        // The grid fills from the server, so the tap waits until it has children.
        AdapterView<?> grid = list.findViewById(R.id.giftCardGrid);
        await(() -> grid.getChildCount() > 0 ? true : null);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The dialog must also be showing, so a PIN prompt from an earlier visit that was already
        // dismissed is not taken for the new one.
        AlertDialog pin = await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        ArrayList<View> fields = new ArrayList<>();
        pin.getWindow().getDecorView().addFocusables(fields, View.FOCUS_DOWN);
        fields.removeIf(view -> !(view instanceof EditText));
        ((EditText) fields.get(0)).setText("2580");
        // Confirming the PIN is what opens the merchant's details, which open then returns.
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return open(list, GiftCardDetailsActivity.class);
    }
}

package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.account.CoinRegistry;
import asia.coins.mobile.R;
import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.views.viewtools.SlideToUnlock;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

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
 * Virtual card: the card screen (reached only by its intent: no control of the app opens it) applies for a card paid from
 * the peso wallet, shows it, and its menu's Top up card loads USD 20 with its fee onto it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VirtualCardTopUpTest extends StandInBackend {
    /** The shown view with this text, or null. */
    private static View shown(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !view.isShown());
        return found.isEmpty() ? null : found.get(0);
    }

    /** The showing dialog whose positive button reads button, or null. */
    private static AlertDialog dialog(String button) {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof AlertDialog && latest.isShowing() && ((AlertDialog) latest).getButton(AlertDialog.BUTTON_POSITIVE) != null
                && ((AlertDialog) latest).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().equals(button) ? (AlertDialog) latest : null;
    }

    @Test
    public void aCardIsAppliedForAndToppedUpWithItsFee() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        signIn(demo);
        CoinRegistry.getInstance().loadCoins(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> main.walletsFragment.walletList == null || main.walletsFragment.walletList.isEmpty() ? null : true);
        VirtualCardActivity cardScreen = Robolectric.buildActivity(VirtualCardActivity.class).setup().get();

        // no card yet: apply, see the offer, confirm it
        View apply = await(() -> shown(cardScreen, "Apply for a Virtual Card"));
        apply.performClick();
        assertEquals("Apply for PHP 500.00", await(() -> shown(cardScreen, "Apply for PHP") == null ? null : ((TextView) apply).getText().toString()));
        apply.performClick();
        AlertDialog offer = await(() -> dialog("Apply"));
        assertEquals("Your first top-up of PHP 500.00 and the fee of PHP 150.00 are paid from your peso wallet.",
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull("the card does not show", await(() -> shown(cardScreen, "DANA DEMO")));
        assertNotNull(shown(cardScreen, "PHP 500.00"));

        // the card's menu: Top up card
        FloatingActionMenu menu = cardScreen.findViewById(R.id.cardMenu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof FloatingActionButton && menu.getChildAt(i).getId() == View.NO_ID) {
                menu.getChildAt(i).performClick(); // the menu's own button opens it
            }
        }
        View topUpItem = cardScreen.findViewById(R.id.menuTopUpCard);
        await(() -> topUpItem.isShown() ? true : null);
        topUpItem.performClick();
        VirtualCardTopUpActivity topUp = open(cardScreen, VirtualCardTopUpActivity.class);
        TextView fee = topUp.findViewById(R.id.feeText);
        // the loaded fees price the preset USD 5: USD 0.25 plus 1%
        assertEquals("USD 0.3", await(() -> fee.getText().toString().startsWith("USD") ? fee.getText().toString() : null));

        topUp.findViewById(R.id.otherAmountButton).performClick();
        EditText amount = topUp.findViewById(R.id.amountText);
        amount.setText("2");
        assertNotNull(await(() -> shown(topUp, "Amount must be at least \u20b15")));
        amount.setText("20");
        assertEquals("USD 0.45", fee.getText().toString());
        slide((SlideToUnlock) topUp.findViewById(R.id.slideToPay));
        // the user's two-step code
        PinDialogFragment code = await(() -> (PinDialogFragment) topUp.getSupportFragmentManager().findFragmentByTag("Enter 2 Factor"));
        code.twoFactorView.codeInput.setText("482913");
        code.twoFactorView.confirmButton.performClick();
        SuccessDialogFragment sent = await(() -> (SuccessDialogFragment) topUp.getSupportFragmentManager().findFragmentByTag("Success"));
        assertNotNull("no top-up sent", sent);
        assertEquals("Your top-up of USD 20 is on its way to your card.", ((TextView) sent.getDialog().findViewById(android.R.id.message)).getText().toString());

        Map<String, Object> order = backend.store.list("orders", demo).get(0);
        assertEquals("bank_card_topup", order.get("payment_outlet"));
        assertEquals("19.55", order.get("currency_net")); // USD 20 locked: the fee is inside it
        assertEquals("0.45", order.get("coins_fee"));
        // USD 20 at the USD bid of PHP 56 left the wallet after the card's PHP 650; the card got USD 19.55 as PHP 1,094.80
        assertEquals(0, new BigDecimal("3230.00").compareTo(backend.store.account(demo, "PBTC").balance));
        assertEquals("1594.80", backend.store.list("bank-cards", demo).get(0).get("account_balance"));
    }
}

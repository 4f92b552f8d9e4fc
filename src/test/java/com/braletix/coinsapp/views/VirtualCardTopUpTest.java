package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import app.mobile.core.account.AppSession;
import asia.coins.mobile.R;
import backend.StandInBackend;
import backend.Store;

import com.braletix.asia.coinslibrary.virtualcards.VirtualCard;
import com.braletix.coinsapp.views.viewtools.SlideToUnlock;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Virtual card: the top-up screen loads its outlet (bank_card_topup) and fees, and a USD 20 top-up is paid from the peso wallet onto the card. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VirtualCardTopUpTest extends StandInBackend {
    @Test
    public void aTopUpShowsItsFeeAndLoadsTheCard() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Store.User demo = backend.store.findUser("demo@wallet.example");
        signIn(demo);
        // the card, made as the card set-up screen makes it (PHP 500 first top-up and its PHP 150 fee from the peso wallet)
        VirtualCard card = AppSession.getInstance().virtualCard;
        assertTrue(card.loadTopUpOptions(app));
        assertTrue(card.createCard(app, "PHP", "PBTC", "500", null));
        assertTrue(card.loadFirstCard(app));

        VirtualCardTopUpActivity topUp = Robolectric.buildActivity(VirtualCardTopUpActivity.class).setup().get();
        TextView fee = topUp.findViewById(R.id.feeText);
        // the loaded fees price the preset USD 5: USD 0.25 plus 1%
        assertEquals("USD 0.3", await(() -> fee.getText().toString().startsWith("USD") ? fee.getText().toString() : null));
        ((EditText) topUp.findViewById(R.id.amountText)).setText("20");
        assertEquals("USD 0.45", fee.getText().toString());

        slide((SlideToUnlock) topUp.findViewById(R.id.slideToPay));
        Map<String, Object> order = await(() -> backend.store.list("orders", demo).isEmpty() ? null : backend.store.list("orders", demo).get(0));
        assertNotNull(order);
        assertEquals("bank_card_topup", order.get("payment_outlet"));
        assertEquals("20.00", order.get("currency_amount"));
        assertEquals("0.45", order.get("coins_fee"));
        // USD 20.45 at the USD bid of PHP 56 left the wallet after the card's PHP 650; the card got USD 20 as PHP 1,120
        assertEquals(0, new BigDecimal("3204.80").compareTo(backend.store.account(demo, "PBTC").balance));
        assertEquals("1620.00", backend.store.get("bank-cards", card.cardId, demo).get("account_balance"));
    }
}

package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.giftcard.GiftCardMerchant;
import backend.StandInBackend;
import backend.Store;


import java.math.BigDecimal;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Gift cards: a merchant's denominations are listed, and an order of a quantity is paid from the peso wallet. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GiftCardOrderTest extends StandInBackend {
    /** Opens the order screen for the merchant's first denomination, as its row does, fills it in and slides to pay. */
    private static Map<String, Object> order(GiftCardMerchant merchant, String quantity, String name, String email) throws InterruptedException {
        Intent next = new Intent(RuntimeEnvironment.getApplication(), GiftCardOrderActivity.class)
                .putExtra("giftCard", merchant).putExtra("denomination", merchant.denominations.get(0));
        GiftCardOrderActivity form = Robolectric.buildActivity(GiftCardOrderActivity.class, next).setup().get();
        form.quantityText.setText(quantity);
        form.nameText.setText(name);
        form.emailText.setText(email);
        int before = backend.store.table("orders").size();
        slide(form.slideToPay);
        await(() -> backend.store.table("orders").size() > before ? true : null);
        return backend.store.list("orders", null).get(0);
    }

    @Test
    public void twoOrdersOfAMerchantsCardAreChargedByTheirQuantity() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        signIn(demo);
        GiftCardListActivity list = Robolectric.buildActivity(GiftCardListActivity.class).setup().get();
        GiftCardMerchant jollibee = await(() -> list.giftCardAdapter.getCount() > 0 ? (GiftCardMerchant) list.giftCardAdapter.getItem(0) : null);
        assertNotNull("no merchants listed", jollibee);

        // what the details screen loads (its BooleanCheckTask runs loadDetails): the denominations and locations
        // (driven without GiftCardDetailsActivity, whose layout lacks the merchant logo view it fills)
        assertTrue(jollibee.loadDetails(list));
        assertEquals("500", jollibee.denominations.get(0).name);
        assertEquals(0, new BigDecimal("1000").compareTo(jollibee.denominations.get(1).value));
        assertEquals(3, jollibee.locations.size());

        Map<String, Object> two = order(jollibee, "2", "Maria Santos", "maria@mail.example");
        assertEquals("1000.00", two.get("currency_amount"));
        assertEquals("2", ((Map<?, ?>) two.get("fields")).get("item_quantity"));
        assertEquals("Maria Santos", ((Map<?, ?>) two.get("fields")).get("recipient_full_name"));
        assertEquals("maria@mail.example", ((Map<?, ?>) two.get("fields")).get("recipient_email"));

        Map<String, Object> three = order(jollibee, "3", "Jose Reyes", "jose@mail.example");
        assertEquals("1500.00", three.get("currency_amount"));
        // PHP 5,000 less 1,000 and 1,500
        assertEquals(0, new BigDecimal("2500").compareTo(backend.store.account(demo, "PBTC").balance));
    }
}

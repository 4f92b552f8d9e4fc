package app.order.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import app.mobile.core.account.AppSession;
import app.ui.handlers.MarkAsPaidDialog;

import asia.coins.mobile.R;
import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.services.cashin.listing.controller.CashInListingActivity;
import com.braletix.coinsapp.services.cashin.listing.controller.OutletListActivity;
import com.braletix.coinsapp.views.BuyOrderSentActivity;
import com.braletix.coinsapp.views.CashInCategoriesActivity;
import com.braletix.coinsapp.views.CashInAmountActivity;
import com.braletix.coinsapp.views.InstructionsOnlyCashinActivity;
import com.braletix.coinsapp.views.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Cash in from the home screen's Cash in tile: a featured outlet (7-Eleven) and one under its category (Online
 * banking, BDO online) each make a buy order for the amount typed; marking the 7-Eleven order paid credits the peso
 * wallet with the amount (the outlet's fee is paid on top, as the screens show), and the paid order says so; the
 * bank transfer outlet opens its instructions.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CashInOrderTest extends StandInBackend {
    @Test
    public void cashInFromTheHomeTileMakesOrdersAndAPaidOneCreditsTheWallet() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        signIn(demo);
        demo.kyc.put("selfie", new HashMap<>(Map.of("status", "approved"))); // no selfie prompt before the outlets
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> AppSession.getInstance().isSelfieVerified(home) ? true : null);
        home.findViewById(R.id.cashInGridItem).performClick();
        CashInListingActivity listing = open(home, CashInListingActivity.class);
        assertNotNull("the outlets show no delivery estimate", await(() -> text(listing, "Within 24 hours")));

        // a featured outlet: 50 is below 7-Eleven's PHP 100 minimum, which the screen says; 500 makes the order
        tap(listing, "7-Eleven");
        CashInAmountActivity amount = amountScreen(listing);
        amount.amountInput.setText("50");
        amount.nextButton.performClick();
        assertEquals("Amount must be at least ₱100", ((TextView) amount.appMsg.getView().findViewById(android.R.id.message)).getText().toString());
        amount.amountInput.setText("500");
        amount.nextButton.performClick();
        BuyOrderSentActivity sent = open(amount, BuyOrderSentActivity.class);
        Map<String, Object> order = await(() -> sent.buyOrder.orderId == null ? null : backend.store.get("orders", sent.buyOrder.orderId, demo));
        assertEquals("seven_eleven", order.get("payment_outlet"));
        assertEquals("500.00", order.get("currency_amount"));
        assertEquals("Order #" + sent.buyOrder.receiptId, sent.sentHeader.getText().toString());
        assertNotNull("the total due is not 505.00", await(() -> sent.totalText.getText().toString().contains("505.00") ? true : null));

        // paid at the counter: the receipt's reference number marks it paid and PHP 500 reaches the wallet
        sent.markAsPaidButton.performClick();
        MarkAsPaidDialog paid = await(() -> (MarkAsPaidDialog) sent.getSupportFragmentManager().findFragmentByTag("Sent"));
        paid.confirmationInput.setText("711-REF-1");
        ((AlertDialog) paid.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "released".equals(order.get("status")) ? true : null);
        assertEquals("711-REF-1", order.get("confirmation_code"));
        assertNotNull("the paid order does not say what will be credited", await(() -> text(sent, "PHP 500 will be credited")));
        assertEquals(0, new BigDecimal("5500").compareTo(backend.store.account(demo, "PBTC").balance));

        // an outlet under its category: Online banking lists BDO online, whose order waits for the transfer
        tap(listing, "Online banking");
        OutletListActivity banks = open(listing, OutletListActivity.class);
        await(() -> text(banks, "BDO online"));
        tap(banks, "BDO online");
        CashInAmountActivity amount2 = amountScreen(banks);
        amount2.amountInput.setText("1000");
        amount2.nextButton.performClick();
        BuyOrderSentActivity sent2 = open(amount2, BuyOrderSentActivity.class);
        Map<String, Object> order2 = await(() -> sent2.buyOrder.orderId == null ? null : backend.store.get("orders", sent2.buyOrder.orderId, demo));
        assertEquals("bdo_online", order2.get("payment_outlet"));
        assertEquals("1000.00", order2.get("currency_amount"));
        assertEquals("awaiting_payment", order2.get("status"));

        // Bank transfer, beside it, only tells how to pay: its instructions open
        tap(banks, "Bank transfer");
        InstructionsOnlyCashinActivity howTo = open(banks, InstructionsOnlyCashinActivity.class);
        assertEquals(backend.store.outlet("bank_transfer").get("instructions"), shadowOf(howTo.webView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void theCashInMethodsScreenHandsTheChosenOutletToTheAmountScreen() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        signIn(demo);
        demo.kyc.put("selfie", new HashMap<>(Map.of("status", "approved")));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> AppSession.getInstance().isSelfieVerified(home) ? true : null);
        // the screen that the BTC price card's Buy and a teller exchange's notification open
        CashInCategoriesActivity methods = Robolectric.buildActivity(CashInCategoriesActivity.class).setup().get();
        tap(methods, "BDO online");
        CashInAmountActivity amount = amountScreen(methods);
        assertEquals("bdo_online", amount.outlet.id);
        amount.amountInput.setText("700");
        amount.nextButton.performClick();
        BuyOrderSentActivity sent = open(amount, BuyOrderSentActivity.class);
        Map<String, Object> order = await(() -> sent.buyOrder.orderId == null ? null : backend.store.get("orders", sent.buyOrder.orderId, demo));
        assertEquals("bdo_online", order.get("payment_outlet"));
        assertEquals("700.00", order.get("currency_amount"));
    }

    /** The amount screen that from opened, once its "Loading fees..." has gone, as the user waits for it. */
    private static CashInAmountActivity amountScreen(Activity from) throws InterruptedException {
        CashInAmountActivity amount = open(from, CashInAmountActivity.class);
        return await(() -> amount.loadingDialog == null || !amount.loadingDialog.isShowing() ? amount : null);
    }

    @Test
    public void aCashInOverTheDailyLimitShowsTheServersMessageAndOpensNoOrder() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        signIn(demo);
        demo.kyc.put("selfie", new HashMap<>(Map.of("status", "approved")));
        // PHP 1,000 sent (and refunded) today counts towards the daily PHP 50,000 limit, so PHP 50,000 more is over it
        backend.store.post(backend.store.account(demo, "PBTC"), new BigDecimal("-1000"), BigDecimal.ZERO, "outgoing", null);
        backend.store.post(backend.store.account(demo, "PBTC"), new BigDecimal("1000"), BigDecimal.ZERO, "incoming", null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> AppSession.getInstance().isSelfieVerified(home) ? true : null);
        home.findViewById(R.id.cashInGridItem).performClick();
        CashInListingActivity listing = open(home, CashInListingActivity.class);
        tap(listing, "Online banking");
        OutletListActivity banks = open(listing, OutletListActivity.class);
        tap(banks, "BDO online");
        CashInAmountActivity amount = amountScreen(banks);
        amount.amountInput.setText("50000");
        amount.nextButton.performClick();
        assertNotNull("the limit is not shown", await(() -> text(amount, "This exceeds your daily limit of PHP 50000.")));
        assertNull("the order screen opened", started(amount, BuyOrderSentActivity.class));
    }
}

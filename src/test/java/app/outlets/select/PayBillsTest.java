package app.outlets.select;

import static app.cashout.presentation.CashOutOrderTest.confirm;
import static app.cashout.presentation.CashOutOrderTest.enterAmount;
import static app.cashout.presentation.CashOutOrderTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import app.account.OrderLoader;
import app.mobile.core.account.AppSession;

import asia.coins.mobile.R;
import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.services.outlets.view.listing.paybills.PayBillsActivity;
import com.braletix.coinsapp.services.outlets.view.select.OutletSelectActivity;
import com.braletix.coinsapp.transactiondetail.view.TransactionDetailActivity;
import com.braletix.coinsapp.views.CashOutAmountActivity;
import com.braletix.coinsapp.views.CashOutDetailsActivity;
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
 * Pay bills from the home screen's Pay bills tile: a featured biller (Meralco) and, from the receipt's "Pay another
 * bill", one under its category (Water, Maynilad), each with the account typed on the screens, are paid from the
 * peso wallet; the bill's receipt, also as the history gives it, names the biller.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PayBillsTest extends StandInBackend {
    @Test
    public void twoBillsPaidFromTheHomeTile() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        signIn(demo);
        // an identity-verified user with a selfie: billers found under a category need more than the basic level
        demo.kyc.put("selfie", new HashMap<>(Map.of("status", "approved")));
        demo.kyc.put("identity", new HashMap<>(Map.of("status", "approved")));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> AppSession.getInstance().getVerificationLevel(home) == 2 ? true : null);
        home.findViewById(R.id.payBillsGridItem).performClick();
        PayBillsActivity bills = open(home, PayBillsActivity.class);

        // a featured biller; an empty amount is below Meralco's minimum, which the screen says
        tap(bills, "Meralco");
        CashOutAmountActivity amount = open(bills, CashOutAmountActivity.class);
        TextView error = amount.findViewById(R.id.fieldAmountError);
        enterAmount(amount, "");
        amount.findViewById(R.id.nextButton).performClick();
        assertTrue(await(() -> error.isShown() ? error.getText().toString() : null).contains("₱1.00"));
        enterAmount(amount, "1500");
        amount.findViewById(R.id.nextButton).performClick();
        CashOutDetailsActivity details = open(amount, CashOutDetailsActivity.class);
        type(details, "Customer account number", "1234567890");
        type(details, "Account name", "Dana Demo");
        TransactionDetailActivity receipt = confirm(details);
        assertEquals("Paying ₱1,500 to Meralco", ((TextView) receipt.findViewById(R.id.billHeader)).getText().toString());
        Map<String, Object> meralco = backend.store.get("orders", receipt.sellOrder.orderId, demo);
        assertEquals("bills_payment_meralco", meralco.get("payment_outlet"));
        assertEquals("1234567890", ((Map<?, ?>) meralco.get("fields")).get("account_number"));
        assertEquals(0, new BigDecimal("3500").compareTo(backend.store.account(demo, "PBTC").balance));

        // the second bill: Pay another bill, the Water category, Maynilad
        tap(receipt, "Pay another bill");
        PayBillsActivity bills2 = open(receipt, PayBillsActivity.class);
        tap(bills2, "Water");
        OutletSelectActivity water = open(bills2, OutletSelectActivity.class);
        tap(water, "Maynilad");
        CashOutAmountActivity amount2 = open(water, CashOutAmountActivity.class);
        enterAmount(amount2, "500");
        amount2.findViewById(R.id.nextButton).performClick();
        CashOutDetailsActivity details2 = open(amount2, CashOutDetailsActivity.class);
        type(details2, "Contract account number", "9876543210");
        TransactionDetailActivity receipt2 = confirm(details2);
        assertEquals("Paying ₱500 to Maynilad", ((TextView) receipt2.findViewById(R.id.billHeader)).getText().toString());
        assertEquals("9876543210", ((Map<?, ?>) backend.store.get("orders", receipt2.sellOrder.orderId, demo).get("fields")).get("account_number"));
        assertEquals(0, new BigDecimal("3000").compareTo(backend.store.account(demo, "PBTC").balance));

        // the history's copy of the Meralco bill (OrderLoader) opens a receipt that names the biller too
        OrderLoader history = new OrderLoader(null);
        assertTrue(history.loadOrders(null));
        Intent intent = new Intent(home, TransactionDetailActivity.class)
                .putExtra("sellOrder", history.sellOrders.get(receipt.sellOrder.orderId)).putExtra("viewUiType", "bills");
        TransactionDetailActivity fromHistory = Robolectric.buildActivity(TransactionDetailActivity.class, intent).setup().get();
        assertEquals("Paying ₱1,500 to Meralco", ((TextView) fromHistory.findViewById(R.id.billHeader)).getText().toString());
    }
}

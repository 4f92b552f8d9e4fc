package app.outlets.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import app.account.Order;
import app.account.OrderLoader;
import app.bills.ui.BillsViewModelFactory;
import app.cashout.presentation.CashoutViewModel;
import app.model.outlet.Outlet;
import app.outlet.viewmodel.OutletViewModelFactory;

import asia.coins.mobile.R;
import backend.StandInBackend;

import com.braletix.coinsapp.transactiondetail.view.TransactionDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Pay bills: the biller list of a bill category loads, paying Meralco makes a bill payment order paid from the
 * wallet, and the bill's receipt in the history names the biller.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PayBillsTest extends StandInBackend {
    @Test
    public void billerLoadsAndPaymentOrderIsMade() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        signIn("demo@wallet.example");

        OutletSelectViewModel billers = new BillsViewModelFactory(app).create(OutletSelectViewModel.class);
        billers.setSearchQuery("bills_payment_utilities_electric");
        billers.loadOutlets();
        Outlet meralco = null;
        for (Outlet outlet : await(() -> billers.getOutlets().getValue())) {
            meralco = "bills_payment_meralco".equals(outlet.id) ? outlet : meralco;
        }
        assertNotNull("the electricity billers have no Meralco", meralco);
        meralco.setFieldValue("account_number", "1234567890");
        meralco.setFieldValue("account_name", "Dana Demo");

        Order bill = new Order();
        bill.outlet = meralco;
        bill.currency = "PHP";
        bill.currencyAmount = "1500";
        CashoutViewModel pay = new OutletViewModelFactory(app).create(CashoutViewModel.class);
        pay.setOrder(bill, "PBTC");
        pay.completeAuth(null, null);
        await(() -> pay.getState().getValue().status == CashoutViewModel.CashoutEvent.CASHOUT_LOADING ? null : true);

        assertEquals(CashoutViewModel.CashoutEvent.CASHOUT_SUCCESS, pay.getState().getValue().status);
        assertTrue(pay.getSellOrder().isBillsPayment());
        Map<String, Object> order = backend.store.get("orders", pay.getSellOrder().orderId, backend.store.findUser("demo@wallet.example"));
        assertEquals("bills_payment_meralco", order.get("payment_outlet"));
        assertEquals("1234567890", ((Map<?, ?>) order.get("fields")).get("account_number"));
        BigDecimal balance = backend.store.account(backend.store.findUser("demo@wallet.example"), "PBTC").balance;
        assertEquals(0, new BigDecimal("3500").compareTo(balance));

        // the history lists the bill (OrderLoader); its detail screen titles it with the biller
        OrderLoader history = new OrderLoader(null);
        assertTrue(history.loadOrders(null));
        Order listed = history.sellOrders.get(pay.getSellOrder().orderId);
        assertTrue(listed.isBillsPayment());
        Intent intent = new Intent(app, TransactionDetailActivity.class).putExtra("sellOrder", listed).putExtra("viewUiType", "bills");
        TransactionDetailActivity detail = Robolectric.buildActivity(TransactionDetailActivity.class, intent).setup().get();
        assertEquals("Paying ₱1,500 to Meralco", ((TextView) detail.findViewById(R.id.billHeader)).getText().toString());
    }
}

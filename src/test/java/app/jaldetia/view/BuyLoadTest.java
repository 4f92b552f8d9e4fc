package app.jaldetia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import app.account.Order;
import app.cashout.details.callbacks.CashOutViewModel;
import app.model.outlet.Outlet;

import backend.StandInBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;
import java.util.Map;

/** Buy load: the load outlet is found from the mobile number, and the load order is paid from the peso wallet. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BuyLoadTest extends StandInBackend {
    @Test
    public void numberFindsItsNetworkAndLoadOrderIsPaid() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        signIn("demo@wallet.example");
        JaldeTiaViewModel load = new OutletViewModelFactory(app).create(JaldeTiaViewModel.class);

        // a Smart prefix, then a number of no network (the app reports it and finds no outlet)
        load.fetchOutletFromNumber("09181234567");
        Outlet smart = await(() -> load.getOutletFromNumber().getValue());
        assertNotNull("no outlet for a Smart number", smart);
        assertEquals("load_smart", smart.id);
        load.fetchOutletFromNumber("09001234567");
        await(() -> load.getState().getValue().status == JaldeTiaViewModel.LoadStatus.GET_OUTLET_LOADING ? null : true);
        assertEquals(JaldeTiaViewModel.LoadStatus.GET_OUTLET_FAILED, load.getState().getValue().status);

        // JaldeTiaPayActivity sends the order through CashOutViewModel
        smart.setFieldValue("phone_number_load", "09181234567");
        Order order = new Order();
        order.outlet = smart;
        order.currency = "PHP";
        order.currencyAmount = "100";
        CashOutViewModel pay = new app.outlet.viewmodel.OutletViewModelFactory(app).create(CashOutViewModel.class);
        pay.selectAccount(order, "PBTC");
        pay.loadCashOut(null, null);
        // the server asks for the two-step code first; the code it sent goes back with its contract
        String contract = await(() -> pay.getState().getValue().status == CashOutViewModel.CashOutEvent.TFA_MFA_REQUIRED
                ? pay.getState().getValue().extras.get("contract_id") : null);
        pay.loadCashOut(contract, backend.store.codes.get("demo@wallet.example"));
        await(() -> pay.getState().getValue().status == CashOutViewModel.CashOutEvent.CASHOUT_LOADING ? null : true);

        assertEquals(CashOutViewModel.CashOutEvent.CASHOUT_SUCCESS, pay.getState().getValue().status);
        Map<String, Object> sent = backend.store.get("orders", order.orderId, backend.store.findUser("demo@wallet.example"));
        assertEquals("load_smart", sent.get("payment_outlet"));
        assertEquals("09181234567", sent.get("phone_number_load"));
        BigDecimal balance = backend.store.account(backend.store.findUser("demo@wallet.example"), "PBTC").balance;
        assertEquals(0, new BigDecimal("4900").compareTo(balance));
    }
}

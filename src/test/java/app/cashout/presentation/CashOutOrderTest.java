package app.cashout.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.account.Order;
import app.cashout.listing.CashOutListingViewModel;
import app.cashout.outlets.OutletGroup;
import app.model.outlet.FeeSchedule;
import app.model.outlet.Outlet;
import app.outlet.viewmodel.OutletViewModelFactory;

import backend.StandInBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Cash out to a bank: the listing loads the bank outlets and the sell order takes the money from the peso wallet;
 * a cash-out beyond the balance is refused and leaves no order; the fee shown is the fee charged.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CashOutOrderTest extends StandInBackend {
    private OutletViewModelFactory factory;

    @Before
    public void logIn() {
        Application app = RuntimeEnvironment.getApplication();
        signIn("demo@wallet.example");
        factory = new OutletViewModelFactory(app);
    }

    private CashoutViewModel send(Outlet outlet, String amount) throws InterruptedException {
        Order order = new Order();
        order.outlet = outlet;
        order.currency = "PHP";
        order.currencyAmount = amount;
        CashoutViewModel viewModel = factory.create(CashoutViewModel.class);
        viewModel.setOrder(order, "PBTC");
        viewModel.completeAuth(null, null);
        await(() -> viewModel.getState().getValue().status == CashoutViewModel.CashoutEvent.CASHOUT_LOADING ? null : true);
        return viewModel;
    }

    /** The outlet the cash-out listing shows for a category. */
    private Outlet listed(String category, String id) throws InterruptedException {
        CashOutListingViewModel listing = factory.create(CashOutListingViewModel.class);
        listing.loadOutlets(category);
        Outlet found = null;
        for (OutletGroup group : await(() -> listing.getOutlets().getValue())) {
            for (Outlet outlet : group.items) {
                found = id.equals(outlet.id) ? outlet : found;
            }
        }
        assertNotNull("the " + category + " listing has no " + id, found);
        return found;
    }

    @Test
    public void cashOutToBankDebitsThePesoWalletAndRefusesMoreThanTheBalance() throws InterruptedException {
        Outlet bdo = listed("bank", "bdo");
        bdo.setFieldValue("account_name", "Dana Demo");
        bdo.setFieldValue("account_number", "001234567890");

        CashoutViewModel sent = send(bdo, "1000");
        assertEquals(CashoutViewModel.CashoutEvent.CASHOUT_SUCCESS, sent.getState().getValue().status);
        // the app got the server's order: paid from the wallet and being delivered
        assertEquals("pending", sent.getSellOrder().status);
        assertEquals("bdo", backend.store.get("orders", sent.getSellOrder().orderId, backend.store.findUser("demo@wallet.example")).get("payment_outlet"));
        // PHP 1,000 plus BDO's PHP 10 fee left the PHP 5,000 wallet
        BigDecimal balance = backend.store.account(backend.store.findUser("demo@wallet.example"), "PBTC").balance;
        assertEquals(0, new BigDecimal("3990").compareTo(balance));

        CashoutViewModel refused = send(bdo, "20000");
        assertEquals(CashoutViewModel.CashoutEvent.CASHOUT_ERROR, refused.getState().getValue().status);
        assertEquals(0, new BigDecimal("3990").compareTo(backend.store.account(backend.store.findUser("demo@wallet.example"), "PBTC").balance));
        // the refused cash-out left no order waiting for a payment
        for (Map<String, Object> order : backend.store.list("orders", backend.store.findUser("demo@wallet.example"))) {
            assertEquals("pending", order.get("status"));
        }
    }

    @Test
    public void theFeeTheAppShowsIsTheFeeCharged() throws InterruptedException {
        // the fee the amount screen shows (CashoutEnterAmountViewModel's FeeSchedule): Cebuana's 1.5% of PHP 1,000
        FeeSchedule fees = new FeeSchedule("cebuana", 1);
        assertTrue(fees.loadTiers(RuntimeEnvironment.getApplication()));
        assertEquals(0, new BigDecimal("15").compareTo(fees.calculateFee(new BigDecimal("1000"))));

        Outlet cebuana = listed("remittancecenter", "cebuana");
        cebuana.setFieldValue("full_name", "Frankie Friend");
        cebuana.setFieldValue("phone_number", "09170000002");
        CashoutViewModel sent = send(cebuana, "1000");
        assertEquals(CashoutViewModel.CashoutEvent.CASHOUT_SUCCESS, sent.getState().getValue().status);
        assertEquals("15.00", backend.store.get("orders", sent.getSellOrder().orderId, backend.store.findUser("demo@wallet.example")).get("coins_fee"));
    }
}

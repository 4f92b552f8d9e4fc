package app.cashout.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import app.account.Order;
import app.cashout.listing.CashOutListingViewModel;
import app.cashout.outlets.OutletGroup;
import app.mobile.core.account.AppSession;
import app.model.outlet.Outlet;
import app.outlet.viewmodel.OutletViewModelFactory;

import asia.coins.mobile.R;
import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.services.cashin.listing.controller.OutletListActivity;
import com.braletix.coinsapp.services.cashout.view.listing.CashOutListingActivity;
import com.braletix.coinsapp.transactiondetail.view.TransactionDetailActivity;
import com.braletix.coinsapp.views.CashOutAmountActivity;
import com.braletix.coinsapp.views.CashOutDetailsActivity;
import com.braletix.coinsapp.views.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Cash out from the home screen's Cash out tile: to a bank under its category (Banks, BDO) and to a featured
 * remittance center (Cebuana), each with the amount and the recipient's details typed on the screens; the wallet
 * pays the amount and the fee the screen showed. A cash-out that the server refuses for the balance leaves no order.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CashOutOrderTest extends StandInBackend {
    @Test
    public void cashOutFromTheHomeTilePaysTheAmountAndTheFeeFromTheWallet() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        signIn(demo);
        // an identity-verified user with a selfie: cash-outs need more than the basic level
        demo.kyc.put("selfie", new HashMap<>(Map.of("status", "approved")));
        demo.kyc.put("identity", new HashMap<>(Map.of("status", "approved")));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> AppSession.getInstance().getVerificationLevel(home) == 2 ? true : null);
        home.findViewById(R.id.cashOutGridItem).performClick();
        CashOutListingActivity listing = open(home, CashOutListingActivity.class);

        // Banks lists BDO; 50 is below its PHP 100 minimum, which the screen says
        tap(listing, "Banks");
        OutletListActivity banks = open(listing, OutletListActivity.class);
        tap(banks, "BDO");
        CashOutAmountActivity amount = open(banks, CashOutAmountActivity.class);
        TextView error = amount.findViewById(R.id.fieldAmountError);
        enterAmount(amount, "50");
        amount.findViewById(R.id.nextButton).performClick();
        assertTrue(await(() -> error.isShown() ? error.getText().toString() : null).contains("₱100.00"));
        enterAmount(amount, "1000");
        amount.findViewById(R.id.nextButton).performClick();
        CashOutDetailsActivity details = open(amount, CashOutDetailsActivity.class);
        type(details, "Account name", "Dana Demo");
        type(details, "Account number", "001234567890");
        TransactionDetailActivity receipt = confirm(details);
        assertEquals("Sending ₱1,000 to BDO", ((TextView) receipt.findViewById(R.id.billHeader)).getText().toString());
        tap(receipt, "View payment details");
        View charged = (View) await(() -> text(receipt, "You have been charged")).getParent();
        assertEquals("₱1,010", ((TextView) charged.findViewById(R.id.fieldValue)).getText().toString()); // the amount and BDO's fee
        Map<String, Object> order = backend.store.get("orders", receipt.sellOrder.orderId, demo);
        assertEquals("bdo", order.get("payment_outlet"));
        assertEquals("001234567890", ((Map<?, ?>) order.get("fields")).get("account_number"));
        // PHP 1,000 plus BDO's PHP 10 fee left the PHP 5,000 wallet
        assertEquals(0, new BigDecimal("3990").compareTo(backend.store.account(demo, "PBTC").balance));

        // the featured Cebuana: the fee the amount screen shows (1.5% of PHP 1,000) is the fee charged
        tap(listing, "Cebuana Lhuillier");
        CashOutAmountActivity amount2 = open(listing, CashOutAmountActivity.class);
        enterAmount(amount2, "1000");
        TextView due = amount2.findViewById(R.id.dueText);
        assertNotNull(due.getText().toString(), await(() -> due.getText().toString().equals("₱ 1,015 will be deducted from your Peso Wallet") ? true : null));
        amount2.findViewById(R.id.nextButton).performClick();
        CashOutDetailsActivity details2 = open(amount2, CashOutDetailsActivity.class);
        type(details2, "Receiver name", "Frankie Friend");
        type(details2, "Receiver phone", "09170000002");
        TransactionDetailActivity receipt2 = confirm(details2);
        assertEquals("15.00", backend.store.get("orders", receipt2.sellOrder.orderId, demo).get("coins_fee"));
        assertEquals(0, new BigDecimal("2975").compareTo(backend.store.account(demo, "PBTC").balance));
    }

    @Test
    public void aCashOutBeyondTheBalanceIsRefusedAndLeavesNoOrder() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        signIn(demo);
        BigDecimal balance = backend.store.account(demo, "PBTC").balance;
        int orders = backend.store.list("orders", demo).size();
        OutletViewModelFactory factory = new OutletViewModelFactory(RuntimeEnvironment.getApplication());
        CashOutListingViewModel listing = factory.create(CashOutListingViewModel.class);
        listing.loadOutlets("bank");
        Outlet bdo = null;
        for (OutletGroup group : await(() -> listing.getOutlets().getValue())) {
            bdo = "bdo".equals(group.getFirstItem().id) ? group.getFirstItem() : bdo;
        }
        assertNotNull("the bank listing has no BDO", bdo);
        bdo.setFieldValue("account_name", "Dana Demo");
        bdo.setFieldValue("account_number", "001234567890");
        Order order = new Order();
        order.outlet = bdo;
        order.currency = "PHP";
        order.currencyAmount = "20000";
        CashoutViewModel refused = factory.create(CashoutViewModel.class);
        refused.setOrder(order, "PBTC");
        refused.completeAuth(null, null);
        // the server asks for the two-step code first; the code it sent goes back with its contract
        String contract = await(() -> refused.getState().getValue().status == CashoutViewModel.CashoutEvent.TFA_MFA_REQUIRED
                ? refused.getState().getValue().extras.get("contract_id") : null);
        refused.completeAuth(contract, backend.store.codes.get(demo.username()));
        await(() -> refused.getState().getValue().status == CashoutViewModel.CashoutEvent.CASHOUT_LOADING ? null : true);

        assertEquals(CashoutViewModel.CashoutEvent.CASHOUT_ERROR, refused.getState().getValue().status);
        assertEquals(0, balance.compareTo(backend.store.account(demo, "PBTC").balance));
        assertEquals(orders, backend.store.list("orders", demo).size());
    }

    /** Types the amount once the screen shows its outlet. */
    public static void enterAmount(CashOutAmountActivity screen, String amount) throws InterruptedException {
        await(() -> screen.viewModel.getDetailsLiveData().getValue());
        ((EditText) screen.findViewById(R.id.amountText)).setText(amount);
    }

    /** Taps Next on the filled details, slides to pay, types the two-step code sent, and opens the receipt that the payment leads to. */
    public static TransactionDetailActivity confirm(CashOutDetailsActivity details) throws InterruptedException {
        details.findViewById(R.id.nextButton).performClick();
        slide((SeekBar) details.findViewById(R.id.slideToConfirm));
        typeTwoStepCode(details);
        TransactionDetailActivity receipt = open(details, TransactionDetailActivity.class);
        await(() -> receipt.sellOrder != null && receipt.sellOrder.orderId != null ? true : null);
        return receipt;
    }

    /** Types into the field that the details screen shows under its label. */
    public static void type(Activity screen, String label, String value) throws InterruptedException {
        ViewGroup fields = screen.findViewById(R.id.fieldContainer);
        View input = null;
        for (int i = 0; i + 1 < fields.getChildCount(); i++) {
            if (fields.getChildAt(i) instanceof TextView && label.equals(((TextView) fields.getChildAt(i)).getText().toString())) {
                input = fields.getChildAt(i + 1);
            }
        }
        assertNotNull("no field " + label, input);
        ArrayList<View> editors = new ArrayList<>();
        input.addFocusables(editors, View.FOCUS_FORWARD);
        editors.removeIf(v -> !(v instanceof EditText));
        ((EditText) editors.get(0)).setText(value);
    }
}
